/*
 * Result of a file download: error code, success flag and exception.
 */
package dcn.libs.HttpConnection;

public class HttpResponseDownFile {
	
	public int errorCode;
	public boolean isSucess;
	public Exception ex=null;

}
