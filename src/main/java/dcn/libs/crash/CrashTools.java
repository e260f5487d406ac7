package dcn.libs.crash;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;
import dcn.libs.Utils.DcnFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CrashTools {
	
	public static interface OnUploadCrashLogListener{
		/**
		 * 上传Crash日志函数
		 * @param id 每次日志对应的唯一ID号
		 * @param crashInfo Crash日志信息
		 * @return 是否成功发送到服务器，如果返回true，则会在手机上删除该日志
		 */
		public abstract boolean onUploadCrashLog(String id,String crashInfo);
	}
 
	
	/**
	 * The pattern yields 17 digits, from the four-digit year down to milliseconds. The shared
	 * instance is reused for every upload ID.
	 */
	public static DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS"); 
	private static long lastIdTime = 0;
	private static synchronized String nextUploadId(){
		long now = System.currentTimeMillis();
		lastIdTime = now > lastIdTime ? now : lastIdTime + 1;
		return formatter.format(new Date(lastIdTime));
	}
	/**
	 * 上传未提交的Crash日志
	 */
	public static void uploadUnsubmitCrashLog(OnUploadCrashLogListener listener){
		uploadUnsubmitCrashLog(CrashHandler.getCrashPath(),listener);
	}
	
	/**
	 * 上传未提交的Crash日志
	 * @param crashpath Crash日志路径
	 */
	public static void uploadUnsubmitCrashLog(String crashpath,OnUploadCrashLogListener listener){
		File file = new File(crashpath);
		String[] list = file.list(new MyFilter(".log"));
		// 目录不存在或无法读取时没有日志可上传
		if(list==null) return;
		for(String fname:list){
			if(listener!=null){
				// The file name is appended straight to crashpath, so the path must already end
				// with a separator.
				String str = readLog(crashpath+fname);
				// The ID is the current time, moved forward a millisecond when needed so that no
				// two IDs repeat, not the file name. The file is deleted only if it
				// read non-empty and the listener returned true, so a failed upload leaves it for
				// the next call.
				if(str.length()>0&&listener.onUploadCrashLog(nextUploadId(), str)){
					File f = new File(crashpath+fname);
					if(f.exists())f.delete();
				}
			}
		}
	}
	
	/**
	 * 读取Crash日志
	 * @param crashlogfile Crash日志文件
	 * @return 日志内容，读取失败时返回空字符串
	 */
	public static String readLog(String crashlogfile){
		String str = "";
		File file = new File(crashlogfile);
		// A missing file gives "", which callers take to mean there is nothing to upload.
		if(!file.exists()) return "";
		InputStream instream = null;
		try {  
			instream = new FileInputStream(file);  
			if (instream != null){  
				InputStreamReader inputreader = new InputStreamReader(instream);  
				BufferedReader buffreader = new BufferedReader(inputreader);  
				String line = "";  
				while (( line = buffreader.readLine()) != null) {  
					// Every line, including the last, gets "\n", so line endings in the result are
					// always "\n".
					str = str+line+"\n";
				}  
				instream.close();
			}  
		} catch (FileNotFoundException e) {  
			e.printStackTrace();
			return "";
		} catch (IOException e) {  
			e.printStackTrace();
			DcnFileUtils.closeQuietly(instream);
			return "";
		}
		return str;
	}
	
	/**
	 * 发送Crash日志到服务器
	 * @param id 每次日志对应的唯一ID号
	 * @param time 每次产生Crash时的时间 格式"yyyyMMddHHmmssSSS"
	 * @param log 从文件中读取到的Crash日志信息
	 * @param crashfile Crash日志文件路径（用于删除日志文件）
	 */
	public static void sendLog(String id,String time,String log,final String crashfile) {
		// An empty log sends nothing and leaves the file in place.
		if(log.length()<=0) return;
		try {  
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("id", id);
			map.put("time", time);
			map.put("log", log);
			String url = CrashHandler.getServerPath()+"action=crashlog";
			// The log file is deleted only in onDone. After onError it stays on disk and can be
			// sent again later.
			DcnHttpConnection.AsyncHttpPostStr(url, map,"utf-8", 
					10000, null, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
				@Override
				public void onError(int iResponseCode,Exception ex){
					if(ex!=null&&ex.getMessage()!=null)
						Log.e("Error=", ex.getMessage());
					else
						Log.e("Error=", "PostLogError!");
				}
				@Override
				public void onDone(String strResponse){
					// 发送成功删除日志，防止日志重复发送到服务器
					File file = new File(crashfile);
					if(file.exists())file.delete();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();   
		}   
	}
	
	/**
	 * 获取唯一标识
	 * @param context 上下文语境
	 * @return 手机的Android ID
	 */
	public static String getAndroid_Id(Context context){
		ContentResolver cr = context.getContentResolver();
		return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
	}
	
 static class MyFilter implements FilenameFilter {
		private String type;
	 
		public MyFilter(String type) {
			this.type = type;
		} 
		@Override
		public boolean accept(File dir, String name) {
			// The suffix match is case-sensitive, so ".LOG" files are skipped.
			return  name.endsWith(type);
		}	
	}
}
