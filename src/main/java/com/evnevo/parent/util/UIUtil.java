/*
 * Shared UI helpers: constants for list loading actions and data states, one static progress
 * dialog that showLoading opens and hideLoading dismisses, long toasts shown centered or in the
 * default place, and a check for whether a network is available.
 */
package com.evnevo.parent.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.Toast;

public class UIUtil {
	// 加载数据的类型，第一次加载，刷新数据，翻滚加载，加载新数据并且修改Catalog
	public static final int LISTVIEW_ACTION_INIT = 0x001;
	/**
	 * The action values and the data state values overlap (0x001 to 0x004), so a value alone does
	 * not tell which group it belongs to.
	 */
	public static final int LISTVIEW_ACTION_SCROLL = 0x003;
	public static final int LISTVIEW_ACTION_REFRESH = 0x002;
	public static final int LISTVIEW_ACTION_CHANGE_CATALOG = 0x004;

	// 页面上数据的状态：更多（紧接上页）、正在加载（初始状态）、加载完紧接上页、加载空
	public static final int LISTVIEW_DATA_MORE = 0x001;
	public static final int LISTVIEW_DATA_LOADING = 0x002;
	public static final int LISTVIEW_DATA_FULL = 0x003;
	public static final int LISTVIEW_DATA_EMPTY = 0x004;
	
	/**
	 * Only the latest dialog is held. Each showLoading replaces this reference, and hideLoading
	 * dismisses only the dialog most recently shown.
	 */
	private static ProgressDialog dialog;

	/**
	 * 显示加载进度对话框
	 */
	public static void showLoading(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		// The back key cannot dismiss this dialog, so hideLoading has to be called to close it.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * 隐藏加载进度对话框
	 */
	public static void hideLoading(Context context) {
		if(dialog != null)
			dialog.dismiss();
	}
	
	/**
	 * 显示加载进度对话框
	 */
	public static void showLoading(Context context, boolean cancelable) {
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.setCancelable(cancelable);
		dialog.show();
	}
	
	/**
	 * 在屏幕中间显示自定义消息
	 * @param context
	 * @param text
	 */
	public static void showTips(Context context, String text){
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		// The toast is centered with zero x and y offset.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * 显示默认消息
	 * @param context
	 * @param text
	 */
	public static void showDefaultTips(Context context, String text){
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}	
	
	/**
	 * 检查当前网络是否可用
	 */
	public static boolean isNetWork(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, and that case returns
		// false.
		return info != null && info.isAvailable();
	}
}
