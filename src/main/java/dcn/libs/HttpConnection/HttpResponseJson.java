/*
 * Result of a JSON request: error code, parsed object and exception.
 */
package dcn.libs.HttpConnection;

import org.json.JSONObject;

public class HttpResponseJson {
	
	public int errorCode;
	public JSONObject json;
	public Exception ex=null;
	

}
