/*
 * Runs a background sign-in as a chain of asynchronous requests: it fetches the server time, logs
 * the device in to get a session, then authenticates the saved user. Each step starts only from
 * the previous step's success callback, so a failure at any point ends the chain with at most a
 * log entry. Results are stored in shared static state on Global and DcnGlobalVar: the time
 * offset, session id, user profile, child and menu lists, and online status. Other code reads that
 * state later. Creating an instance is enough to start the whole sequence.
 */
package com.evnevo.parent.util;

import android.content.Context;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.dorteren.commpv1.DcnParams.AuthParams;
import com.dorteren.commpv1.DcnParams.DcnGlobalVar;
import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.Global;
import com.evnevo.parent.model.JSAuthResult;
import com.evnevo.parent.model.JSLoginResult;
import com.evnevo.parent.model.SvrTime;
import com.evnevo.parent.sql.MySqliteHelper;
import com.evnevo.parent.sql.SystemDAO;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import pritevel.DCNEH.DCNEH;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserLogin {
	private Context context;
	/**
	 * Static, so every instance shares the latest login result, and each new login response
	 * overwrites it.
	 */
	private static JSLoginResult jsLoginResult;
	private JSAuthResult jsAuthResult;

	public UserLogin(Context context) {
		super();
		this.context = context;
		// The database helper is created once and reused, so later instances keep the existing
		// one.
		if (Global.myDBHelper == null)
			Global.myDBHelper = new MySqliteHelper(this.context,
					"htbbparent.db", null,
					2);
		// These library-wide request settings are filled in before sysLogin sends the first
		// request.
		DcnGlobalVar.setAndroidId(Global.getAndroid_Id(context));
		DcnGlobalVar.setAppId(Global.appId);
		DcnGlobalVar.setKey(Global.key);
		// 开始登陆操作
		sysLogin();

	}

	/**
	 * Static, so each new sysLogin replaces the previous callback.
	 */
	private static SyncTime.OnSyncTime syncTimeObj;

	private void sysLogin() {
		syncTimeObj = new SyncTime.OnSyncTime() {
			@Override
			public void onSyncSuccess(Date time) {
			
				// syncTime has already applied this date, but the offset is recomputed against the
				// current clock before login sends its request.
				updateTime(time);
				login();
			}

			public void onSyncError(int errCode, Exception e) {

			}
		};
		syncTime(syncTimeObj);

	}

	/**
	 * 客户端登陆，获取Session，username,password自动登陆
	 */
	private void login() {
		// The offset is set again here, so the library holds the latest sync result when the
		// request parameters are built.
		DcnGlobalVar.setTimeDiff(Global.timeDiff);
		AuthParams authParams = new AuthParams();
		DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr+"action=login&Ver="
				+ Global.ver + "&ClientVer="+ Global.getVerCode(context)
				+ "&AppId=" + Global.appId + "&Data="

				+ authParams.getEncryptDeviceInfo() + "&Time="
				+ authParams.getTime() + "&Hash="

				+ authParams.getHash(),
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onDone(String resp) {
						try {

							// Malformed or empty JSON makes Gson throw or return null, and
							// getSession then throws. Either way the catch ends the chain and
							// userLogin never runs.
							jsLoginResult = new Gson().fromJson(resp,
									JSLoginResult.class);
							DcnGlobalVar.setSession(jsLoginResult.getSession());
							// The session is stored both in the library and as a string on Global,
							// because userLogin puts Global.sessionId into its request URL.
							Global.sessionId = Integer.toString(jsLoginResult
									.getSession());

							userLogin();

						} catch (Exception e) {

							e.printStackTrace();
						}

					}

					@Override
					public void onError(int webReturnCode, Exception e) {

					}
				});
	}

	/***
	 * 同步服务器时间
	 */
	private static void syncTime(final SyncTime.OnSyncTime callBack) {

		// Uses the separate serverAddrdf base and sends no session parameter, so this request can
		// run before any login.
		DcnHttpConnection.AsyncHttpGetStr(Global.serverAddrdf+
				"action=getSvrTime",
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
					public void onError(int errCode, Exception e) {

						e.printStackTrace();
						Log.e("getSvrTime=", String.valueOf(e.getMessage()));
						if (callBack != null)
							callBack.onSyncError(errCode, e);
					}

					@Override
					public void onDone(String resp) {
						Log.i("time=", resp);
						try {

							// A Gson or conversion failure reaches the catch and reports -999,
							// while a null date reports -998, so callers can tell the two cases
							// apart.
							Date dateTime = Global.getDateTime(new Gson()
									.fromJson(resp, SvrTime.class).getTime());
							if (dateTime != null) {
								// The offset is stored before the callback runs, so the callback
								// already sees the updated Global.timeDiff.
								updateTime(dateTime);
								if (callBack != null) {
									callBack.onSyncSuccess(dateTime);
								}

							} else if (callBack != null) {
								callBack.onSyncError(-998, new Exception(
										"Date Formate Error!"));
							}

						} catch (Exception e) {

							e.printStackTrace();
							if (callBack != null)
								callBack.onSyncError(-999, e);
						}

					}

				});

	}

	/**
	 * 用户登陆
	 */
	private void userLogin() {
		// When SystemDAO.isExist is false, nothing is sent and the chain stops after the session
		// login.
		if (SystemDAO.isExist(context)) {
			// Login name, password and auto flag are captured before the request and written back
			// unchanged on success.
			String key = Global.userLoginInfo.getPassword();
			String userLoginName = Global.userLoginInfo.getUserLoginName();
			int auto = Global.userLoginInfo.getAuto();
			RequestParams rle = new RequestParams();
			Map<String, String> urlParams = new HashMap<String,String>();
			urlParams.put("action","auth");
			urlParams.put("cLogin",userLoginName);
			urlParams.put("iStudentID",String.valueOf(Global.iChildID));
			// rle.getTime() is used both for this encryption and in the URL, and both values come
			// from the same RequestParams instance.
			urlParams.put("cPassword", DCNEH.getAESEncryptStr(key,
					rle.getTime()));
			// Sent as UTF-8 form fields with a 15000 ms timeout, while session, time and hash
			// travel in the query string.
			DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr
					+ "Session=" + Global.sessionId
					+ "&Time=" + rle.getTime() + "&Hash="
					+ rle.getHash(),urlParams
					  , "utf-8", 15000, null,
					new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

						@Override
						public void onError(int errCode, Exception e) {

							Log.e("LoginAuth", String.valueOf(e.getMessage()));

						}

						@Override
						public void onDone(String resp) {
							try {

								Gson gson = new Gson();
								jsAuthResult = gson.fromJson(resp,
										JSAuthResult.class);

								// Only a result of 0 counts as success, and any other value leaves
								// Global untouched.
								if (jsAuthResult.getResult() == 0) {
									Global.userLoginInfo
											.setUserId(jsAuthResult
													.getiUserID());// 登录用户Id
									Global.userLoginInfo.setUserName(jsAuthResult
											.getcUserChiName());// 用户名字
									Global.userLoginInfo.setLogoUrl(jsAuthResult
											.getcPhotoUrl()); // 用户LOGO
									Global.userLoginInfo.setKindName(jsAuthResult
											.getcOrgName()); // 学校名称
									Global.userLoginInfo.setClassName(jsAuthResult
											.getcClassName()); // 班级名称
									Global.userLoginInfo
											.setcSex(jsAuthResult
													.getcSex());
									Global.userLoginInfo
											.setcAddr(jsAuthResult
													.getcAddr());
									Global.userLoginInfo
											.setcBirth(jsAuthResult
													.getcBirth());
									Global.userLoginInfo
											.setcMobile(jsAuthResult
													.getcMobile());
									Global.userLoginInfo
											.setcCode(jsAuthResult
													.getcCode());
									Global.userLoginInfo.setPassword(key);
									Global.userLoginInfo.setAuto(auto);
									Global.userLoginInfo
											.setUserLoginName(userLoginName);

									// 获取用户—孩子关系列表
									Global.studentDataList = jsAuthResult
											.getStudentList();

									// Replaces the student ID sent in this request with the
									// returned user ID. A non-numeric ID throws here after the
									// profile and lists are already stored, so the catch skips
									// binding, online status and push start.
									Global.iChildID = Integer
											.parseInt(jsAuthResult
													.getiUserID());

									// 获取当前用户对应的孩子菜单列表
									Global.menuDataList = jsAuthResult.getMenuList();

									// 绑定当前用户ID与自带的系统登陆用户
									SystemDAO.bindingUser(context);

									// 把家长的状态置为上线
									Global.status = Global.ClientStatus.csOnline;

								    // Push registration starts only after a successful auth, using
								    // the api_key value read through PushUtils.getMetaValue.
								    PushManager.startWork(context.getApplicationContext(), 0, PushUtils.getMetaValue(context, "api_key"));

								}

							} catch (Exception e) {

								e.printStackTrace();
							}

						}

					});
		}

	}

	private static void updateTime(Date d) {

		// Offset in milliseconds from the local clock to the server clock. For example, server
		// 10:00:05.000 against local 10:00:00.000 gives 5000, and a local clock that runs behind
		// gives a positive value.
		Global.timeDiff = d.getTime() - (new Date()).getTime();
		DcnGlobalVar.setTimeDiff(Global.timeDiff);
	}
}
