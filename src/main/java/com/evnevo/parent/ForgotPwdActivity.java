/*
 * Resets a forgotten password by mobile number: the user requests a verification code, then
 * submits the mobile number, the new password and the code. getCode and reg each validate their
 * fields in order, stopping at the first failure with a message and focus on that field. Both then
 * post through PostDataHelper to the same user-register endpoint, with actions SendCode and Repaw.
 * A successful code send starts a 60-second countdown, driven by mHandler and mRunnable, that
 * keeps the code button disabled; onDestroy removes the pending tick. A successful reset shows a
 * toast and closes the screen.
 */
package com.evnevo.parent;

import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnevo.parent.common.CommFunc;
import com.evnevo.parent.common.CommValidate;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.common.PostDataHelper;

public class ForgotPwdActivity extends MyBaseActivity {

	private EditText mEdtMobile, mEdtPassword, mEdtPasswordRepeat, mEdtCode;
	private TextView mTxtHtml;
	private Button mBtnCode, mBtnReg;
	/**
	 * Seconds left before the code button is re-enabled; disabledGetCode sets it and mRunnable
	 * counts it down.
	 */
	private int mSecond;
	private boolean mIsRecharge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pwd);

		init();
	}

	@Override
	protected void onDestroy() {
		// Removing the pending callback stops further countdown ticks from touching the button
		// after the activity is gone.
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

	private void init() {

		mEdtMobile = (EditText) findViewById(R.id.edtMobile);
		mEdtPassword = (EditText) findViewById(R.id.edtPassword);
		mEdtPasswordRepeat = (EditText) findViewById(R.id.edtPasswordRepeat);
		mEdtCode = (EditText) findViewById(R.id.edtCode);
		mBtnCode = (Button) findViewById(R.id.btnCode);
		mBtnReg = (Button) findViewById(R.id.btnReg);
		mTxtHtml = (TextView) findViewById(R.id.txtHtml);
		mTxtHtml.setMovementMethod(LinkMovementMethod.getInstance());

		mIsRecharge = getIntent().getBooleanExtra("IsRecharge", false);

		mBtnCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCode();

			}
		});

		mBtnReg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reg();

			}
		});

	}

	final Handler mHandler = new Handler();
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// Each run shows the current count, decrements it and reposts itself one second later.
			// Starting at 60, the button reads 60 down to 1. The run after the count reaches 0
			// restores the label and re-enables the button, about 60 seconds after the start.
			if (mSecond > 0) {
				mBtnCode.setText(mSecond + "秒后可重发");

				mSecond--;
				mHandler.postDelayed(this, 1000);
			} else {
				mBtnCode.setText("获取验证码");
				mBtnCode.setEnabled(true);
			}
		}
	};

	private void disabledGetCode() {
		mBtnCode.setEnabled(false);

		mSecond = 60;
		// A zero delay shows "60" at once instead of after a first one-second wait.
		mHandler.postDelayed(mRunnable, 0);
	}

	private void getCode() {

		String mobile = mEdtMobile.getText().toString().trim();

		// The mobile check runs here and again in reg, because requesting the code and resetting
		// the password are separate submissions.
		if (!CommFunc.isNotEmptyString(mobile)) {
			showMsg("请输入手机号");
			mEdtMobile.requestFocus();
			return;
		} else {

			if (!CommValidate.isMobile(mobile)) {
				showMsg("手机号码格式不正确");
				mEdtMobile.requestFocus();
				return;
			}
		}

		PostDataHelper help = new PostDataHelper(this);
		help.setUrl("CI/Ajax/DcCdUserRegister.ashx?");
		help.addParam("action", "SendCode");
		help.addParam("cMobileNO", mobile);
		help.postWithDialog(new PostDataHelper.OnPostDataSuccessEvent() {
			@Override
			public void OnDone(int ResultCode, String Message, String Results) {
				// The countdown starts only when the success dialog's OnDone callback fires, so
				// the button stays enabled until then.
				if (ResultCode == 0) {
					// 倒计时60秒
					showMsgDlg("发送验证码成功！", new CommFunc.OnMsgDlgEvenet() {

						@Override
						public void OnDone() {
							disabledGetCode();
						}
					});

				} else {

					showMsgDlg(Message);
				}
			}
		});

	}

	private void reg() {

		String mobile = mEdtMobile.getText().toString().trim();
		// Only leading and trailing whitespace is trimmed; inner spaces stay part of the password.
		String password = mEdtPassword.getText().toString().trim();
		String passwordRepeat = mEdtPasswordRepeat.getText().toString().trim();
		String code = mEdtCode.getText().toString().trim();

		if (!CommFunc.isNotEmptyString(mobile)) {
			showMsg("请输入手机号");
			mEdtMobile.requestFocus();
			return;
		} else {

			if (!CommValidate.isMobile(mobile)) {
				showMsg("手机号码格式不正确");
				mEdtMobile.requestFocus();
				return;
			}
		}
		if (!CommFunc.isNotEmptyString(password)) {
			showMsg("请输入密码");
			mEdtPassword.requestFocus();
			return;
		} else {
			// Length and content rules come from CommValidate.checkPassword; the message shown
			// describes 6 to 30 characters mixing digits and letters.
			if (!CommValidate.checkPassword(password)) {
				showMsg("请输入6到30个字符的数字与字母组合的密码");
				mEdtPassword.requestFocus();
				return;
			}
		}

		if (!CommFunc.isNotEmptyString(passwordRepeat)) {
			showMsg("请再次输入您的密码");
			mEdtPasswordRepeat.requestFocus();
			return;
		} else {

			if (!passwordRepeat.equals(password)) {
				showMsg("两次输入的密码不一致");
				mEdtPasswordRepeat.requestFocus();
				return;
			}
		}
		// The code is checked only for presence; whether it is correct is decided by the server.
		if (!CommFunc.isNotEmptyString(code)) {
			showMsg("请输入验证码");
			mEdtCode.requestFocus();
			return;
		}

		PostDataHelper help = new PostDataHelper(this);
		help.setUrl("CI/Ajax/DcCdUserRegister.ashx?");
		help.addParam("action", "Repaw");
		help.addParam("cMobileNO", mobile);
		help.addParam("cNPwd", password);
		help.addParam("cCode", code);
		// A ResultCode of 0 means the reset went through; anything else shows the server message
		// and keeps the form filled so the user can correct it and retry.
		help.postWithDialog(new PostDataHelper.OnPostDataSuccessEvent() {
			@Override
			public void OnDone(int ResultCode, String Message, String Results) {
				if (ResultCode == 0) {
					Toast.makeText(ForgotPwdActivity.this, "修改密码成功，请登录",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {

					showMsgDlg(Message);
				}
			}
		});
	}
}
