/*
 * Holds process-wide state as static fields that every screen reads and writes: server addresses,
 * the session id, the logged-in child, menu permissions, the student list and an IM friend map. It
 * also has thin helpers that hand dialogs to CommFunc, build and create the local storage folders,
 * read the package version and convert display units. The address fields are derived from siteAddr
 * when the class is initialized. Assigning siteAddr afterwards therefore leaves serverAddr,
 * webAddr and mediaAddr unchanged. Menu permission checks look up menuDataList entries by their
 * code.
 */
package com.evnevo.parent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.evnevo.parent.common.CommFunc;
import com.evnevo.parent.im.FriendInfo;
import com.evnevo.parent.model.MenuList;
import com.evnevo.parent.model.StudentList;
import com.evnevo.parent.sql.MySqliteHelper;
import com.evnevo.parent.util.DateUtils;

import dcn.libs.crash.CrashTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局变量与公共方法
 */
public class Global {

	/**
	 * Online or offline state of the client; status starts offline.
	 */
	public static enum ClientStatus {
		csOnline, csOffline
	}

	/**
	 * Site root ending in "/"; the system property school.site overrides it.
	 */
	public static String siteAddr = System.getProperty("school.site", "http://127.0.0.1:8086/");
	/**
	 * Computed once from siteAddr at class load, and ends with "?" so callers append "action=..."
	 * directly, as TeacherShareActivity does.
	 */
	public static String serverAddr = siteAddr + "CI/Ajax/DcCdParentApp.ashx?";
	public static String serverAddrdf = serverAddr;
	public static String webAddr = siteAddr;
	public static String mediaAddr = siteAddr;

	public static int appId = 1001;
	public static String key = "evnevo-parent-2016";
	public static String ver = "1.0";
	public static int logType = 1;

	/**
	 * Placeholder session until a login assigns a real one; request URLs across the app append it
	 * as the Session parameter.
	 */
	public static String sessionId = "0";
	public static UserLoginInfo userLoginInfo = new UserLoginInfo();
	public static MySqliteHelper myDBHelper;
	public static int iChildID;
	public static ClientStatus status = ClientStatus.csOffline;
	public static long timeDiff;
	public static List<MenuList> menuDataList = new ArrayList<MenuList>();
	/**
	 * Null until assigned; the child-switch menu in IndexActivity reads its size and entries in
	 * list order.
	 */
	public static List<StudentList> studentDataList;
	public static int userLogin;
	public static String clientUrl;
	public static int svrClientVer;

	/**
	 * getIMFriendsInfo hands out this map itself, so every caller reads and changes the same
	 * shared entries.
	 */
	private static Map<String, FriendInfo> imFriendsInfo = new HashMap<String, FriendInfo>();

	public static void showMsgDlg(Context context, String msg) {
		CommFunc.showMsgDlg(context, msg);
	}

	public static AlertDialog showWaitDlg(Context context, String msg) {
		return CommFunc.showWaitDlg(context, msg);
	}

	public static ProgressDialog showProgressDlg(Context context, String msg, int max, int progress) {
		return CommFunc.showProgressDlg(context, msg, max, progress);
	}

	public static void showOfflineTips(Context context) {
		CommFunc.showMsg(context, "当前为离线状态，请登录后再使用此功能");
	}

	/**
	 * Server replies pass through here; only the re-login codes are acted on, the caller shows msg.
	 */
	public static void checkResult(Context context, String errorParam, int result, String msg) {
		CheckError.handleSvrErrorCode(context, result, msg);
	}

	/**
	 * Ends with "/".
	 */
	public static String getDataPath() {
		// The folder is created on every call, so callers can write to it without checking first.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/evnevo/parent/";
		CommFunc.createDirs(path);
		return path;
	}

	/**
	 * Without a trailing "/".
	 */
	public static String getADDataPath() {
		// getDataPath already ends with "/", so "ad" is appended directly, giving a path like
		// ".../evnevo/parent/ad" with no trailing slash.
		String path = getDataPath() + "ad";
		CommFunc.createDirs(path);
		return path;
	}

	public static boolean checkPower(String code) {
		MenuList menu = findMenu(code);
		// A code that matches no menu also returns false, and a null flag counts as false.
		return menu != null && Boolean.TRUE.equals(menu.getbIsAvailable());
	}

