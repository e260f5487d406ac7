/*
 * Polls the server for new chat messages and for notice, share and record tips each time the
 * service is started, then raises broadcasts or status-bar notifications for them. onStart checks
 * the local time of day and a separate interval for each tip kind, then starts one worker thread
 * per kind. Each thread builds a GET query from Global.sessionId and a RequestParams time and
 * hash, logs the raw reply through LogDAO, parses it with Gson and stores unread counts through
 * the DAOs. Notice, share and record polls send a time marker kept in MsgServiceDAO, which moves
 * forward after each successful reply. Chat replies go to open screens by broadcast when one of
 * the app's activities is on top, and to a notification otherwise.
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
import android.os.IBinder;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.CheckError;
import com.evnevo.parent.Global;
import com.evnevo.parent.IndexActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.fragment.CommuFragment;
import com.evnevo.parent.model.JSAuthResult;
import com.evnevo.parent.model.JSComServiceResult;
import com.evnevo.parent.model.JSInfoServiceResult;
import com.evnevo.parent.model.JSLoginResult;
import com.evnevo.parent.model.JSUpdateResult;
import com.evnevo.parent.model.UnreadMsgList;
import com.evnevo.parent.sql.CommuDAO;
import com.evnevo.parent.sql.LogDAO;
import com.evnevo.parent.sql.MsgServiceDAO;
import com.evnevo.parent.sql.MySqliteHelper;
import com.evnevo.parent.util.DateUtils;
import com.evnevo.parent.util.SyncTime;

import dcn.libs.HttpConnection.DcnHttpConnection;
import dcn.libs.HttpConnection.HttpResponseStr;

import java.util.Calendar;
import java.util.List;

public class MsgService extends Service{
	
	public static final String ACTION = "com.evnevo.parent.service.MsgService";
	/**
	 * Set to the service itself in the constructor; used as the Context for the database helper
	 * and for CheckError.
	 */
	private Context context;
	
	private static MessageThread messageThread;
	private static InfoMessageThread infoTread;
	private static RecordMessageThread recordTread;
	
	private static boolean stopService = true;
    /**
     * Times of the last start of the notice, record and share threads; onStart compares them with
     * the current time to space those polls out.
     */
    private Calendar calInfo;
    private Calendar calRecord;
    private Calendar calShare;
	
	private CommuFragment commuContext;
	
	/*客户端Json解析类*/
	JSComServiceResult jsComServiceResult;
	JSComServiceResult.ComServiceList comServiceList;
	/**
	 * Parsed replies of the last poll of each kind; jsRecordResult, jsInfoResult and jsShareResult
	 * are written by the record, notice and share threads respectively.
	 */
	JSInfoServiceResult jsRecordResult;
	JSInfoServiceResult jsInfoResult;
	JSInfoServiceResult jsShareResult;
	JSLoginResult jsLoginResult;
	/**
	 * Filled only in the background branch of getMessageInfo, from CommuDAO.getTempUnreadMsg, to
	 * build the notification text.
	 */
	private List<UnreadMsgList> unreadMsgList;
	private List<JSInfoServiceResult> jsInfoServiceList;
	
	JSAuthResult jsAuthResult;
	JSUpdateResult jsUpdateResult;
	
	SyncTime.OnSyncTime syncTimeObj;//同步时间
	
	public MsgService(){
		context = this;
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service works only through start requests,
		// each of which reaches onStart.
		return null;
	}
	
	@Override
	public void onCreate(){
		// The shared helper is created once, on the database file htbbparent.db at schema version
		// 2, and reused if another component already made it.
		if(Global.myDBHelper==null){
			Global.myDBHelper = new MySqliteHelper(context,"htbbparent.db",null,2);
		}
		// Marking all three kinds as just polled means the first notice, record or share poll
		// waits a full interval after the service is created, while chat polls start on the first
		// onStart.
		calInfo = Calendar.getInstance();
		calRecord = Calendar.getInstance();
		calShare = Calendar.getInstance();
	}
	@Override
	public void onStart(Intent intent,int i){
		Calendar curCal = Calendar.getInstance();
		if(calInfo==null){
			calInfo = Calendar.getInstance();
		}
		if(calRecord==null){
			calRecord = Calendar.getInstance();
		}
		if(calShare==null){
			calShare = Calendar.getInstance();
		}
		
		// Times are compared in whole seconds since the epoch.
		long curLong = curCal.getTimeInMillis()/1000;
		long infoLong = calInfo.getTimeInMillis()/1000;
		long recordLong = calRecord.getTimeInMillis()/1000;
		long shareLong = calShare.getTimeInMillis()/1000;
		
		int curHour = curCal.get(Calendar.HOUR_OF_DAY);
		int curMin = curCal.get(Calendar.MINUTE);
		// Seconds since midnight with the seconds field dropped; for example 22:15 gives
		// 22*3600+15*60 = 80100.
		int curTime = curHour*60*60+curMin*60;
		
		
		// Polling happens only strictly between 06:30 (23400 s) and 23:00 (82800 s); at exactly
		// 06:30 or from 23:00 on, a start does nothing and the interval markers stay as they are.
		if(curTime>(6*60*60+30*60)&&curTime<(23*60*60)){
			// A chat poll runs on every start inside the window with no interval check, so its
			// rate depends on how often the service is started.
			new MessageThread().start();
			// Example: with the last notice poll at 10:00:00, a start at 10:10:01 gives 601 > 600,
			// so a new poll starts and calInfo moves to now; at 10:10:00 exactly, 600 is not
			// greater and nothing runs.
			if((curLong - infoLong)>600){//每10分钟-600
				new InfoMessageThread().start();
				// The marker moves when the thread is started, not when its request succeeds, so
				// the next attempt after a failure waits a whole interval.
				calInfo = curCal;
			}
			if((curLong - recordLong)>180){//每3分钟-180
				new RecordMessageThread().start();
				calRecord = curCal;
			}
			if((curLong - shareLong)>1800){//每30分钟
				new ShareMessageThread().start();
				calShare = curCal;
			}
		}
		
	}
	
	/**
	 * Runs one chat poll; a new thread is made for each start, so polls can overlap if a request
	 * takes longer than the gap between starts.
	 */
	public class MessageThread extends Thread{
		public void run(){
			getMessageInfo();
		}
	}
	//定义读取公告通知消息的线程
	public class InfoMessageThread extends Thread{
		public void run(){
			getInfoTips();	
		}
	}
	//定义读取接送记录消息的线程
	public class RecordMessageThread extends Thread{
		public void run(){
			getRecordTips();	
		}
	}
	//定义读取分享学习消息的线程
	public class ShareMessageThread extends Thread{
		public void run(){
			getShareTips();	
		}
	}
	
	
	private void getMessageInfo(){
		try{
			RequestParams request = new RequestParams();
			// The query carries the session id plus the time and hash from a fresh RequestParams;
			// the reply is read as UTF-8 with a 10000 ms timeout.
			String params = "action=getRemindexchange&Session="+Global.sessionId+
					"&Time="+request.getTime()+"&Hash="+request.getHash()+"";
			HttpResponseStr html = DcnHttpConnection.HttpGetForStr(Global.serverAddr+params, "UTF-8", 10000);
			Calendar curCal = Calendar.getInstance();
			// The log entry holds the error code joined to the body, tagged with the current time
			// and servicemsg, and is written whether or not the request succeeded.
			String result = html.errorCode+html.str;
			LogDAO.setRecord(Global.logType, result,DateUtils.format(curCal.getTime(),"HH:mm:ss"),"servicemsg" );
			if(html.errorCode==DcnHttpConnection.ERROR_SUCCESS){
				String jsonCont = html.str;
				jsComServiceResult = new Gson().fromJson(jsonCont, JSComServiceResult.class);
				
				System.out.println(jsonCont);
				// A result of 0 means success; any other code is passed to CheckError along with
				// the server message.
				if(jsComServiceResult.getResult()==0)
				{
					if(jsComServiceResult.getRows().size()>0)
					{
						// Rows are saved before anything is shown, so the local store holds them
						// whether the user gets a broadcast or a notification.
						CommuDAO.saveUnread(jsComServiceResult.getRows());
						//检测是否后台运行
						boolean isForeground = isRunningForeground();
						// When the app is on top, each row is broadcast to MY_RECEIVER listeners
						// and a single CF_RECEIVER broadcast follows; no notification is raised.
						if(isForeground){//前台
							
							for(int i=0;i<jsComServiceResult.getRows().size();i++)
							{
								/*实时通信消息广播*/
								Intent intent = new Intent();
								intent.setAction("android.intent.action.MY_RECEIVER");					
								// setPackage limits delivery to receivers inside this app.
								intent.setPackage(getPackageName());
								
								intent.putExtra("iMessageID", jsComServiceResult.getRows().get(i).getiMessageID());
								intent.putExtra("iSenderID", jsComServiceResult.getRows().get(i).getiSenderID());
								intent.putExtra("cMessage", jsComServiceResult.getRows().get(i).getcMessage());
								
								intent.putExtra("cUserChiName", jsComServiceResult.getRows().get(i).getcUserChiName());
			
								sendBroadcast(intent);
							}
							sendBCtoCF();
						}else{//后台弹框
							//提示信息整理
							String tipContent = "";
							// Defaults for the several-messages case: tipType 2 with empty user
							// fields.
							int tipType = 2;
							String userid = "";
							String username = "";
							String userurl = "";
							unreadMsgList = CommuDAO.getTempUnreadMsg();
							// With exactly one stored unread entry the text names the sender;
							// voice (type 1) and image (type 2) messages show a bracketed label in
							// place of their content.
							if(unreadMsgList.size()==1)
							{
								tipContent = unreadMsgList.get(0).getcMessage();
								if(unreadMsgList.get(0).getiType()==1)
								{
									tipContent = "[语音]";
								}else if(unreadMsgList.get(0).getiType()==2)
								{
									tipContent = "[图片]";
								}
								tipType = 1;
								userid = String.valueOf(unreadMsgList.get(0).getiSenderID());
								username = unreadMsgList.get(0).getcUserChiName();
								// The avatar URL joins mediaAddr, the first row's photo path, 72/
								// and the photo file name.
								userurl = Global.mediaAddr+jsComServiceResult.getRows().get(0).getcPhotoUrl()+"72/"+jsComServiceResult.getRows().get(0).getcPhotoFileName();
								username = unreadMsgList.get(0).getcUserChiName();
								tipContent = username+":"+tipContent;
							}else{
								
								// Otherwise the tip counts of all entries are summed; entries with
								// counts 2, 1 and 4 give 7. An empty list also lands here and
								// gives 0.
								int countTips = 0;
								for(int i=0;i<unreadMsgList.size();i++)
								{
									countTips += unreadMsgList.get(i).getiTipCount();
								}
								tipContent = "您有"+countTips+"条未读信息";
							}
							//*************   统一提示处理 开始 ****************//
							// 获得NotificationManager引用  
							NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);  
							// 实例化Notification  
							Notification notification = new Notification();  
							// 设置图标、提示语、时间  
							notification.icon = R.drawable.ic_launcher;//图标  
							// Sound from the system default; vibration waits 0 ms, then runs on
							// 200, off 100, on 200; FLAG_AUTO_CANCEL removes the notification when
							// it is tapped.
							notification.defaults = Notification.DEFAULT_SOUND;
							notification.vibrate = new long[]{0,200,100,200};//震动
							notification.flags = Notification.FLAG_AUTO_CANCEL;
							// 滚动提醒文字   
							notification.tickerText = tipContent;
			                //创建PendingIntent
			                Intent t = new Intent(Intent.ACTION_MAIN);
			                t.setClass(this, IndexActivity.class);
			                // NEW_TASK is needed to start an activity from a service; CLEAR_TOP
			                // reuses an existing IndexActivity and drops any activities above it.
			                t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
			                
			                // IndexActivity reads tiptype to pick what to show; type 1 carries the
			                // single sender's id, name and avatar, while type 2 leaves them empty.
			                t.putExtra("tiptype", tipType);
			                t.putExtra("userid", userid);
			                t.putExtra("username", username);
			                t.putExtra("userurl", userurl);
			                // Each kind of tip uses its own request code and notification id: 0
			                // chat, 1 notice, 2 share, 3 record.
			                PendingIntent p = PendingIntent.getActivity(this, 0, t, PendingIntent.FLAG_UPDATE_CURRENT);
			                // FLAG_UPDATE_CURRENT makes the pending intent carry this call's
			                // extras even when one with request code 0 already exists.
			                notification.contentIntent = p;
			                // 传递Notification id  
			                notificationManager.notify(0, notification);
			                //*************   统一提示处理 结束 ****************//
						}
						
					}
				}else{
					//出错处理
					CheckError.serviceErrorCode(context, jsComServiceResult.getResult(), 
							jsComServiceResult.getMsg());
				}
			}
		}catch(Exception e){
			// Any failure, including a null or malformed reply, ends this poll after printing the
			// trace.
			e.printStackTrace();
		}
	}
	
	//公告通知
	private void getInfoTips(){
		// Every exception is caught and printed here, so a failed poll is simply retried on a later start.
		try{
			//服务标记取数
			String tmpDate = MsgServiceDAO.getParams("infoDate");
			// The stored marker has the form yyyy-MM-dd HH:mm:ss; its space becomes %20 so the
			// marker fits in the query string.
			tmpDate = tmpDate.replace(" ", "%20");
			
			Calendar curCal = Calendar.getInstance();
			// The marker moves to the time taken here only after a successful response. If the
			// request or parsing fails, the next poll asks again from the old time.
			RequestParams request = new RequestParams();
			String params = "action=getRemindmessage&Session="+Global.sessionId+
					"&Time="+request.getTime()+"&Hash="+request.getHash()+"&dDate="+tmpDate;
			HttpResponseStr html = DcnHttpConnection.HttpGetForStr(Global.serverAddr+params, "UTF-8", 10000);
			String result = html.errorCode+html.str;
			LogDAO.setRecord(Global.logType, result,DateUtils.format(curCal.getTime(),"HH:mm:ss"),"serviceinfo" );
			if(html.errorCode==DcnHttpConnection.ERROR_SUCCESS){
				String jsonCont = html.str;
				jsInfoResult = new Gson().fromJson(jsonCont, JSInfoServiceResult.class);
				if(jsInfoResult.getResult()==0){
					// The marker is the time taken before the request, so items that arrive during
					// the request are asked for again next time instead of being skipped.
					MsgServiceDAO.setParams("infoDate",DateUtils.format(curCal.getTime(),"yyyy-MM-dd HH:mm:ss"));
					
					if(jsInfoResult.getiCount()>0)
					{
						//写入服务表
						MsgServiceDAO.saveInfoUnread(jsInfoResult.getiCount());
					
						// The notification shows the total read back after saving, not only this
						// reply's iCount.
						int infoCount = MsgServiceDAO.getInfoTipsCount();
						
						if(infoCount>0){
							String tipStr="您有"+infoCount+"条未读公告通知";
							//获得NotificationManager引用  
							NotificationManager notificationManager2 = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);  
							// 实例化Notification  
							Notification notification2 = new Notification();  
							// 设置图标、提示语、时间  
							notification2.icon = R.drawable.ic_launcher;//图标  
							notification2.defaults = Notification.DEFAULT_SOUND;
							notification2.vibrate = new long[]{0,200,100,200};//震动
							notification2.flags = Notification.FLAG_AUTO_CANCEL;
							// 滚动提醒文字   
							notification2.tickerText = tipStr;
							 //创建PendingIntent
			                Intent t2 = new Intent(Intent.ACTION_MAIN);
			                t2.setClass(this, IndexActivity.class);
			                t2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
			                
			                // tiptype 3 opens notices; flag 0 keeps any existing pending intent
			                // with request code 1 as it is, and its extras are always the same.
			                t2.putExtra("tiptype", 3);
			                PendingIntent p2 = PendingIntent.getActivity(this, 1, t2, 0);
			                notification2.contentIntent = p2;
							notificationManager2.notify(1, notification2);
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	 //分享通知
    
	private void getShareTips(){
		try{
			//服务标记取数
			String tmpDate = MsgServiceDAO.getParams("shareDate");
			// The space in the stored date is escaped the same way as for notices.
			tmpDate = tmpDate.replace(" ", "%20");
			
			Calendar curCal = Calendar.getInstance();
			RequestParams request = new RequestParams();
			String params = "action=getRemindshare&Session="+Global.sessionId+
					"&Time="+request.getTime()+"&Hash="+request.getHash()+"&dDate="+tmpDate;
			HttpResponseStr html = DcnHttpConnection.HttpGetForStr(Global.serverAddr+params, "UTF-8", 10000);
			String result = html.errorCode+html.str;
			LogDAO.setRecord(Global.logType, result,DateUtils.format(curCal.getTime(),"HH:mm:ss"),"serviceShare" );
			if(html.errorCode==DcnHttpConnection.ERROR_SUCCESS){
				String jsonCont = html.str;
				jsShareResult = new Gson().fromJson(jsonCont, JSInfoServiceResult.class);
				if(jsShareResult.getResult()==0){
					// Written only when the result is 0, in the same date-time format that is read
					// above.
					MsgServiceDAO.setParams("shareDate",DateUtils.format(curCal.getTime(),"yyyy-MM-dd HH:mm:ss"));
					
					if(jsShareResult.getiCount()>0)
					{
						//写入服务表
						MsgServiceDAO.saveShareUnread(jsShareResult.getiCount());
					
						int shareCount = MsgServiceDAO.getShareTipsCount();
						
						if(shareCount>0){
							String tipStr="您有"+shareCount+"条分享学习通知";
							//获得NotificationManager引用  
							NotificationManager notificationManager2 = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);  
							// 实例化Notification  
							Notification notification2 = new Notification();  
							// 设置图标、提示语、时间  
							notification2.icon = R.drawable.ic_launcher;//图标  
							notification2.defaults = Notification.DEFAULT_SOUND;
							notification2.vibrate = new long[]{0,200,100,200};//震动
							notification2.flags = Notification.FLAG_AUTO_CANCEL;
							// 滚动提醒文字   
							notification2.tickerText = tipStr;
							 //创建PendingIntent
			                Intent t2 = new Intent(Intent.ACTION_MAIN);
			                t2.setClass(this, IndexActivity.class);
			                t2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
			                
			                // tiptype 4 opens shares; request code and notification id 2 keep this
			                // tip apart from the other kinds.
			                t2.putExtra("tiptype", 4);
			                PendingIntent p2 = PendingIntent.getActivity(this, 2, t2, 0);
			                notification2.contentIntent = p2;
							notificationManager2.notify(2, notification2);
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//接送记录
	private void getRecordTips(){
		try{
			//服务标记取数
			String tmpDate = MsgServiceDAO.getParams("recordDate");
			
			Calendar curCal = Calendar.getInstance();
			RequestParams request = new RequestParams();
			// This marker is sent as dTime without escaping; the values this method stores use the
			// form HH:mm:ss, which has no space.
			String params = "action=getRemindattence&Session="+Global.sessionId+
					"&Time="+request.getTime()+"&Hash="+request.getHash()+"&dTime="+tmpDate;
			HttpResponseStr html = DcnHttpConnection.HttpGetForStr(Global.serverAddr+params, "UTF-8", 10000);
			String result = html.errorCode+html.str;
			LogDAO.setRecord(Global.logType, result,DateUtils.format(curCal.getTime(),"HH:mm:ss"),"serviceRecord" );
			if(html.errorCode==DcnHttpConnection.ERROR_SUCCESS){
				String jsonCont = html.str;
				jsRecordResult = new Gson().fromJson(jsonCont, JSInfoServiceResult.class);
				if(jsRecordResult.getResult()==0){
					// Unlike the other markers, this one keeps only the time of day.
					MsgServiceDAO.setParams("recordDate",DateUtils.format(curCal.getTime(),"HH:mm:ss"));
					
					if(jsRecordResult.getiCount()>0)
					{
						//写入服务表
						MsgServiceDAO.saveRecordUnread(jsRecordResult.getiCount());
					
						// readCount is the stored total after this reply's count has been saved.
						int readCount = MsgServiceDAO.getRecordTipsCount();
						
						if(readCount>0){
							String tipStr="您有"+readCount+"条未读接送记录";
							//获得NotificationManager引用  
							NotificationManager notificationManager2 = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);  
							// 实例化Notification  
							Notification notification2 = new Notification();  
							// 设置图标、提示语、时间  
							notification2.icon = R.drawable.ic_launcher;//图标  
							notification2.defaults = Notification.DEFAULT_SOUND;
							notification2.vibrate = new long[]{0,200,100,200};//震动
							notification2.flags = Notification.FLAG_AUTO_CANCEL;
							// 滚动提醒文字   
							if(jsRecordResult.getiCount()==1)
							{
								// When this reply has exactly one new record, the server's msg
								// text becomes the ticker; otherwise the count text with the
								// stored total is used.
								notification2.tickerText = jsRecordResult.getMsg();
							}else{
								notification2.tickerText = tipStr;
							}
							//创建PendingIntent
			                Intent t2 = new Intent(Intent.ACTION_MAIN);
			                t2.setClass(this, IndexActivity.class);
			                t2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
			                
			                // tiptype 5 opens records, with request code and notification id 3.
			                t2.putExtra("tiptype", 5);
			                PendingIntent p2 = PendingIntent.getActivity(this, 3, t2, 0);
			                notification2.contentIntent = p2;
							notificationManager2.notify(3, notification2);
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy(){
		// Only calls the superclass; poll threads that are already running are not stopped and
		// finish on their own.
		super.onDestroy();
	}

	/**
	 * Sends one broadcast with no extras to CF_RECEIVER listeners in this package, after the
	 * per-row chat broadcasts.
	 */
	private void sendBCtoCF(){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.CF_RECEIVER");					
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	
    /**
	 * 判断我们的应用否在前台展示
	 * @return
	 */
    public boolean isRunningForeground()
    {
            // The app counts as in front when the top activity's class name begins with the
            // package name. For example, package com.evnevo.parent with top activity
            // com.evnevo.parent.IndexActivity gives true, while another app's activity or no task
            // gives false.
            String packageName = getPackageName(this);
            String topActivityClassName = getTopActivityName(this);
            System.out.println("packageName=" + packageName + 
                            ",topActivityClassName=" + topActivityClassName);
            if (packageName != null && topActivityClassName != null 
                            && topActivityClassName.startsWith(packageName))
            {
                    System.out.println("---> isRunningForeGround");
                    return true;
            } else 
            {
                    System.out.println("---> isRunningBackGround");
                    return false;
            }
    }

    /**
     * 返回顶部Activity的类名
     * @return
     */
    public String getTopActivityName(Context context){  
        String topActivityClassName=null;
        ActivityManager activityManager =
         (ActivityManager)(context.getSystemService(android.content.Context.ACTIVITY_SERVICE)) ;
         // Only the first task from getRunningTasks is read; if the list is null or empty, the
         // method returns null.
         List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1) ;
         if(runningTaskInfos != null && !runningTaskInfos.isEmpty()){
             ComponentName f=runningTaskInfos.get(0).topActivity;  
             topActivityClassName=f.getClassName();
         }
        return topActivityClassName;
    }
    
    /**
     * 返回程序包名
     * @param context
     * @return
     */
    public String getPackageName(Context context)
    {
            // Overload that takes a Context and returns its package name; isRunningForeground
            // passes in the service itself.
            return context.getPackageName();
    }
	
}
