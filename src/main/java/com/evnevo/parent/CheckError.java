/*
 * Static helpers that turn server result codes and request exceptions into a success flag. The two
 * code handlers differ only in the login class they construct for -107 or -102;
 * handleExceptionError returns true only for a null exception.
 */
package com.evnevo.parent;

import android.content.Context;

import com.evnevo.parent.util.SyncUserLogin;
import com.evnevo.parent.util.UserLogin;

/**
 * 功能描述： 数据解释所报错误的处理机制
 */
public class CheckError {
	public static boolean handleSvrErrorCode(Context context, int code, String desc) {
		if (code == -107 || code == -102) {
			//进行重新登录
			new UserLogin(context);
			return false;
		} else if (code == 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean serviceErrorCode(Context context, int code, String desc) {
		if (code == -107 || code == -102) {
			//进行重新登录
			new SyncUserLogin(context);
			return false;
		} else if (code == 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean handleExceptionError(Context context, int statusCode, Exception ex) {
		if (ex == null) {
			return true;
		}
		return false;
	}
}
