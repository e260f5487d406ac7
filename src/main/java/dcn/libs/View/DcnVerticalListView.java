/*
 * Manages a vertical column of views, each inflated from one layout resource, inside a
 * LinearLayout the caller supplies. addItem inflates a view, lets the listener fill it, tags it,
 * then appends it to both the layout and viewItems. Removal and lookup work by index or by tag.
 * Indices address the layout's children and viewItems alike, so the two must stay in step.
 */
package dcn.libs.View;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class DcnVerticalListView
{
	Context context;
	LinearLayout linearLayout;
	int relativeRayoutId;
	ArrayList<View> viewItems = new ArrayList<View>();
	int mgLeft;
	int mgTop;
	int mgRight;
	int mgBottom;
	
	/**
	 * Changes the passed layout in place: vertical orientation, with children at the top and
	 * centred horizontally.
	 */
	public DcnVerticalListView(Context context_, LinearLayout linearLayout_, int relativeRayoutId_)
	{
		context = context_;
		
		linearLayout = linearLayout_;
		linearLayout.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		
		relativeRayoutId = relativeRayoutId_;
		
		linearLayout.setOrientation(LinearLayout.VERTICAL);
	}
	
	/**
	 * A listener must be set first, because it is invoked unconditionally with the new view and
	 * its future index. With three items present that index is 3, which is also the return value.
	 * Margins are read at this call, so setMargins affects only items added later.
	 */
	public int addItem(Object tag)
	{
		View view = LayoutInflater.from(context).inflate(relativeRayoutId, null);
		
		onAddItemListener.onAddItem(view, viewItems.size(), tag);
		
		view.setTag(tag);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(mgLeft, mgTop, mgRight, mgBottom);
		view.setLayoutParams(layoutParams);
		
		linearLayout.addView(view);
		viewItems.add(view);
		
		return viewItems.size() - 1;
	}
	
	public void removeItem(int position)
	{
		linearLayout.removeViewAt(position);
		viewItems.remove(position);
	}
	
	/**
	 * After each removal, i steps back so the element that shifts into slot i is checked as well;
	 * every match is removed, and the argument must not be null.
	 */
	public void removeItem(Object tag)
	{
		for (int i = 0; i < viewItems.size(); i++)
		{
			if (tag.equals(viewItems.get(i).getTag()))
			{
				linearLayout.removeView(viewItems.get(i));
				viewItems.remove(viewItems.get(i));
				i--;
			}
		}
	}
	
	public int size()
	{
		return viewItems.size();
	}
	
	public void setMargins(int left, int top, int right, int bottom)
	{
		mgLeft = left;
		mgTop = top;
		mgRight = right;
		mgBottom = bottom;
	}
	
	/**
	 * Returns the first view, in insertion order, whose tag equals the argument, or null when none
	 * matches.
	 */
	public View getViewByTag(Object tag)
	{
		for (int i = 0; i < viewItems.size(); i++)
		{
			if (tag.equals(viewItems.get(i).getTag()) == true)
			{
				return viewItems.get(i);
			}
		}
		
		return null;
	}
	
	public View getViewByIndex(int index)
	{
		return viewItems.get(index);
	}
	
	public interface OnAddItemListener
	{
		public void onAddItem(View view, int index, Object tag);
	}
	
	private OnAddItemListener onAddItemListener;

	public OnAddItemListener getOnAddItemListener()
	{
		return onAddItemListener;
	}

	public void setOnAddItemListener(OnAddItemListener onAddItemListener)
	{
		this.onAddItemListener = onAddItemListener;
	}
}
