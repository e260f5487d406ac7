/*
 * Runs a login chain in the constructor. First it fetches the server time and stores the clock
 * offset, then it calls the system login to get a session, then it authenticates the stored user
 * and copies the profile into Global. Each request logs its raw response through LogDAO, and each
 * step moves on only when the step before it succeeds. Failures are printed or passed to a
 * listener that does nothing, so the caller never learns the outcome. The steps share state
 * through Global's timeDiff, sessionId, userLoginInfo, iChildID and status.
 */
package com.evnevo.parent.util;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;
import com.dorteren.commpv1.DcnParams.AuthParams;
import com.dorteren.commpv1.DcnParams.DcnGlobalVar;
import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.Global;
import com.evnevo.parent.model.JSAuthResult;
import com.evnevo.parent.model.JSLoginResult;
import com.evnevo.parent.model.SvrTime;
import com.evnevo.parent.sql.LogDAO;
import com.evnevo.parent.sql.MySqliteHelper;
import com.evnevo.parent.sql.SystemDAO;

import dcn.libs.HttpConnection.DcnHttpConnection;
import dcn.libs.HttpConnection.HttpResponseStr;

import pritevel.DCNEH.DCNEH;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SyncUserLogin {

	//系统登录结果
	private static JSLoginResult jsLoginResult;
	//登录验证结果
	private JSAuthResult jsAuthResult;
	//事件监听
	private static SyncTime.OnSyncTime syncTimeObj;
	private Context context;
	
	public SyncUserLogin(Context context){
		this.context = context;
		// The database helper is created only when Global has none yet, so later instances reuse
		// it. The DcnGlobalVar values are set before sysLogin starts the request chain.
		if(Global.myDBHelper == null){
			Global.myDBHelper = new MySqliteHelper(this.context, "htbbparent.db", null, 2);
		}
		DcnGlobalVar.setAndroidId(Global.getAndroid_Id(this.context));
		DcnGlobalVar.setAppId(Global.appId);
		DcnGlobalVar.setKey(Global.key);
		sysLogin();
	}
	
	/**
	 * 系统登录验证
	 */
	private void sysLogin(){
		// The listener is stored in a static field. Its error callback is empty, so a failed time
		// sync ends the chain before login is called.
		syncTimeObj = new SyncTime.OnSyncTime() {
			@Override
			public void onSyncSuccess(Date date) {
				updateTime(date);
				login();
			}
			
			@Override
			public void onSyncError(int errorCode, Exception ex) {}
		};
		syncTime(syncTimeObj);
	}
	
	private void login(){
		try {
			// The offset is applied again before AuthParams is built, because its Time and Hash
			// values go into the URL.
			DcnGlobalVar.setTimeDiff(Global.timeDiff);
			AuthParams au = new AuthParams();
			String strUrl = Global.serverAddr
					+ "action=login&Ver="+ Global.ver +"&ClientVer=" + Global.getVerCode(context)
					+ "&AppId=" + Global.appId + "&Data="
					+ au.getEncryptDeviceInfo() + "&Time=" + au.getTime()
					+ "&Hash=" + au.getHash();
			// The request uses a 15000 ms timeout and a UTF-8 response.
			HttpResponseStr result = DcnHttpConnection.HttpGetForStr(strUrl, "UTF-8", 15000);
			Calendar rightNow = Calendar.getInstance();
			//写入日志
			LogDAO.setRecord(Global.logType, result.errorCode+ result.str
					, DateUtils.format(rightNow.getTime(), "HH:mm:ss"), "sysLogin");
			// Any other code, or a parse failure, leaves the session unset and skips userLogin.
			if(result.errorCode == DcnHttpConnection.ERROR_SUCCESS){
				jsLoginResult = new Gson().fromJson(result.str, JSLoginResult.class);
				// The session is kept twice: as an int in DcnGlobalVar, and as a string in
				// Global.sessionId, which userLogin puts into its URL.
				DcnGlobalVar.setSession(jsLoginResult.getSession());
				Global.sessionId = Integer.toString(jsLoginResult.getSession());
				userLogin();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /** 
     * @param listener 事件结果
     */
    private void syncTime(SyncTime.OnSyncTime listener){
		try {
			// This request uses serverAddrdf, a different base address from the login calls.
			HttpResponseStr result = DcnHttpConnection.HttpGetForStr(Global.serverAddrdf + "action=getSvrTime", "UTF-8", 15000);
			Calendar rightNow = Calendar.getInstance();
			//写入日志
			LogDAO.setRecord(Global.logType, result.errorCode + result.str
					, DateUtils.format(rightNow.getTime(), "HH:mm:ss"), "syncTime");
			// Error codes sent to the listener: -998 when the server time does not convert to a
			// Date, -999 for any thrown exception, and otherwise the HTTP error code with its
			// exception.
			if(result.errorCode == DcnHttpConnection.ERROR_SUCCESS){
				Gson gson = new Gson();
				SvrTime obj = gson.fromJson(result.str, SvrTime.class);
				Date date = Global.getDateTime(obj.getTime());
				if(date != null){
					updateTime(date);
					if(listener != null) listener.onSyncSuccess(date);
				}else{
					if(listener != null) listener.onSyncError(-998, new Exception("Date Formate Error!"));
				}
			}else{
				if(listener != null) listener.onSyncError(result.errorCode, result.ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(listener != null) listener.onSyncError(-999, e);
		}
    }
    
	private void userLogin(){
		try {
			// When SystemDAO reports no stored record, authentication is skipped without any
			// callback.
			if(SystemDAO.isExist(context)){
				String cPassword = Global.userLoginInfo.getPassword();
				String cLogin = Global.userLoginInfo.getUserLoginName();
				int nAuto = Global.userLoginInfo.getAuto();
				RequestParams rp = new RequestParams();  
				Map map = new HashMap<>();
				map.put("action", "auth");
				map.put("cLogin", cLogin);
				map.put("iStudentID", String.valueOf(Global.iChildID));
				// The password is AES-encrypted using rp.getTime(), the same value sent as the
				// URL's Time parameter.
				map.put("cPassword", DCNEH.getAESEncryptStr(cPassword, rp.getTime()));
				String strUrl = Global.serverAddr + "Session="
						+ Global.sessionId + "&Time=" + rp.getTime() + "&Hash=" + rp.getHash();
				HttpResponseStr result = DcnHttpConnection.HttpPostForStr(strUrl, "UTF-8", 15000, map);
				Calendar rightNow = Calendar.getInstance();
				//写入日志
				LogDAO.setRecord(Global.logType, result.errorCode+ result.str
						, DateUtils.format(rightNow.getTime(), "HH:mm:ss"), "userLogin");
				if(result.errorCode==DcnHttpConnection.ERROR_SUCCESS){
					jsAuthResult = new Gson().fromJson(result.str, JSAuthResult.class);
					// Only a result of 0 counts as success. Any other value leaves Global's user
					// data unchanged.
					if(jsAuthResult.getResult() == 0){
						Global.userLoginInfo.setUserId(jsAuthResult.getiUserID());
						Global.userLoginInfo.setUserName(jsAuthResult.getcUserChiName());
						Global.userLoginInfo.setLogoUrl(jsAuthResult.getcPhotoUrl());
						Global.userLoginInfo.setKindName(jsAuthResult.getcOrgName());
						Global.userLoginInfo.setClassName(jsAuthResult.getcClassName());
						Global.userLoginInfo.setcSex(jsAuthResult.getcSex());
						Global.userLoginInfo.setcAddr(jsAuthResult.getcAddr());
						Global.userLoginInfo.setcBirth(jsAuthResult.getcBirth());
						Global.userLoginInfo.setcMobile(jsAuthResult.getcMobile());
						Global.userLoginInfo.setcCode(jsAuthResult.getcCode());
						// The password, auto flag and login name are written back from the values
						// read before the request.
						Global.userLoginInfo.setPassword(cPassword);
						Global.userLoginInfo.setAuto(nAuto);
						Global.userLoginInfo.setUserLoginName(cLogin);
						Global.studentDataList = jsAuthResult.getStudentList();
						// A user id that is not numeric throws here. The catch below then leaves
						// the fields already set, and status stays unchanged.
						Global.iChildID = Integer.parseInt(jsAuthResult.getiUserID());
						Global.menuDataList = jsAuthResult.getMenuList();
						//登录验证绑定系统
						SystemDAO.bindingUser(context);
						// The status becomes online only after the user is bound to the system.
						Global.status = Global.ClientStatus.csOnline;
						//百度推送工具注册并开启推送服务
						PushManager.startWork(context.getApplicationContext(),
								0,
								PushUtils.getMetaValue(context, "api_key"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更正服务器时间与Client的补差值给全局参数
	 * @param date
	 */
	private void updateTime(Date date){
		// The offset is server time minus local time in milliseconds. For example, a server time
		// of 10:00:05 on a device showing 10:00:00 gives 5000.
		Global.timeDiff = (date.getTime() - new Date().getTime());
		DcnGlobalVar.setTimeDiff(Global.timeDiff);
	}
}
