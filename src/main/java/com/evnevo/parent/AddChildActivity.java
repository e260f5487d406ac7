/*
 * Collects a child's name and pickup card number and posts them, with the parent's mobile number,
 * to the server's CheckUser action. On success it opens RegParentActivity with the mobile number
 * and the returned child id. onCreate wires the views and the button. checkChild validates the
 * input, shows a wait dialog, signs the request URL with a RequestParams time and hash, and posts
 * asynchronously. The callbacks then either report an error or move on and close this screen.
 */
package com.evnevo.parent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSRegChildResult;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AddChildActivity extends MyBaseActivity {

	private EditText editTextChildName;
	private EditText editTextCard;
	private Button btnNext;
	private TextView textViewAgree;
	private InputMethodManager imm;
	private String mobile = "";
	private Calendar today = Calendar.getInstance();
	private Dialog dialog;
	AlertDialog waitDialog;
	private JSRegChildResult jsRegChildResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_child);
		Intent intentGet = getIntent();
		// getStringExtra gives null when the extra is missing, and that value is passed unchanged
		// into the request and the next intent.
		mobile = intentGet.getStringExtra("mobile");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		editTextChildName = (EditText) findViewById(R.id.editTextChildName);
		editTextCard = (EditText) findViewById(R.id.editTextCardCode);
		btnNext = (Button) findViewById(R.id.buttonNext);
		textViewAgree = (TextView) findViewById(R.id.textViewAgree);
		textViewAgree
				.setText(Html
						.fromHtml("通过注册，即表示我可以接受示例乐园的"
								+ "<a href=\""
								+ Global.mediaAddr
								+ "ci/Agreement.html\">服务条款和隐私政策</a> "));
		// Without this movement method the agreement anchor is only drawn and tapping it does
		// nothing.
		textViewAgree.setMovementMethod(LinkMovementMethod.getInstance());
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkChild();
			}
		});
	}

	private void checkChild() {
		String cChildCAName = editTextChildName.getText().toString();
		String cCardCode = editTextCard.getText().toString();
		// A whitespace-only entry counts as empty, but the values that are sent are not trimmed.
		// The name is checked first, so only one field error shows at a time.
		if (cChildCAName == null || cChildCAName.trim().equals("")) {
			editTextChildName.setError(Html
					.fromHtml("<font color='black'>请输入幼儿姓名！</font>"));
			editTextChildName.requestFocus();
			imm.showSoftInput(editTextChildName, 0);
			return;
		} else if (cCardCode == null || cCardCode.trim().equals("")) {
			editTextCard.setError(Html.fromHtml("<font color='black'>请输入接送卡号！</font>"));
			editTextCard.requestFocus();
			imm.showSoftInput(editTextCard, 0);
			return;
		}
		// Dismissed on the server-error branch, before navigating, on an unreadable response and in onError.
		waitDialog = Global.showWaitDlg(AddChildActivity.this, "正在提交，请耐心等待");
		Map<String, String> params = new HashMap<String, String>();
		params.put("cUserChiName", cChildCAName);
		params.put("cCardCode", cCardCode);
		params.put("cPMobileNo", mobile);
		// The no-argument RequestParams reads session, key and time offset from DcnGlobalVar, so
		// those must be set before this runs. The URL's Session comes from Global.sessionId, while
		// the hash uses DcnGlobalVar's session.
		RequestParams request = new RequestParams();
		DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr + "action=CheckUser&Session="
						+ Global.sessionId + "&Time=" + request.getTime()
						+ "&Hash=" + request.getHash(), params,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onDone(String response) {
						try {
							jsRegChildResult = new Gson().fromJson(response,
									JSRegChildResult.class);
							// A non-zero result is a server-side failure: its message is shown and
							// its code is handed to CheckError.
							if (jsRegChildResult.getResult() != 0) {
								waitDialog.dismiss();
								Global.showMsgDlg(AddChildActivity.this, jsRegChildResult.getMsg());
								CheckError.handleSvrErrorCode(AddChildActivity.this, jsRegChildResult.getResult(),
										jsRegChildResult.getMsg());
								return;
							}
							waitDialog.dismiss();
							Intent intent = new Intent(AddChildActivity.this,
									RegParentActivity.class);
							intent.putExtra("mobile", mobile);
							// The child id comes from the first row. An empty or missing rows list
							// throws here and ends in the catch's retry message.
							intent.putExtra(
									"childId",
									String.valueOf(jsRegChildResult.getRows()
											.get(0).getiUserID()));
							startActivity(intent);
							// Finishing removes this form, so Back from the next screen does not
							// return to it.
							finish();
						} catch (Exception e) {
							e.printStackTrace();
							waitDialog.dismiss();
							Global.showMsgDlg(AddChildActivity.this, "服务器解释失败，请重试！");
						}
					}

					@Override
					public void onError(int errorNo, Exception e) {
						// Transport failures go to CheckError with the error number before the
						// wait dialog closes.
						CheckError.handleExceptionError(AddChildActivity.this, errorNo, e);
						waitDialog.dismiss();

					}
				});
	}

}
