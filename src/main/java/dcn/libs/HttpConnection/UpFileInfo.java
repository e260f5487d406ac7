/*
 * Upload description: target URL, form field, file name, MIME type and parameters.
 */
package dcn.libs.HttpConnection;

import java.util.Map;

public class UpFileInfo {
	
	public String url;
	public String fileField;
	public String fileName;
	public String fileMIME;
	public Map<String,String> params;
	
	
}
