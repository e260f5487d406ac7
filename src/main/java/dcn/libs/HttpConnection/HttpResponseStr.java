/*
 * Result of a text request: error code, string body and exception.
 */
package dcn.libs.HttpConnection;

public class HttpResponseStr {

	public int errorCode;
	public String str;
	public Exception ex=null;
}
