/*
 * A started Android service that polls the server from three background threads and turns new
 * items into broadcasts or status-bar notifications. onCreate clears the static stopService flag,
 * starts the message, info and record threads, and registers a minute-tick receiver. onDestroy
 * sets the flag again, and each loop checks it before its next pass. The message thread fetches
 * unread exchange messages and saves them through CommuDAO. It then broadcasts them inside the app
 * when one of its activities is on top, or else posts a notification. The other two threads send a
 * stored date or time cursor, save returned counts through MsgServiceDAO and notify with the
 * stored totals.
 */
package com.evnevo.parent.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.CheckError;
import com.evnevo.parent.Global;
import com.evnevo.parent.IndexActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.TimeTickBroadcastReceiver;
import com.evnevo.parent.fragment.CommuFragment;
import com.evnevo.parent.model.JSAuthResult;
import com.evnevo.parent.model.JSComServiceResult;
import com.evnevo.parent.model.JSInfoServiceResult;
import com.evnevo.parent.model.JSLoginResult;
import com.evnevo.parent.model.JSUpdateResult;
import com.evnevo.parent.model.UnreadMsgList;
import com.evnevo.parent.sql.CommuDAO;
import com.evnevo.parent.sql.MsgServiceDAO;
import com.evnevo.parent.util.DateUtils;
import com.evnevo.parent.util.SyncTime;
import com.evnevo.parent.util.UserLogin;

import dcn.libs.HttpConnection.DcnHttpConnection;
import dcn.libs.HttpConnection.HttpResponseStr;

import java.util.Calendar;
import java.util.List;

public class CommuService extends Service {
	/**
	 * Holds the service itself, so the calls below that take a Context can use it.
	 */
	private Context context=this;
	/**
	 * Static, so each onCreate replaces the reference. An older thread keeps running until it
	 * reads stopService as true.
	 */
	private static MessageThread messageThread ;
	
	private static InfoMessageThread infoTread;
	
	
	private static RecordMessageThread recordTread;
	
	private List<UnreadMsgList> unreadMsgList;
	JSComServiceResult jsComServiceResult;
	private List<JSInfoServiceResult> jsInfoServiceList;
	JSLoginResult jsLoginResult;
	JSAuthResult jsAuthResult;
	JSUpdateResult jsUpdateResult;
	JSInfoServiceResult jsInfoResult;
	JSInfoServiceResult jsShareResult;
	JSInfoServiceResult jsRecordResult;
	private CommuFragment commuContext;
	JSComServiceResult.ComServiceList comServiceList;
	/**
	 * Static and shared by all three loops. It starts true, so no loop runs until onCreate clears
	 * it.
	 */
	private static boolean stopService = true;
	SyncTime.OnSyncTime syncTimeObj;
	
	
	
	
	

	/**
	 * Sleep periods in milliseconds. Each loop overwrites its value at the start of every pass, so
	 * these initial values are never used for a sleep.
	 */
	private int tSleep=15000;
	private int infoSleep=900000;
	private int recordSleep=180000;
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients can only start this service, never bind to it.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		// Runs before the flag is cleared and the threads start.
		new UserLogin(context);
		stopService = false;
			
			messageThread = new MessageThread();
			messageThread.start();
			
			infoTread = new InfoMessageThread();
			infoTread.start();
			
			recordTread = new RecordMessageThread();
			recordTread.start();
		
