package dcn.libs.Utils;

import java.io.Closeable;
import java.io.IOException;

public class DcnFileUtils {

	/**
	 * Closes c if it is not null; a failure to close is only printed.
	 */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
