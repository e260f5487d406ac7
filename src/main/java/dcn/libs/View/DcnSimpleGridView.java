/*
 * Declares a grid view type whose constructor takes a context, a host LinearLayout and a layout
 * resource id.
 */
package dcn.libs.View;

import android.content.Context;
import android.widget.LinearLayout;

public class DcnSimpleGridView
{
	public DcnSimpleGridView(Context context_, LinearLayout linearLayout_, int relativeRayoutId_)
	{
	}
}
