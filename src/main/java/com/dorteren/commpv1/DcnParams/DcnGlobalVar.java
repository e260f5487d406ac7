/*
 * Holds process-wide static values (session, key, time offset, android id and app id) that
 * parameter classes read when they are built without arguments. Each setter replaces the value
 * with no check or locking, and a field that is never set keeps its Java default of 0 or null.
 */
package com.dorteren.commpv1.DcnParams;

public class DcnGlobalVar {
	private static int session;
	private static String key;
	// 时间差（服务器时间与本地时间）
	private static long timeDiff;
	private static String androidId;
	private static int appId;
	
	public static int getSession() {
		return session;
	}
	
	public static void setSession(int session) {
		DcnGlobalVar.session = session;
	}
	
	public static String getKey() {
		return key;
	}
	
	public static void setKey(String key) {
		DcnGlobalVar.key = key;
	}
	
	public static long getTimeDiff() {
		return timeDiff;
	}
	
	public static void setTimeDiff(long timeDiff) {
		DcnGlobalVar.timeDiff = timeDiff;
	}
	
	public static String getAndroidId() {
		return androidId;
	}
	
	public static void setAndroidId(String androidId) {
		DcnGlobalVar.androidId = androidId;
	}
	
	public static int getAppId() {
		return appId;
	}
	
	public static void setAppId(int appId) {
		DcnGlobalVar.appId = appId;
	}
	

}
