/*
 * Collects the old password, the new password and its confirmation, checks them on the device,
 * then posts an editPwd request and reports the outcome. onCreate wires the confirm button to
 * editPwd and the back button to finish. editPwd stops at the first failing check and flags that
 * field. When every check passes, it sends both passwords through DCNEH.getAESEncryptStr, keyed
 * with the same request time that goes into the URL. On server success the activity returns
 * RESULT_OK with a "type" extra of 6 to its caller and closes.
 */
package com.evnevo.parent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSResult;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import pritevel.DCNEH.DCNEH;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 修改密码
 */

public class EditPwdActivity extends MyBaseActivity {

	private Button buttonBack;

	private EditText editTextOld;

	private EditText editTextNew;

	private EditText editTextConfirm;

	private Button buttonOK;

	/**
	 * Used to pop up the soft keyboard on whichever field a failed check has just focused.
	 */
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_pwd);

		editTextOld = (EditText) findViewById(R.id.editTextOldPwd);
		editTextNew = (EditText) findViewById(R.id.editTextNewPwd);
		editTextConfirm = (EditText) findViewById(R.id.editTextConfirmPwd);
		buttonOK = (Button) findViewById(R.id.buttonRight);
		buttonBack = (Button) findViewById(R.id.buttonBack);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		buttonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				editPwd();
			}
		});

		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	private void editPwd() {
		// Trimming and then removing every space also strips inner spaces, so "ab c" is checked
		// and sent as "abc".
		String oldPwd = editTextOld.getText().toString().trim()
				.replace(" ", "");
		String newPwd = editTextNew.getText().toString().trim()
				.replace(" ", "");
		String confirmPwd = editTextConfirm.getText().toString().trim()
				.replace(" ", "");

		// Checks run in the order old, new, confirm, then match, and only the first failure is
		// shown; an empty old field hides a mismatch between the two new ones.
		if (oldPwd == null || oldPwd.equals("")) {
			editTextOld.setError(Html
					.fromHtml("<font color='black'>请输入旧密码！</font>"));
			editTextOld.requestFocus();
			imm.showSoftInput(editTextOld, 0);
			return;
		}

		if (newPwd == null || newPwd.equals("")) {
			editTextNew.setError(Html
					.fromHtml("<font color='black'>请输入新密码！</font>"));
			editTextNew.requestFocus();
			imm.showSoftInput(editTextNew, 0);
			return;
		}

		if (confirmPwd == null || confirmPwd.equals("")) {
			editTextConfirm.setError(Html
					.fromHtml("<font color='black'>请输入确认密码！</font>"));
			editTextConfirm.requestFocus();
			imm.showSoftInput(editTextConfirm, 0);
			return;
		}

		// Both values have already passed the emptiness checks, so this only catches differing
		// non-empty inputs, and the error is put on the confirmation field.
		if (!newPwd.equals(confirmPwd)) {
			editTextConfirm
					.setError(Html
							.fromHtml("<font color='black'>您两次输入的新密码不一致，请确认！</font>"));
			editTextConfirm.requestFocus();
			imm.showSoftInput(editTextConfirm, 0);
			return;
		}

		// 上传数据
		RequestParams rp = new RequestParams();
		Map<String, String> paramsIn = new HashMap<String, String>();
		paramsIn.put("action", "editPwd");
		// 旧密码
		paramsIn.put("cOldPassword", DCNEH.getAESEncryptStr(oldPwd, rp.getTime()));
		// 新密码
		paramsIn.put("cPassword", DCNEH.getAESEncryptStr(newPwd, rp.getTime()));
		paramsIn.put("Type", "2");

		// rp supplies both Time and Hash, and the same rp.getTime() value keys the two encrypted
		// passwords above, so all of them must come from this one RequestParams.
		String url = Global.serverAddr + "Session=" + Global.sessionId + "&Time="
				+ rp.getTime() + "&Hash=" + rp.getHash();
		
		// Posts the form fields as UTF-8 with a timeout value of 15000 ms; the reply arrives in
		// one of the two callbacks below.
		DcnHttpConnection.AsyncHttpPostStr(url, paramsIn, "utf-8", 15000, null,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int eCode, Exception e) {
						// 请在此做出错处理
						Log.e("LoginAuth", "onError " + eCode, e);
						Toast.makeText(getApplicationContext(), "网络不给力",
								Toast.LENGTH_LONG).show();
						CheckError.handleExceptionError(EditPwdActivity.this, eCode, e);
					}

					@Override
					public void onDone(String s) {
						// 请在此处理返回的字符串
						try {
							Gson gson = new Gson();
							JSResult jsResult = gson.fromJson(s,
									JSResult.class);
							// A result of 0 means success; any other code shows the server's
							// message in a dialog and leaves the screen open so the user can
							// retry.
							if (jsResult.getResult() == 0) {
								Toast.makeText(getApplicationContext(),
										"密码修改成功,请重新登录！",
										Toast.LENGTH_LONG).show();
								// 返回修改密码成功提示
								Intent intent = new Intent();
								// The caller reads type 6 from this result intent together with
								// RESULT_OK.
								intent.putExtra("type", 6);
								EditPwdActivity.this.setResult(RESULT_OK, intent);
								finish();
							} else {
								Global.showMsgDlg(EditPwdActivity.this, jsResult.getMsg());
							}
						} catch (Exception e) {
							// A reply Gson cannot parse, or one that parses to null such as an
							// empty body, lands here and shows the same toast as a transport
							// error.
							e.printStackTrace();
							Toast.makeText(getApplicationContext(),
									"网络不给力", Toast.LENGTH_LONG)
									.show();
						}
					}

		});
	}
}
