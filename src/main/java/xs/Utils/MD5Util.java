package xs.Utils;

/**
 * Same names as dcn.libs.Utils.MD5Util, so files cached by one are found by the other.
 */
public class MD5Util {

	public static String createMD5(String str) {
		return dcn.libs.Utils.MD5Util.createMD5(str);
	}
}
