/*
 * Result of a bitmap request: error code, bitmap and any exception.
 */
package dcn.libs.HttpConnection;

import android.graphics.Bitmap;

public class HttpResponseBitmap {
	public int errorCode;
	public Bitmap bitmap=null;
	public Exception ex=null;

}
