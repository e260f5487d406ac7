/*
 * Runs the startup sequence that decides whether the app opens the main screen, the login screen
 * or an update download. When Global.userLogin is already 1 it forwards straight to IndexActivity.
 * Otherwise it configures the request library's globals, fetches server time, then chains login,
 * the version check in updateApp and the stored-credential sign-in in userLogin, each started from
 * the previous request's success callback. Failures along the chain generally send the user to
 * LoginActivity. A failed time sync instead offers offline use or a retry.
 */
package com.evnevo.parent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.AuthParams;
import com.dorteren.commpv1.DcnParams.DcnGlobalVar;
import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSAuthResult;
import com.evnevo.parent.model.JSLoginResult;
import com.evnevo.parent.model.JSUpdateResult;
import com.evnevo.parent.model.SvrTime;
import com.evnevo.parent.sql.MySqliteHelper;
import com.evnevo.parent.sql.SystemDAO;
import com.evnevo.parent.util.SyncTime;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;
import dcn.libs.Utils.SystemInfo;
import dcn.libs.Utils.XsAppUtils;

import pritevel.DCNEH.DCNEH;

import java.io.File;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 应用加载页面
 * </p>
 * 
 */
public class JumpToActivity extends MyBaseActivity {

	/**
	 * Created in onStartDownload and then updated by the other download callbacks, which assume
	 * the start callback ran first.
	 */
	ProgressDialog progressDialog;
	/**
	 * Keep the most recently parsed responses of the auth, login and update requests.
	 */
	JSAuthResult jsAuthResult;
	JSLoginResult jsLoginResult;
	JSUpdateResult jsUpdateResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jump_to);

		// The helper is created once and shared through Global, so later launches in the same
		// process reuse it.
		if (Global.myDBHelper == null) {
			Global.myDBHelper = new MySqliteHelper(JumpToActivity.this,
					"htbbparent.db", null, 2);
		}
		// Global.userLogin is set to 1 only after a successful auth in userLogin, so a repeat
		// launch skips every network step.
		if (Global.userLogin == 1) {
			openTips();
		} else {
			// The device id, app id and key are pushed into the library's globals before any
			// request parameters are built.
			DcnGlobalVar.setAndroidId(Global.getAndroid_Id(this));
			DcnGlobalVar.setAppId(Global.appId);
			DcnGlobalVar.setKey(Global.key);
			initPath();
			// Kept in a field so that the retry button in the error dialog can pass the same
			// callback back into syncTime.
			syncTimeObj = new SyncTime.OnSyncTime() {
				@Override
				public void onSyncSuccess(Date d) {
					updateTime(d);
					login();
				}

				@Override
				public void onSyncError(int errCode, Exception ex) {
					new AlertDialog.Builder(JumpToActivity.this).setTitle("网络不给力").
							setMessage("在离线模式下使用？").setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// Offline mode needs locally stored credentials; if
											// SystemDAO.autoLogin reports none, the user goes to
											// the login screen.
											if (SystemDAO.autoLogin(JumpToActivity.this)) {
												Global.status = Global.ClientStatus.csOffline;
												Intent intent = new Intent(JumpToActivity.this, IndexActivity.class);
												startActivity(intent);
												finish();
											} else {
												Intent intent = new Intent(JumpToActivity.this, LoginActivity.class);
												startActivity(intent);
												finish();
											}
										}
									}).setNegativeButton("重新登录", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											syncTime(syncTimeObj);
										}
									}).show();
				}
			};
			syncTime(syncTimeObj);
		}
	}

	private void initPath() {
		File nfiles = new File(Global.getDataPath());
		if (!nfiles.exists()) {
			nfiles.mkdirs();
		}
	}

	/**
	 * Fetches server time as JSON and converts it with Global.getDateTime. An unparseable date
	 * reports -998 and any thrown exception reports -999, including a null parse result. On
	 * success it stores the clock offset before notifying the callback.
	 */
	private void syncTime(final SyncTime.OnSyncTime callback) {
		DcnHttpConnection.AsyncHttpGetStr(Global.serverAddrdf
				+ "action=getSvrTime",
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int errCode, Exception ex) {
						ex.printStackTrace();
						if (callback != null)
							callback.onSyncError(errCode, ex);
					}

					@Override
					public void onDone(String responseStr) {
						Log.i("time=", responseStr);
						Gson gson = new Gson();
						try {
							SvrTime obj = gson.fromJson(responseStr,
									SvrTime.class);
							Date d = Global.getDateTime(obj.getTime());
							if (d != null) {
								updateTime(d);

								if (callback != null)
									callback.onSyncSuccess(d);
							} else {
								if (callback != null)
									callback.onSyncError(-998,
											new Exception("Date Formate Error!"));
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							if (callback != null)
								callback.onSyncError(-999, ex);
						}
					}
				});
	}

	private void login() {
		// Re-applies the stored offset right before the request parameters are created.
		DcnGlobalVar.setTimeDiff(Global.timeDiff);
		AuthParams params = new AuthParams();
		DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr
				+ "action=login&Ver=" + Global.ver + "&ClientVer="
				+ String.valueOf(Global.getVerCode(this)) + "&AppId="
				+ String.valueOf(Global.appId) + "&Data="
				+ params.getEncryptDeviceInfo() + "&Time=" + params.getTime()
				+ "&Hash=" + params.getHash(),
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onDone(String json) {
						try {
							Gson gson = new Gson();
							jsLoginResult = gson.fromJson(json,
									JSLoginResult.class);
							// The numeric session is kept in both the library globals and, as a
							// string, in Global.sessionId, which the later update and auth URLs
							// append.
							DcnGlobalVar.setSession(jsLoginResult.getSession());
							Global.sessionId = Integer
									.toString(jsLoginResult.getSession());
							updateApp();
						} catch (Exception e) {
							Toast toast = Toast.makeText(
									getApplicationContext(), "网络不给力",Toast.LENGTH_LONG);
							toast.show();
							e.printStackTrace();
							Intent intent = new Intent(JumpToActivity.this,
									LoginActivity.class);
							startActivity(intent);
							finish();
						}
					}

					@Override
					public void onError(int arg0, Exception e) {
						Toast.makeText(getApplicationContext(), "网络不给力",
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent(JumpToActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}
				});
	}

	/**
	 * Signs in with the saved credentials read from Global.userLoginInfo once SystemDAO.autoLogin
	 * returns true. The password is AES-encrypted with the same time value that is sent in the
	 * URL, and the form is posted with a 15000 ms timeout.
	 */
	private void userLogin() {
		if (SystemDAO.autoLogin(this)) {
			final String briefInfo = SystemInfo
					.getBriefSystemInfo(JumpToActivity.this);
			final String pwd = Global.userLoginInfo.getPassword();
			final String name = Global.userLoginInfo.getUserLoginName();
			final int auto = Global.userLoginInfo.getAuto();
			RequestParams params = new RequestParams();
			Map<String, String> map = new HashMap<String, String>();
			map.put("action", "auth");
			map.put("cLogin", name);
			map.put("iStudentID", Global.userLoginInfo.getUserId());
			map.put("cPassword", DCNEH.getAESEncryptStr(pwd, params.getTime()));
			map.put("sysInfo", briefInfo);

			DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr
					+ "Session=" + Global.sessionId + "&Time="
					+ params.getTime() + "&Hash=" + params.getHash(), map,
					"utf-8", 15000, null, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

						@Override
						public void onError(int errCode, Exception ex) {
							CheckError.handleExceptionError(JumpToActivity.this, errCode, ex);		
							Intent intent = new Intent(JumpToActivity.this,
									LoginActivity.class);
							startActivity(intent);
							finish();
						}

						@Override
						public void onDone(String json) {
							try {
								Gson gson = new Gson();
								jsAuthResult = gson.fromJson(json,
										JSAuthResult.class);
								// A result of 0 means success. Any other value discards the
								// response and opens the login screen.
								if (jsAuthResult.getResult() == 0) {
									Global.userLoginInfo.setUserId(
											jsAuthResult.getiUserID());

									Global.userLoginInfo.setUserName(
											jsAuthResult.getcUserChiName());

									Global.userLoginInfo.setLogoUrl(
											jsAuthResult.getcPhotoUrl());
									Global.userLoginInfo.setKindName(
											jsAuthResult.getcOrgName());
									Global.userLoginInfo.setClassName(
											jsAuthResult.getcClassName());
									Global.userLoginInfo.setcSex(
											jsAuthResult.getcSex());
									Global.userLoginInfo.setcAddr(
											jsAuthResult.getcAddr());
									Global.userLoginInfo.setcBirth(
											jsAuthResult.getcBirth());
									Global.userLoginInfo.setcMobile(
											jsAuthResult.getcMobile());
									Global.userLoginInfo.setcCode(
											jsAuthResult.getcCode());
									// 保存密码，免登录
									Global.userLoginInfo.setPassword(pwd);
									Global.userLoginInfo.setAuto(auto);
									Global.userLoginInfo.setUserLoginName(
											name);
									Global.studentDataList = jsAuthResult
											.getStudentList();
									// A user id that is not numeric throws here and lands in the
									// catch, which reports a credential failure.
									Global.iChildID = Integer.parseInt(jsAuthResult.getiUserID());
									Global.menuDataList = jsAuthResult
											.getMenuList();
									// Marks the session as signed in so onCreate skips the whole
									// chain on the next launch.
									Global.userLogin = 1;
									SystemDAO.bindingUser(JumpToActivity.this);

									Global.status = Global.ClientStatus.csOnline;
									openTips();
								} else {
									Intent intent = new Intent(JumpToActivity.this, LoginActivity.class);
									startActivity(intent);
									finish();	
								}
							} catch (Exception e) {
								e.printStackTrace();
								Global.showMsgDlg(JumpToActivity.this, "用户名密码验证失败，请重新输入！");
								Intent intent = new Intent(JumpToActivity.this,
										LoginActivity.class);
								startActivity(intent);
								finish();
							}
						}
					});
		} else {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	/**
	 * Asks the server for the current client version. Optional release notes arrive Base64-encoded
	 * and are decoded as UTF-8. The download URL arrives URL-encoded and is decoded before it is
	 * stored in Global.clientUrl.
	 */
	private void updateApp() {
		RequestParams params = new RequestParams();
		DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr
				+ "action=update&Session=" + Global.sessionId + "&Time="
				+ params.getTime() + "&Hash=" + params.getHash(),
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onDone(String json) {
						try {
							Gson gson = new Gson();
							jsUpdateResult = gson.fromJson(json,
									JSUpdateResult.class);
							if (jsUpdateResult.getResult() == 0) {
								String updateContent = "";
								if (jsUpdateResult.getUpdateContent() != null) {
									byte[] bytes = Base64.decode(
											jsUpdateResult.getUpdateContent(),
											Base64.DEFAULT);
									updateContent = new String(bytes, "UTF-8");
								}
								Global.svrClientVer = jsUpdateResult
										.getClientVer();
								Global.clientUrl = URLDecoder.decode(
										jsUpdateResult.getClientUrl(), "UTF-8");
								// An update is offered only when the installed version code is
								// lower than the server's, for example 12 below 13. Equal or
								// higher goes straight to userLogin.
								if (Global.getVerCode(JumpToActivity.this) < Global
										.svrClientVer) {
									// A forced update downloads at once. Otherwise the
									// non-cancelable dialog makes the user either download or
									// continue to sign-in.
									if (jsUpdateResult.getForceUpdate() == 1) {
										update();
									} else {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												JumpToActivity.this);
										builder.setCancelable(false)
												.setMessage(
														"有新版本，是否现在升级？\n"
																+ updateContent)
														.setPositiveButton(
																"确定",
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int id) {
																		dialog.cancel();
																		update();
																	}
																});
										builder.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int arg1) {
														dialog.cancel();
														userLogin();
													}
												});
										// 显示对话框
										builder.create();
										builder.show();
									}
								} else {
									userLogin();
								}
							} else {
								// A non-zero result shows the server message and hands the code to
								// CheckError. Nothing here navigates away.
								Global.showMsgDlg(JumpToActivity.this,
										jsUpdateResult.getMsg());
								CheckError.handleSvrErrorCode(JumpToActivity.this,
										jsUpdateResult.getResult(),
										jsUpdateResult.getMsg());
							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "网络不给力",
									Toast.LENGTH_LONG).show();
							e.printStackTrace();
							Intent intent = new Intent(JumpToActivity.this,
									LoginActivity.class);
							startActivity(intent);
							finish();
						}
					}

					@Override
					public void onError(int errCode, Exception ex) {
						Toast.makeText(getApplicationContext(), "网络不给力",
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent(JumpToActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();

					}
				});
	}

	/**
	 * Downloads the package to new.apk in the data directory and reports progress in kilobytes.
	 * The cast applies to size before dividing. A 5,242,880-byte file shows "5M" with a maximum of
	 * 5120, and each progress call divides the downloaded byte count the same way.
	 */
	private void update() {
		DcnHttpConnection.AsyncHttpDownFileWithProgress(Global.clientUrl,
				Global.getDataPath() + "new.apk", true,
				new DcnHttpConnection.OnDownLoadListener() {
					@Override
					public void onStartDownload(String url, long size) {
						progressDialog = Global.showProgressDlg(
								JumpToActivity.this,
								"正在下载最新版客户端,共" + (int) size / 1024 / 1024
										+ "M，请稍等...", (int) size / 1024, 0);
					}

					@Override
					public void onFinishDownload(long downedSize) {
						progressDialog.setProgress((int) downedSize / 1024);
						progressDialog.dismiss();
					}

					@Override
					public void onDownloading(long downedSize) {
						progressDialog.setProgress((int) downedSize / 1024);
					}
				}, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseDownFile() {

					@Override
					public void onError(int errCode, Exception ex) {
						ex.printStackTrace();
						Global.showMsgDlg(JumpToActivity.this,
								"无法获取升级包" + ex.getMessage());
						CheckError.handleExceptionError(JumpToActivity.this, errCode, ex);			
					}

					@Override
					public void onDone(boolean state) {
						// A false state means the download did not complete, so the installer is
						// not started.
						if (!state) {
							Global.showMsgDlg(JumpToActivity.this, "无法获取升级包");
							return;
						}
						// Hands the same path that the download wrote to the installer helper.
						XsAppUtils.updateApk(JumpToActivity.this,
								Global.getDataPath() + "new.apk");
					}
				});
	}

	/**
	 * Stores the server-minus-local offset in milliseconds. For example, a server time 5 s ahead
	 * of the device gives 5000, a server time behind it gives a negative value.
	 */
	private void updateTime(Date date) {
		Global.timeDiff = date.getTime() - new Date().getTime();
		DcnGlobalVar.setTimeDiff(Global.timeDiff);
	}

	SyncTime.OnSyncTime syncTimeObj;

	/**
	 * Reuses the launching intent and only retargets it, so any extras it carried reach
	 * IndexActivity.
	 */
	private void openTips() {
		Intent intent = getIntent();
		intent.setClass(this, IndexActivity.class);
		startActivity(intent);
		finish();
	}

}
