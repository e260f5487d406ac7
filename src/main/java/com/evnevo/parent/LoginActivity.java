/*
 * Signs a parent in through two chained server calls and then routes them onward. The login button
 * runs login(), which does a GET to obtain a session number and stores it globally. It then calls
 * userLogin(), which posts the cleaned user id and an AES-encrypted password under that session. A
 * successful auth copies the profile into Global, persists it and hands off to isTipsLogin(); a
 * failed auth calls checkMobile() to test the login name as a mobile number. A progress HUD from
 * showLoading() stays up until a path calls dismissLoading(), and the back key uses a two-press
 * exit driven by isExit and mHandler.
 */
package com.evnevo.parent;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.AuthParams;
import com.dorteren.commpv1.DcnParams.DcnGlobalVar;
import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.im.IMInit;
import com.evnevo.parent.model.JSAuthResult;
import com.evnevo.parent.model.JSLoginResult;
import com.evnevo.parent.model.JSResult;
import com.evnevo.parent.model.StudentList;
import com.evnevo.parent.sql.MsgServiceDAO;
import com.evnevo.parent.sql.SystemDAO;
import com.kaopiz.kprogresshud.KProgressHUD;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;
import dcn.libs.Utils.SystemInfo;

import pritevel.DCNEH.DCNEH;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends MyBaseActivity{

	EditText editTextUserId, editTextPassword;
	Button buttonLogin;
	Intent intentLogin;
	TextView textView1,  textViewForgetPwd;

	/**
	 * Parsed replies of the session and auth requests, reassigned by every attempt's callback.
	 */
	JSLoginResult jsLoginResult;
	JSAuthResult jsAuthResult;
	AlertDialog waitDialog;
	CheckBox checkBoxAuto;
	List<StudentList> studentDataList;
	JSResult jsResult;
	/**
	 * True only during the two seconds after a first back press; mHandler clears it.
	 */
	private boolean isExit;

	/**
	 * Receives the delayed message queued by exit() and resets isExit, so a second back press
	 * quits the app only if it arrives within that window.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	/**
	 * The single HUD shared by showLoading and dismissLoading.
	 */
	private KProgressHUD dialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		buttonLogin = (Button)findViewById(R.id.buttonInfo);
		editTextUserId = (EditText)findViewById(R.id.editTextUserId);
		editTextPassword = (EditText)findViewById(R.id.editTextPassword);
		checkBoxAuto = (CheckBox)findViewById(R.id.checkBox1);
		textView1 = (TextView)findViewById(R.id.textView3);
		textViewForgetPwd = (TextView)findViewById(R.id.textView4);
		// The terms text is parsed as HTML with a link under Global.mediaAddr; the movement method
		// set next is what makes the anchor respond to taps.
		textView1.setText(Html.fromHtml("通过登录，即表示我可以接受海豚贝贝宝宝366的" + "<a href=\"" + Global.mediaAddr + "ci/Agreement.html\">服务条款和隐私政策</a> "));
		textView1.setMovementMethod(LinkMovementMethod.getInstance());

		textViewForgetPwd.setText("忘记密码");
		textViewForgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this, ForgotPwdActivity.class);
				startActivity(intent);
			}
		});

		buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		// Prefills the user id only when SystemDAO reports stored login data, reading it from
		// Global.userLoginInfo.
		autoComplate();
	}

	/*已保存登录信息时自动填入用户名*/
	private void autoComplate(){
		if (SystemDAO.isExist(LoginActivity.this)){
			editTextUserId.setText(Global.userLoginInfo.getUserLoginName());
		}
	}

	/**
	 * Runs after auth fails and posts the checkMobile action under the current session. Only a
	 * result of 0 with msg "1" opens AddChildActivity with the number and closes this screen.
	 * Every other reply shows the same credential-failure dialog, and a parse error shows a toast.
	 */
	private void checkMobile(final String cMobile){
		RequestParams rp = new RequestParams();
		Map<String, String> aParams = new HashMap<String, String>();
		aParams.put("action", "checkMobile");
		aParams.put("cMobileNO", cMobile);

		// The URL carries the session plus the RequestParams time and hash; the timeout is 15 *
		// 1000 = 15000 ms.
		DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr + "Session=" + Global.sessionId + "&Time=" + rp.getTime()
				+ "&Hash=" + rp.getHash(), aParams, "utf-8", 15 * 1000, null, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

			public void onError(int dwError, Exception excep) {
				Log.e("LoginAuth", String.valueOf(excep.getMessage()));
				Global.showMsgDlg(LoginActivity.this, "网络通讯失败!");
				CheckError.handleExceptionError(LoginActivity.this,dwError, excep);
			}

			public void onDone(String result) {
				try {
					Gson gson = new Gson();
					jsResult = gson.fromJson(result, JSResult.class);
					if (jsResult.getResult() == 0){
						// A null msg makes equals throw, which the catch below turns into the
						// network toast.
						if (jsResult.getMsg().equals("1")){
							//手机号存在
							Intent intent = new Intent(LoginActivity.this, AddChildActivity.class);
							intent.putExtra("mobile", cMobile);
							startActivity(intent);
							finish();
						} else {
							Global.showMsgDlg(LoginActivity.this, "用户名密码验证失败，请重新输入！");
						}
					} else {
						Global.showMsgDlg(LoginActivity.this, "用户名密码验证失败，请重新输入！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_LONG).show();
				}
			}

		});
	}

	/**
	 * ^ and $ make find() match the whole string: "12345678901" passes, while "1234567890" (ten
	 * digits) and "22345678901" (leading 2) fail.
	 */
	private boolean isMobileNo(String mobiles) {
		Pattern p = Pattern
				.compile("^[1][0-9]{10}$");
		Matcher m = p.matcher(mobiles);
		return m.find();
	}

	/**
	 * Chooses the next screen from the "tiptype" extra. The default -1 means a normal launch: IM
	 * login runs and success opens IndexActivity, while failure only hides the HUD. Any other
	 * value returns RESULT_OK with the received intent and closes the screen.
	 */
	private void isTipsLogin(){
		Intent intent = getIntent();
		int tiptype = intent.getIntExtra("tiptype", -1);
		if (tiptype == -1){
			IMInit.imLogin(LoginActivity.this, new IMInit.IMLoginCallBack() {
				@Override
				public void onSuccess() {
					dismissLoading();
					intentLogin = new Intent(LoginActivity.this, IndexActivity.class);
					startActivity(intentLogin);
					finish();
				}

				@Override
				public void onError() {
					dismissLoading();
				}
			});
		} else {
			setResult(RESULT_OK, intent);
			finish();
			dismissLoading();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to exit() without calling super, so the default back handling does not
		// close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The first press sets isExit, shows a toast and queues message 0 after 2000 ms to clear it. A
	 * second press before then goes to the home screen and ends the process with System.exit(0).
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			System.exit(0);
		}
	}

	private void login(){
		showLoading("正在登录...");
		// The time offset is set from Global.timeDiff before AuthParams is created, whose time and
		// hash go into the URL.
		DcnGlobalVar.setTimeDiff(Global.timeDiff);
		AuthParams ap = new AuthParams();
		DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr + "action=login&Ver=" + Global.ver + "&ClientVer="
				+ String.valueOf(Global.getVerCode(LoginActivity.this)) + "&AppId=" + String.valueOf(Global.appId)
				+ "&Data=" + ap.getEncryptDeviceInfo() + "&Time=" + ap.getTime() + "&Hash=" + ap.getHash(), new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
			@Override
			public void onDone(String result) {
				try {
					Gson gson= new Gson();
					jsLoginResult = gson.fromJson(result,JSLoginResult.class);
					// The session is kept both in DcnGlobalVar and as a string in
					// Global.sessionId. userLogin and checkMobile build their URLs from
					// Global.sessionId, so it must be set before userLogin() runs.
					DcnGlobalVar.setSession(jsLoginResult.getSession());
					Global.sessionId = Integer.toString(jsLoginResult.getSession());

					userLogin();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_LONG).show();
					e.printStackTrace();
					dismissLoading();
				}
			}

			@Override
			public void onError(int errorno, Exception error) {
				Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_LONG).show();
				dismissLoading();
			}
		});
    }
	
	private void userLogin(){
		String clientInfo = SystemInfo.getBriefSystemInfo(this);

		RequestParams rp = new RequestParams();

		// Values are trimmed and all spaces removed, so " ab c " becomes "abc"; they are final so
		// the callback can store them.
		final String pwd = editTextPassword.getText().toString().trim().replaceAll(" ", "");
		final String loginName = editTextUserId.getText().toString().trim().replaceAll(" ", "");
		final int auto = checkBoxAuto.isChecked()?1:0;

		Map<String, String> aParams = new HashMap<String, String>();
		aParams.put("action", "auth");
		aParams.put("cLogin", editTextUserId.getText().toString().trim().replaceAll(" ", ""));
		aParams.put("iStudentID", "0");
		// The password is encrypted with rp.getTime() as the second argument, the same time sent
		// in the URL.
		aParams.put("cPassword", DCNEH.getAESEncryptStr(editTextPassword.getText().toString().trim().replaceAll(" ", ""), rp.getTime()));
		aParams.put("sysInfo", clientInfo);

		DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr + "Session=" + Global.sessionId + "&Time=" + rp.getTime()
				+ "&Hash=" + rp.getHash(), aParams, "utf-8", 15 * 1000, null, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

			public void onError(int dwError, Exception excep) {
				Log.e("LoginAuth", String.valueOf(excep.getMessage()));
				Global.showMsgDlg(LoginActivity.this, "网络通讯失败!");
				CheckError.handleExceptionError(LoginActivity.this,dwError, excep);
				dismissLoading();
			}

			public void onDone(String result) {
				try {


					Gson gson = new Gson();
					jsAuthResult = gson.fromJson(result,
							JSAuthResult.class);
					
					// Result 0 means success; any other code falls through to the checkMobile
					// path.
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
						Global.userLoginInfo.setiCityID(jsAuthResult.getiCityID());
						Global.userLoginInfo.setiDistrictID(jsAuthResult.getiDistrictID());
						Global.userLoginInfo.setiProvinceID(jsAuthResult.getiProvinceID());
						Global.userLoginInfo.setiClassID(jsAuthResult.getiClassID());
						Global.userLoginInfo.setPassword(pwd);
						Global.userLoginInfo.setAuto(auto);
						Global.userLoginInfo.setUserLoginName(loginName);

						Global.studentDataList = jsAuthResult.getStudentList();
						// parseInt throws on a non-numeric user id, which the catch reports as a
						// credential failure.
						Global.iChildID = Integer.parseInt(jsAuthResult.getiUserID());
						Global.menuDataList = jsAuthResult.getMenuList();
						MsgServiceDAO.setParams("iCityID", String.valueOf(jsAuthResult.getiCityID()));
						MsgServiceDAO.setParams("iDistrictID", String.valueOf(jsAuthResult.getiDistrictID()));
						MsgServiceDAO.setParams("iProvinceID", String.valueOf(jsAuthResult.getiProvinceID()));

						// Persisting happens only after every userLoginInfo field, including
						// password, auto flag and login name, is set.
						SystemDAO.bindingUser(LoginActivity.this);
						Global.status = Global.ClientStatus.csOnline;
						Global.userLogin = 1;

						isTipsLogin();
					} else {
						//登陆错误
						checkMobile(loginName);
						// The HUD is hidden here because checkMobile neither shows nor hides it.
						dismissLoading();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Global.showMsgDlg(LoginActivity.this, "用户名密码验证失败，请重新输入！");
					dismissLoading();
				}
			}
		});
	}

	/**
	 * Returns early while a HUD is visible, so a later label is ignored; otherwise builds a
	 * non-cancellable spinner that dims the background by half.
	 */
	public void showLoading(String msg) {
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		dialog = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(msg)
				.setCancellable(false)
				.setAnimationSpeed(2)
				.setDimAmount(0.5f)
				.show();

	}

	/**
	 * Does nothing when no HUD exists or it is already hidden, so overlapping callback paths can
	 * each call it.
	 */
	public void dismissLoading() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
