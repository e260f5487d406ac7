/*
 * Lets a parent submit a feedback question: the form checks that name and question text are
 * filled, then posts them with mobile, email and the chosen category index to the server. A wait
 * dialog is shown before the async post and closed in every callback path. A zero result ends the
 * activity with result code 100; any other result, a network error or a parse failure leaves the
 * form open with a message.
 */
package com.evnevo.parent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSResult;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.HashMap;
import java.util.Map;

public class AddQueActivity extends MyBaseActivity {
	private Spinner spinnerType;
	private Button buttonOK, buttonBack;
	private InputMethodManager imm;
	private EditText editTextName, editTextReason,editTextMobile,editTextEmail;
	/**
	 * Holds the last parsed server reply and is overwritten on each response.
	 */
	private JSResult jsResult;
	private AlertDialog waitDialog;

	/**
	 * Category labels in spinner order; the index of the chosen label, not its text, is what the
	 * server receives as iType.
	 */
	private static final String[] mType = { "功能使用咨询", "使用遇到问题", "系统错误反馈",
			"操作需要改进", "期望有的功能" };
	private ArrayAdapter<String> typeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_que);
		spinnerType = (Spinner) findViewById(R.id.spinner2);
		buttonOK = (Button) findViewById(R.id.buttonOK);
		buttonBack = (Button) findViewById(R.id.buttonInfo);
		editTextName = (EditText) findViewById(R.id.editText1);
		editTextMobile = (EditText) findViewById(R.id.editText3);
		editTextEmail = (EditText) findViewById(R.id.editText4);
		editTextReason = (EditText) findViewById(R.id.editText2);
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 第一步:声明ArrayAdapter,并为其绑定数据源
		typeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mType);
		// 第二步:为适配器设置下拉样式
		typeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 第三步：为Spinner绑定前面定义好的适配器
		spinnerType.setAdapter(typeAdapter);
		buttonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendData();
			}
		});
		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Validates, then fires one async POST and returns at once, so the outcome is handled only in
	 * the callbacks below. Name is checked before question, so with both empty only the name field
	 * gets the error and the focus; mobile and email are not checked and may be sent empty.
	 */
	private void sendData() {
		String name = editTextName.getText().toString();
		String question = editTextReason.getText().toString();
		if ((name == null) || (name.trim().equals(""))) {
			editTextName.setError(Html
					.fromHtml("<font color='black'>请输入姓名！</font>"));
			editTextName.requestFocus();
			// Besides moving focus, the soft keyboard is opened on the field so the user can type
			// at once.
			imm.showSoftInput(editTextName, 0);

			return;
		}
		if ((question == null) || (question.trim().equals(""))) {
			editTextReason.setError(Html
					.fromHtml("<font color='black'>请输入反馈问题！</font>"));
			editTextReason.requestFocus();
			imm.showSoftInput(editTextReason, 0);

			return;
		}
		// Shown only after validation passes, so an early return above never leaves a wait dialog
		// open.
		waitDialog = Global.showWaitDlg(this, "正在提交，请耐心等待");
		// RequestParams supplies the Time and Hash values that go into the URL with the session
		// id, while the form fields travel in the POST body.
		RequestParams params = new RequestParams();
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("action", "userQuestion");
		// Name and question text are only trimmed. For mobile and email, replaceAll also removes
		// every inner plain space. Tabs and newlines are kept.
		postParams.put("cContact", editTextName.getText().toString().trim());
		postParams.put("cMobile", editTextMobile.getText().toString().trim()
				.replaceAll(" ", ""));
		postParams.put("cEmail", editTextEmail.getText().toString().trim()
				.replaceAll(" ", ""));
		postParams.put("cQuestion", editTextReason.getText().toString().trim());
		// Spinner index as text, for example picking the third category sends "2".
		postParams.put("iType",
				Integer.toString(spinnerType.getSelectedItemPosition()));
		DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr + "Session="
				+ Global.sessionId + "&Time=" + params.getTime() + "&Hash="
				+ params.getHash(), postParams, "utf-8",
				15000, null,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int id, Exception ex) {
						// On a network failure the form keeps its text, so the user can press OK
						// again once the dialog is gone.
						Log.e("LoginAuth", String.valueOf(ex.getMessage()));
						Global.showMsgDlg(AddQueActivity.this, "网络通讯失败!");
						CheckError.handleExceptionError(AddQueActivity.this,
								id, ex);
						waitDialog.dismiss();
					}

					@Override
					public void onDone(String response) {
						try {
							Gson gson = new Gson();
							// Gson yields null for an empty response, so getResult then throws and
							// the catch below reports it as a parse failure.
							jsResult = gson.fromJson(response, JSResult.class);
							if (jsResult.getResult() == 0) {
								Toast.makeText(AddQueActivity.this.getApplicationContext(), "问题反馈成功！", Toast.LENGTH_LONG).show();
								waitDialog.dismiss();
								Intent intent = new Intent(AddQueActivity.this, AttenActivity.class);
								// Result code 100 and an intent naming AttenActivity go back to
								// whichever activity started this one for a result.
								AddQueActivity.this.setResult(100, intent);
								AddQueActivity.this.finish();
							} else {
								Global.showMsgDlg(AddQueActivity.this,
										jsResult.getMsg());
								// For codes -107 and -102 this also starts a new login; other
								// nonzero codes only show the server's message.
								CheckError.handleSvrErrorCode(
										AddQueActivity.this,
										jsResult.getResult(),
										jsResult.getMsg());
								waitDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Global.showMsgDlg(AddQueActivity.this,
									"服务器解释失败，请重试！");
							waitDialog.dismiss();
						}
					}
				});

	}
}