	public static boolean checkIsVisible(String code) {
		MenuList menu = findMenu(code);
		return menu != null && (menu.getbIsVisible() == null || menu.getbIsVisible());
	}

	/**
	 * Menus restored from the local database carry only cCode; their flags are null, so they count
	 * as visible but not as available.
	 */
	private static MenuList findMenu(String code) {
		// A null list or null code means no menu matches, so both checks return false.
		if (menuDataList == null || code == null) {
			return null;
		}
		for (MenuList menu : menuDataList) {
			// Null entries are skipped, and when codes repeat the first matching entry wins.
			if (menu != null && code.equals(menu.getcCode())) {
				return menu;
			}
		}
		return null;
	}

	public static int getVerCode(Context context) {
		try {
			// Reads versionCode from the package manager; returns 0 when the package lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getVerName(Context context) {
		try {
			// Returns an empty string when the package lookup fails, so callers can concatenate it
			// safely.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getAndroid_Id(Context context) {
		return CrashTools.getAndroid_Id(context);
	}

	/**
	 * Parses the server time "yyyy-MM-dd HH:mm:ss"; null when it cannot.
	 */
	public static Date getDateTime(String time) {
		try {
			return DateUtils.parse(time, "yyyy-MM-dd HH:mm:ss");
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 7dp at
		// density 1.5 gives 10.5 + 0.5 = 11.0, so 11 px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		// These are the metrics of the current display configuration, so width and height swap
		// with rotation.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static Map<String, FriendInfo> getIMFriendsInfo() {
		return imFriendsInfo;
	}

	/**
	 * 当前登录用户（孩子）信息
	 */
	public static class UserLoginInfo {
		private String UserId;
		private String UserName;
		private String LogoUrl;
		private String Password;
		private String UserLoginName;
		private String KindName;
		private String ClassName;
		private String cSex;
		private String cAddr;
		private String cBirth;
		private String cMobile;
		private String cCode;
		private int Auto;
		private int iProvinceID;
		private int iCityID;
		private int iDistrictID;
		private int iClassID;

		public String getUserId() {
			return UserId;
		}
		public void setUserId(String userId) {
			UserId = userId;
		}
		public String getUserName() {
			return UserName;
		}
		public void setUserName(String userName) {
			UserName = userName;
		}
		public String getLogoUrl() {
			return LogoUrl;
		}
		public void setLogoUrl(String logoUrl) {
			LogoUrl = logoUrl;
		}
		public String getPassword() {
			return Password;
		}
		public void setPassword(String password) {
			Password = password;
		}
		public String getUserLoginName() {
			return UserLoginName;
		}
		public void setUserLoginName(String userLoginName) {
			UserLoginName = userLoginName;
		}
		public String getKindName() {
			return KindName;
		}
		public void setKindName(String kindName) {
			KindName = kindName;
		}
		public String getClassName() {
			return ClassName;
		}
		public void setClassName(String className) {
			ClassName = className;
		}
		public String getcSex() {
			return cSex;
		}
		public void setcSex(String cSex) {
			this.cSex = cSex;
		}
		public String getcAddr() {
			return cAddr;
		}
		public void setcAddr(String cAddr) {
			this.cAddr = cAddr;
		}
		public String getcBirth() {
			return cBirth;
		}
		public void setcBirth(String cBirth) {
			this.cBirth = cBirth;
		}
		public String getcMobile() {
			return cMobile;
		}
		public void setcMobile(String cMobile) {
			this.cMobile = cMobile;
		}
		public String getcCode() {
			return cCode;
		}
		public void setcCode(String cCode) {
			this.cCode = cCode;
		}
		public int getAuto() {
			return Auto;
		}
		public void setAuto(int auto) {
			Auto = auto;
		}
		public int getiProvinceID() {
			return iProvinceID;
		}
		public void setiProvinceID(int iProvinceID) {
			this.iProvinceID = iProvinceID;
		}
		public int getiCityID() {
			return iCityID;
		}
		public void setiCityID(int iCityID) {
			this.iCityID = iCityID;
		}
		public int getiDistrictID() {
			return iDistrictID;
		}
		public void setiDistrictID(int iDistrictID) {
			this.iDistrictID = iDistrictID;
		}
		public int getiClassID() {
			return iClassID;
		}
		public void setiClassID(int iClassID) {
			this.iClassID = iClassID;
		}
	}
}
