/*
 * Plain holder that pairs a download URL with a file name.
 */
package dcn.libs.HttpConnection;

public class DownFileInfo {

	public String url;
	public String fileName;
	
}
