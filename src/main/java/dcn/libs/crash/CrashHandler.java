package dcn.libs.crash;

import com.evnevo.parent.Global;

public class CrashHandler {

	/**
	 * Folder of the *.log files, ending with a separator.
	 */
	public static String getCrashPath() {
		return Global.getDataPath() + "crash/";
	}

	/**
	 * Server handler ending in "?"; CrashTools appends "action=crashlog".
	 */
	public static String getServerPath() {
		return Global.serverAddr;
	}
}
