/*
 * Plain public pair of a field name and its value.
 */
package dcn.libs.HttpConnection;

public class RequestProperty {

	public String field;
	public String value;
	
}
