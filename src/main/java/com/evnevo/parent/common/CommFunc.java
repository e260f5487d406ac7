/*
 * Static helpers shared by the activities and fragments, holding no state of their own. The dialog
 * builders show their dialog immediately and report the user's choice through one-method listener
 * interfaces, each of which may be null. The rest cover checking whether the app is in front via
 * ActivityManager, string and file-name tests, a GBK-based first-letter lookup, area-code
 * extraction, and running a callback on the UI thread after a delay.
 */
package com.evnevo.parent.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.evnevo.parent.util.DateUtils;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommFunc {
	
	public interface OnSingleChoiceDlgEvenet{
		public abstract void OnDone(int which);
	}
	
	/*
	 * 显示一个单选择对话框
	 */
	public static AlertDialog.Builder showSingleChoiceDlg(Context context, String title, 
			CharSequence[] items, int checkedItem, final OnSingleChoiceDlgEvenet onSingleChoiceDlgEvenet){
		AlertDialog.Builder builder =  new AlertDialog.Builder(context);
		builder.setTitle(title);
		// Picking a row dismisses the dialog at once and passes the row's index to the listener,
		// so no confirm button is needed.
		builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(onSingleChoiceDlgEvenet != null){
					onSingleChoiceDlgEvenet.OnDone(which);
				}
			}
		});
		builder.create();
		builder.show();
		return builder;
	}
	
	public interface OnMsgDlgEvenet{
		public abstract void OnDone();
	}
	
	/*
	 * 显示一个消息对话框
	 */
	public static void showMsgDlg(Context context, String msg){
		showMsgDlg(context, msg, null);
	}
	
	/*
	 * 显示一个消息对话框
	 */
	public static AlertDialog.Builder showMsgDlg(Context context, String msg, final OnMsgDlgEvenet onDlgMsgEvenet){
		AlertDialog.Builder builder =  new AlertDialog.Builder(context);
		// Any exception while building or showing is printed and swallowed, and the builder is
		// still returned.
		try {
			builder.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(msg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							 
							// The framework's default button handling closes the dialog; the
							// listener runs after the press.
							if (onDlgMsgEvenet != null) {
								onDlgMsgEvenet.OnDone();
							}
						}
					});
			builder.create();
			builder.show();
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return builder;
	}
	
	public interface OnConfirmDlgEvenet{
		public abstract void OnDone();
	}
	/*
	 * 显示一个提示询问的对话框
	 */
	public static AlertDialog.Builder showConfirmDlg(Context context, String msg, final OnConfirmDlgEvenet onConfirmDlgEvenet){
		AlertDialog.Builder builder =  new AlertDialog.Builder(context);
		builder.setMessage(msg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(onConfirmDlgEvenet != null){
						onConfirmDlgEvenet.OnDone();
					}
				}
			});
		// Cancel only closes the dialog; the listener is called on the confirm button alone.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
		return builder;
	}
	
	public static String getPackageName(Context context){
		return context.getPackageName();
	}
	/**
	 * 获取最上面activity的名称
	 * @param context
	 * @return
	 */
	 @SuppressWarnings("deprecation")
	 public static String getTopActivityName(Context context){
	     ActivityManager manager =(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
		// Asks for only the front task; the method returns null when the list is null or empty.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
	     String topActivityClassName = null;
	     if(runningTaskInfos != null && !runningTaskInfos.isEmpty()){
	    	 ComponentName topActivity = runningTaskInfos.get(0).topActivity;
	    	 topActivityClassName= topActivity.getClassName();
	     }
	     return topActivityClassName;
	 }
	  
	 /**
	  * 判断当前应用程序处于前台
	  * @param context
	  * @return
	  */
	  public static boolean isRunningForeground(Context context){
	    String  packageName = getPackageName(context);
	    String topActivityClassName = getTopActivityName(context);
	    if(isNotEmptyString(packageName)&&isNotEmptyString(topActivityClassName)){
	      // Foreground means the top activity's class name begins with the package name, e.g.
	      // package a.b matches a.b.Main. Any missing name gives false.
	      if(topActivityClassName.startsWith(packageName)){
	        return true;
	      }else{
	        return false;
	      }
	    }else{
	      return false;
	    }
	 
	  }
	
	
	/*
	 * 显示进度条对话框
	 */
	public static ProgressDialog showProgressDlg(Context context, String msg, int max, int progress){
		ProgressDialog pBar = new ProgressDialog(context);
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setMessage(msg);
		pBar.setMax(max);
		pBar.setProgress(progress);//当前进度
		pBar.setIndeterminate(false);//不是模糊的
		// Not cancelable, so the back key cannot close it; the caller must keep the returned
		// dialog, update it with setProgress and dismiss it.
		pBar.setCancelable(false);
		pBar.show();
		return pBar;
	}
	
	/*
	 * 显示一个等待对话框
	 */
	@SuppressWarnings("deprecation")
	public static AlertDialog showWaitDlg(Context context, String msg){
		ProgressDialog pBar = new ProgressDialog(context);
		pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);//转圈
		pBar.setMessage(msg);
		pBar.setIndeterminate(false);//不是模糊的
		// As with the progress dialog, only the caller's dismiss closes this spinner; it is
		// returned as its AlertDialog supertype.
		pBar.setCancelable(false);
		pBar.show();
		return pBar;
	}
	
	/*
	 * 显示一个简单的提示
	 */
	public static void showMsg(Context context, String message){
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public static boolean isNotEmptyString(String str){
		// Whitespace counts as empty: null, "" and "   " all give false, while " a " gives true.
		return str != null && str.trim().length() != 0;
	}
	
	/*
	 * 创建目录
	 */
	public static void createDirs(String path){
		File targetDir = new File(path);
		if(targetDir.exists() == false){
			// mkdirs also creates every missing parent folder on the way.
			targetDir.mkdirs();
		}
	}
	
	/*
	 * 将字符转换为拼音的
	 */
	public static String getFirstSpell(String chinese) {
		// Only the first character is examined; an empty or null string throws here, outside the
		// try.
		String pinyinName = chinese.substring(0, 1);
		try {  
			// Under GBK a Chinese character takes two bytes with a lead byte above 128, while
			// ASCII takes one byte below it, so the lead byte picks the branch.
			byte[] bytes = pinyinName.getBytes("GBK");   
			if ((bytes[0] & 0xFF) > 128) {
				// The two bytes are joined into one unsigned value, lead byte high, and matched
				// against the ordered ranges below; a value outside all of them gives "#".
				int i = (bytes[0] & 0xFF);
				i <<= 8;
				i += (bytes[1] & 0xFF);
				if (i >= 45217 && i <= 45252) { 
					pinyinName = "A";
				} else if (i >= 45253 && i <= 45760) { 
					pinyinName = "B";
				} else if (i >= 45761 && i <= 46317) { 
					pinyinName = "C";
				} else if (i >= 46318 && i <= 46825) { 
					pinyinName = "D";
				} else if (i >= 46826 && i <= 47009) {
					pinyinName = "E";
				} else if (i >= 47010 && i <= 47296) { 
					pinyinName = "F";
				} else if (i >= 47297 && i <= 47613) { 
					pinyinName = "G";
				} else if (i >= 47614 && i <= 48118) { 
					pinyinName = "H";
				} else if (i >= 48119 && i <= 49061) { 
					pinyinName = "J";
				} else if (i >= 49062 && i <= 49323) { 
					pinyinName = "K";
				} else if (i >= 49324 && i <= 49895) {
					pinyinName = "L";
				} else if (i >= 49896 && i <= 50370) { 
					pinyinName = "M";
				} else if (i >= 50371 && i <= 50613) {
					pinyinName = "N";
				} else if (i >= 50614 && i <= 50621) { 
					pinyinName = "O";
				} else if (i >= 50622 && i <= 50905) { 
					pinyinName = "P";
				} else if (i >= 50906 && i <= 51386) { 
					pinyinName = "Q";
				} else if (i >= 51387 && i <= 51445) { 
					pinyinName = "R";
				} else if (i >= 51446 && i <= 52217) { 
					pinyinName = "S";
				} else if (i >= 52218 && i <= 52697) { 
					pinyinName = "T";
				} else if (i >= 52698 && i <= 52979) { 
					pinyinName = "W";
				} else if (i >= 52980 && i <= 53688) { 
					pinyinName = "X";
				} else if (i >= 53689 && i <= 54480) {
					pinyinName = "Y";
				} else if (i >= 54481 && i <= 55289) { 
					pinyinName = "Z";
				} else
					pinyinName = "#";
			} else {
				// Single-byte input keeps the character itself when it may appear in a Java
				// identifier, e.g. "abc" gives "a" and "5x" gives "5", while "-x" gives "#".
				char ascii = (char) bytes[0];
				pinyinName = Character.isJavaIdentifierPart(ascii)?String.valueOf(ascii):"#";
			}
		} catch (Exception e) {
			// If GBK is unsupported, the first character is returned unchanged.
			e.printStackTrace();
		}
		return pinyinName;
	}
	
	//提取出归属地
	public static String getAreaCode(String phoneNum){
		String telCode = "";
		// Mobile numbers, as judged by CommValidate, have no area code and give "".
		if(!CommValidate.isMobile(phoneNum)){
			// Accepts 010, 02 plus one digit, or 0 followed by 3 to 9 and two more digits, then 6
			// to 8 local digits; e.g. 02112345678 gives 021 and 075512345678 gives 0755, while a
			// number without a leading 0 gives "".
			Pattern pattern = Pattern.compile("^(010|02\\d|0[3-9]\\d{2})\\d{6,8}$");
			Matcher matcher = pattern.matcher(phoneNum);
			if (matcher.find()) {
				telCode = matcher.group(1);
			}
		}
		return telCode;
	}
	
	public static String getCurrentDate(){
		return DateUtils.currentDate("yyyy-MM-dd HH:mm:ss");
	}
	//获取扩展名
	public static String getFileExt(String src){
		String result = "";
		if(isNotEmptyString(src)){
			int pos = src.lastIndexOf(".");
			if(pos >= 0){
				// The dot is kept: "photo.jpg" gives ".jpg", "a.b.png" gives ".png", and a name
				// with no dot gives "".
				result = src.substring(pos, src.length());
			}
		}
		return result;
	}
	
	public static void waitOnUiDone(final Activity activity, final OnWaitOnUiDoneEvenet evenet){
		waitOnUiDone(activity, 500, evenet);
	}
	
	public interface OnWaitOnUiDoneEvenet{
		public abstract void OnDone();
	}
	
	public static void waitOnUiDone(final Activity activity, long delay, final OnWaitOnUiDoneEvenet evenet){
		// A fresh Timer per call fires once after delay milliseconds. Cancelling it inside the
		// task ends its background thread, and the listener then runs on the activity's UI thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(evenet != null){
							evenet.OnDone();
						}
					}
				});
			}
		}, delay);
	}
	public static String getCharString(int value){
		return String.valueOf((char)value);
	}
	public static String getRowSpliter(){
		// Yields three characters: the control character 0x1F, a comma and 0x1F again, which
		// differs from the single 0x1F that getFieldSpliter returns.
		return getCharString(0x1F) + "," + getCharString(0x1F);
	}
	public static String getFieldSpliter(){
		return getCharString(0x1F);
	}
	
	
	public interface OnItemDlgEvenet{
		public abstract void OnDone(int which);
	}
	/**
	 * 显示items选择对话框
	 * @param context
	 * @param title
	 * @param items
	 * @param onItemDlgEvenet
	 */
	public static AlertDialog.Builder showItemDlg(Context context, String title, CharSequence[] items, final OnItemDlgEvenet onItemDlgEvenet){
		AlertDialog.Builder builder =  new AlertDialog.Builder(context);
		builder.setTitle(title);
		// Plain items show no radio buttons, unlike the single-choice list; a tap dismisses the
		// dialog and passes the index.
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(onItemDlgEvenet != null){
					onItemDlgEvenet.OnDone(which);
				}
			}
		});
		builder.create();
		builder.show();
		return builder;
	}
}