		// ACTION_TIME_TICK is sent once a minute and can only be received by a receiver registered
		// in code, as here, not in the manifest.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		TimeTickBroadcastReceiver receiver = new TimeTickBroadcastReceiver();
		this.registerReceiver(receiver, intentFilter);
		super.onCreate();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Loops see this only at their next check, so a thread already asleep finishes its current
		// sleep first, which can take up to 15 minutes.
		stopService  = true;
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * 
	 * messageThread
	 */
	public class MessageThread extends Thread {
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			super.run();
			// Each pass makes one exchange request and then sleeps a fixed 10 seconds, whatever
			// the time of day.
			while (!stopService) {
				
				Calendar cal = Calendar.getInstance(); 
		        int min = cal.get(Calendar.MINUTE);  
		        int hour = cal.get(Calendar.HOUR_OF_DAY);
		        tSleep = 10000;
		        
		        System.out.println(tSleep);
				getMessageInfo();
				try {
					Thread.sleep(tSleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	private Handler messageHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
		}
	};

	/**
	 * Any failure, including a null parse result from an empty body, lands in the catch below.
	 * That only prints the trace, so the next pass simply tries again.
	 */
	private void getMessageInfo() {
		try {
			RequestParams reqParams = new RequestParams();

			String url = Global.serverAddr
					+ "action=getRemindexchange&Session=" + Global.sessionId
					+ "&Time=" + reqParams.getTime() + "&Hash="
					+ reqParams.getHash();
	    
			HttpResponseStr httpStr=DcnHttpConnection.HttpGetForStr(url, "UTF-8",10000);
			// Transport errors are ignored silently. Only a successful HTTP read is parsed, and
			// only a result of 0 counts as data; any other code goes to CheckError.
			if(httpStr.errorCode==DcnHttpConnection.ERROR_SUCCESS) {
				String jsonStr = httpStr.str;
				jsComServiceResult = new Gson()
						.fromJson(
			    				jsonStr,
			    				JSComServiceResult.class);
				System.out.println(jsonStr);
			    	if (jsComServiceResult.getResult()==0) {
			    		int tipType = 2;
			    		if(jsComServiceResult.getRows().size()>0) {
			    			// Rows are saved before any broadcast or notification, so the
			    			// foreground and background branches both work from stored data.
			    			CommuDAO.saveUnread(jsComServiceResult.getRows());
			    			
			    			// Foreground means the top task's activity class name starts with this
			    			// package name, as computed in isRunningForeground.
			    			if (isRunningForeground() ){

			    				for(int i=0;i<jsComServiceResult.getRows().size();i++) {
			    					Intent intent = new Intent();
			    			        intent.setAction("android.intent.action.MY_RECEIVER");
			    			        // Setting the package limits each per-message broadcast to
			    			        // receivers in this app.
			    			        intent.setPackage(getPackageName());
			    			        intent.putExtra("iMessageID",jsComServiceResult.getRows().get(i).getiMessageID());
			    			        intent.putExtra("iSenderID",jsComServiceResult.getRows().get(i).getiSenderID());
			    			        intent.putExtra("cMessage",jsComServiceResult.getRows().get(i).getcMessage());
			    			        intent.putExtra("cUserChiName",jsComServiceResult.getRows().get(i).getcUserChiName());
			    			        sendBroadcast(intent);
			    				}
			    				// After the per-row broadcasts, one more broadcast carrying no
			    				// extras is sent.
			    				sendBCtoCF();
			    				
			    				
			    				    
			    		    } else {
			    		    	String tipInfo="";
			    		    	String tipUser="";
			    		    	String tipUserId="";
			    		    	
			    		        int tipCount = 0;
			    		    	// The notification is built from the list CommuDAO returns, not
			    		    	// from the rows in this reply.
			    		    	unreadMsgList = CommuDAO.getTempUnreadMsg();
			    		    	// With exactly one entry, tipType becomes 1 and the tap opens with
			    		    	// that sender's id and name. A voice or picture message shows a
			    		    	// bracketed label instead of its text. With any other count,
			    		    	// tipType stays 2 and the id and name stay empty.
			    		    	if (unreadMsgList.size()==1){
			    		    		tipType = 1;
			    		    		tipInfo = unreadMsgList.get(0).getcMessage();
			    		    		if(unreadMsgList.get(0).getiType()==1){
			    		    			tipInfo ="[语音]";
			    		    		} else if(unreadMsgList.get(0).getiType()==2){
			    		    			tipInfo ="[图片]";
			    		    		}
			    		    		tipUserId = String.valueOf(unreadMsgList.get(0).getiSenderID());		    		    			
			    		    		tipUser = unreadMsgList.get(0).getcUserChiName();
			    		    		tipInfo = unreadMsgList.get(0).getcUserChiName()+":"+tipInfo;
			    		    		
			    		    	} else {
			    		    		// Sums the per-entry tip counts. For example, entries with 3
			    		    		// and 2 give the text "You have 5 unread messages". An empty
			    		    		// list gives a total of 0.
			    		    		for(int i=0;i<unreadMsgList.size();i++) {
			    		    			tipCount += unreadMsgList.get(i).getiTipCount();
			    		    		}
			    		    		tipInfo = "您有" + tipCount + "条未读信息";
			    		    	}
			    		    	NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			    		        Notification notification = new Notification(); 
			    		        notification.icon = R.drawable.ic_launcher; 
			    		        
			    		        notification.defaults = Notification.DEFAULT_SOUND;
			    		        
			    		        // Android reads this pattern as a delay of 0 ms, a 200 ms buzz, a
			    		        // 100 ms pause, then another 200 ms buzz.
			    		        notification.vibrate = new long[]{0,200,100,200};
			    		        notification.flags = Notification.FLAG_AUTO_CANCEL;
			    		        notification.tickerText=tipInfo;
			    		        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
			    		        notificationIntent.setClass(this, IndexActivity.class);

			    		        // Starts IndexActivity in a new task, or clears any activities
			    		        // above an existing instance of it.
			    		        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    		        notificationIntent.putExtra("tiptype",tipType);
			    		        notificationIntent.putExtra("userid",tipUserId);
			    		        notificationIntent.putExtra("username",tipUser);
			    		        
			    		        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending
			    		        // intent with request code 0, so a tap always carries the latest
			    		        // tiptype, userid and username.
			    		        PendingIntent contentItent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			    		        notification.contentIntent = contentItent;
			    		        // Uses notification id 0, so each new post replaces the previous
			    		        // exchange notification instead of adding another.
			    		        notifyManager.notify(0, notification);
			    			}
			    		}
			     	} else {
			     		CheckError.handleSvrErrorCode(this, jsComServiceResult.getResult(),
			    				jsComServiceResult.getMsg());
			     	}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	
	
	/*
	 * infoMessageThread
	 */
	public class InfoMessageThread extends Thread {
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			super.run();
			while (!stopService ) {
				
				Calendar cal = Calendar.getInstance(); 
				// seconds since midnight; only poll between 07:00 and 23:00
		        int c = cal.get(Calendar.MINUTE)*60+cal.get(Calendar.HOUR_OF_DAY)*3600;
		        // Both inside and outside the window, the loop waits 900000 ms, which is 15
		        // minutes, between passes.
		        infoSleep = 900000;
		        if (c>25200&&c<82800){
		        	// Runs the announcement request and then the share request, one after the
		        	// other, on this thread.
		        	getInfoTips();
					getShareTips();
		        }
		        
		        
				System.out.println(infoSleep);
				
				try {
					Thread.sleep(infoSleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 *  getInfoTips()
	 */
	
	private void getInfoTips(){
		
		try {
			// The old date must be read before it is overwritten. The time taken before the request
			// is stored only after a reply with result 0, so a failed poll asks again from the old date.
			String d=MsgServiceDAO.getParams("infoDate");
			// The stored value has the form "yyyy-MM-dd HH:mm:ss". Its space is encoded as %20 so
			// it can go into the URL's query string.
			d=d.replace(" ", "%20");
			final String newInfoDate = DateUtils.format(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss");
			RequestParams reqParams = new RequestParams();
	
			String url = Global.serverAddr + 
					"action=getRemindmessage&Session="+ Global.sessionId + "&Time="
					+ reqParams.getTime() + "&Hash=" + reqParams.getHash()+"&dDate="+d;
					
			HttpResponseStr httpStr=DcnHttpConnection.HttpGetForStr(url, "UTF-8",10000);
			if(httpStr.errorCode==DcnHttpConnection.ERROR_SUCCESS) {
				String jsonStr = httpStr.str;
				jsInfoResult = new Gson()
						.fromJson(
			    				jsonStr,
			    				JSInfoServiceResult.class);
				if (jsInfoResult.getResult()==0) {
					MsgServiceDAO.setParams("infoDate", newInfoDate);
				}
				
			     	if ((jsInfoResult.getResult()==0)&&(jsInfoResult.getiCount()>0)) {
			     		// Saves this reply's count, then reads the stored total back. The ticker
			     		// therefore shows the total from MsgServiceDAO, not only the new count.
			     		MsgServiceDAO.saveInfoUnread(jsInfoResult.getiCount());
			     		int tipCount = MsgServiceDAO.getInfoTipsCount();
			     		if (tipCount > 0) {
			    		    	String tipInfo="您有" + tipCount + "条未读公告通知";
			    		    	NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			    		        Notification notification = new Notification(); 
			    		        notification.icon = R.drawable.ic_launcher; 
			    		        notification.defaults = Notification.DEFAULT_SOUND;
			    		        notification.vibrate = new long[]{0,200,100,200};
			    		        notification.flags = Notification.FLAG_AUTO_CANCEL;
			    		        notification.tickerText=tipInfo;
			    		        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
			    		        notificationIntent.setClass(this, IndexActivity.class);

			    		        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    		        // tiptype 3 tells IndexActivity that the tap came from an
			    		        // announcement notification.
			    		        notificationIntent.putExtra("tiptype",3);
			    		        
			    		        // Request code 1 keeps this pending intent separate from the ones
			    		        // for exchange, share and record notifications.
			    		        PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notificationIntent, 0);
			    		        notification.contentIntent = contentIntent;
			    		        notifyManager.notify(1, notification);
			    		    }
			     		
			     		}
			     	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 *  getShareTips()
	 */
	
private void getShareTips(){
		
		try {
			// Same cursor scheme as getInfoTips, under the key "shareDate". The new time is taken
			// before the request and stored only after a reply with result 0.
			String d=MsgServiceDAO.getParams("shareDate");
			d=d.replace(" ", "%20");
			final String newShareDate = DateUtils.format(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss");
			
			RequestParams reqParams = new RequestParams();
	
			String url = Global.serverAddr + 
					"action=getRemindshare&Session="+ Global.sessionId + "&Time="
					+ reqParams.getTime() + "&Hash=" + reqParams.getHash()+"&dDate="+d;
					
			HttpResponseStr httpStr=DcnHttpConnection.HttpGetForStr(url, "UTF-8",10000);
			if(httpStr.errorCode==DcnHttpConnection.ERROR_SUCCESS) {
				String jsonStr = httpStr.str;
				jsShareResult = new Gson()
						.fromJson(
			    				jsonStr,
			    				JSInfoServiceResult.class);
				if (jsShareResult.getResult()==0) {
					MsgServiceDAO.setParams("shareDate", newShareDate);
				}
				
			     	if ((jsShareResult.getResult()==0)&&(jsShareResult.getiCount()>0)) {
			     		MsgServiceDAO.saveShareUnread(jsShareResult.getiCount());
			     		int tipCount = MsgServiceDAO.getShareTipsCount();
			     		if (tipCount > 0) {
			    		    	String tipInfo="您有" + tipCount + "条分享学习通知";
			    		    	NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			    		        Notification notification = new Notification(); 
			    		        notification.icon = R.drawable.ic_launcher; 
			    		        notification.defaults = Notification.DEFAULT_SOUND;
			    		        notification.vibrate = new long[]{0,200,100,200};
			    		        notification.flags = Notification.FLAG_AUTO_CANCEL;
			    		        notification.tickerText=tipInfo;
			    		        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
			    		        notificationIntent.setClass(this, IndexActivity.class);

			    		        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    		        // tiptype 4 marks a tap from a share notification.
			    		        notificationIntent.putExtra("tiptype",4);
			    		        
			    		        // Request code 2 keeps this pending intent separate from the other
			    		        // three.
			    		        PendingIntent contentIntent = PendingIntent.getActivity(this, 2, notificationIntent, 0);
			    		        notification.contentIntent = contentIntent;
			    		        notifyManager.notify(1, notification);
			    		    }
			     		
			     		}
			     	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

/**
* RecordMessageThread
*/
	public class RecordMessageThread extends Thread {
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		super.run();
		while (!stopService) {
			
			Calendar cal = Calendar.getInstance(); 
			// seconds since midnight; poll more often around drop-off and pick-up hours
	        int c = cal.get(Calendar.MINUTE)*60+cal.get(Calendar.HOUR_OF_DAY)*3600;
	        
	        // Outside the peak ranges the wait stays at 15 minutes. Inside 07:00–09:00,
	        // 11:00–14:00 or 17:00–19:00 it drops to 180000 ms, which is 3 minutes.
	        recordSleep = 900000;
	        if (c>25200&&c<82800){
	        	if(c>25200&&c<32400||c>39600&&c<50400||c>61200&&c<68400){
	        		recordSleep = 180000;
	        		getRecordTips();
	        	}
	        	
	        	getRecordTips();
	        	
	        } 
	        
	        
	        
			System.out.println(recordSleep);
			
			try {
				Thread.sleep(recordSleep);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}

	/**
	 *  getRecordTips()
	 */
	
	private void getRecordTips(){
		
		try {
			// The record cursor holds only a time of day in "HH:mm:ss" form, so it has no space to
			// encode. The new value is taken before the request and stored only after a reply with
			// result 0.
			String d=MsgServiceDAO.getParams("recordDate");
			final String newRecordDate = DateUtils.format(Calendar.getInstance().getTime(), "HH:mm:ss");
			
			RequestParams reqParams = new RequestParams();
	
			String url = Global.serverAddr + 
				"action=getRemindattence&Session="+ Global.sessionId + "&Time="
					+ reqParams.getTime() + "&Hash=" + reqParams.getHash()+"&dTime="+d;
					
			HttpResponseStr httpStr=DcnHttpConnection.HttpGetForStr(url, "UTF-8",10000);
			if(httpStr.errorCode==DcnHttpConnection.ERROR_SUCCESS) {
				String jsonStr = httpStr.str;
				jsRecordResult = new Gson()
						.fromJson(
			    				jsonStr,
			    				JSInfoServiceResult.class);
				if (jsRecordResult.getResult()==0) {
					MsgServiceDAO.setParams("recordDate", newRecordDate);
				}
				
			     	// The counts are handled as in getInfoTips: this reply's count is saved, and
			     	// the stored total decides whether to notify.
			     	if ((jsRecordResult.getResult()==0)&&(jsRecordResult.getiCount()>0)) {
			     		MsgServiceDAO.saveRecordUnread(jsRecordResult.getiCount());
			     		int tipCount = MsgServiceDAO.getRecordTipsCount();
			     		if (tipCount > 0) {
			    		    	String tipInfo="您有" + tipCount + "条未读接送记录";
			    		    	NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			    		        Notification notification = new Notification(); 
			    		        notification.icon = R.drawable.ic_launcher; 
			    		        notification.defaults = Notification.DEFAULT_SOUND;
			    		        notification.vibrate = new long[]{0,200,100,200};
			    		        notification.flags = Notification.FLAG_AUTO_CANCEL;
			    		        // When the server reports exactly one new record, its message text
			    		        // becomes the ticker. Otherwise the ticker shows the stored-total
			    		        // text.
			    		        if(jsRecordResult.getiCount()==1) {
			    		        	notification.tickerText=jsRecordResult.getMsg();
			    		        } else {
			    		        	notification.tickerText=tipInfo;
			    		        }
			    		        
			    		        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
			    		        notificationIntent.setClass(this, IndexActivity.class);

			    		        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    		        notificationIntent.putExtra("tiptype",5);
			    		        
			    		        
			    		        
			    		        // Request code 3 with notification id 2 keeps record notifications
			    		        // apart from the exchange and announcement ones.
			    		        PendingIntent contentIntent = PendingIntent.getActivity(this, 3, notificationIntent, 0);
			    		        notification.contentIntent = contentIntent;
			    		        notifyManager.notify(2, notification);
			    		    }
			     		
			     		}
			     	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	
	/**
	 * Use to check if the app is at background.
	 * 
	 * @return - true if running at the foreground.
	 */
	public boolean isRunningForeground() {
	    String packageName = getPackageName(this);
	    String topActivityClassName=getTopActivityName(this);  
	    System.out.println("packageName="+packageName+",topActivityClassName="+topActivityClassName);
	    // Both names must be non-null. The top activity counts as this app's when its fully
	    // qualified class name begins with the package name.
	    if (packageName != null && topActivityClassName!= null && topActivityClassName.startsWith(packageName)) {
	        System.out.println("---> isRunningForeGround");
	        
	        return true;
	    } else {
	        System.out.println("---> isRunningBackGround");
	        return false;
	    }
	}
	
	
	/** 
	 * get the top Activity name 
	 *  
	 */  
	public String getTopActivityName(Context context){  
	      String topActivityClassName=null;  
	      ActivityManager activityManager =   
	         (ActivityManager)(context.getSystemService(android.content.Context.ACTIVITY_SERVICE )) ;  
	      // Asks for only the most recent task, so the result reflects the activity on top of that
	      // one task.
	      List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1) ;  
	      if(runningTaskInfos != null && !runningTaskInfos.isEmpty())  
	      {  
	         // Only the first entry is read, since at most one task was requested.
	         ComponentName f=runningTaskInfos.get(0).topActivity;   
	        topActivityClassName=f.getClassName();  
	      }  
	      return topActivityClassName;  
	    } 
	
	public String getPackageName(Context context) {
	    // Overloads the Context method with one that takes a Context and returns that context's
	    // package name.
	    return context.getPackageName();
	}

	private void sendBCtoCF() {
		Intent intent = new Intent();
        // Unlike the per-message broadcasts, this one sets no package, so delivery is not limited
        // to this app.
        intent.setAction("android.intent.action.CF_RECEIVER");
        sendBroadcast(intent);
	}
	
	
}
