/*
 * Shows one notice: the title, issuer and date come from the list screen's intent extras, and the
 * HTML body is fetched from the server into a WebView. getValue reads the extras and calls
 * getInfo. If the incoming mark is not 1, getInfo first POSTs a "messagemark" request and then, in
 * every case, GETs "messagedetail". The two requests don't wait on each other. The body arrives
 * Base64-encoded in cContent and is decoded as UTF-8 before it is loaded.
 */
package com.evnevo.parent;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSStandardResult;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class InfoDetailActivity extends MyBaseActivity {

	JSStandardResult jsStandardResult;
	TextView textViewName;
	TextView textViewIssuer;
	TextView textViewDate;
	WebView webViewNews;
	AlertDialog waitDialog;
	Button buttonBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_detail);
		buttonBack = (Button) this.findViewById(R.id.button1);
		textViewName = (TextView) findViewById(R.id.tvTitle);
		textViewIssuer = (TextView) findViewById(R.id.tvIssuer);
		textViewDate = (TextView) findViewById(R.id.tvDate);
		webViewNews = (WebView) findViewById(R.id.webViewNews);
		webViewNews.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String urlNewString) {
				if (!urlNewString.contains("://") && urlNewString.length() > 0) {
					urlNewString = "http://" + urlNewString;
				}

				view.loadUrl(urlNewString);
				return true;
			}
		});

		WebSettings webSettings = webViewNews.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getValue();
	}

	private void getValue() {
		try {
			// A missing extras bundle or name throws here and is caught below, so no title is set
			// and no request is sent; a missing int extra reads as 0.
			int id = this.getIntent().getExtras().getInt("id");
			String name = this.getIntent().getExtras().getString("name");
			String date = this.getIntent().getExtras().getString("date");
			String issuer = this.getIntent().getExtras().getString("issuer");
			// Titles over 12 characters are cut, e.g. a 15-character title shows its first 12
			// followed by "...".
			if (name.length() > 12)
				name = name.substring(0, 12) + "...";
			textViewName.setText(name);
			textViewDate.setText(date);
			textViewIssuer.setText(issuer);
			// An absent mark reads as 0, which counts as unread and triggers the mark request.
			int mark = this.getIntent().getExtras().getInt("mark");
			getInfo(mark, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getInfo(int mark, final int infoId) {
		if (mark != 1) {
			RequestParams params = new RequestParams();
			// Session, Time and Hash go in the query string, while action and iNoticeID go in the
			// POST form body.
			String url2 = Global.serverAddr + "Session=" + Global.sessionId
					+ "&Time=" + params.getTime() + "&Hash=" + params.getHash();
			Map<String, String> param = new HashMap<String, String>();
			param.put("action", "messagemark");
			param.put("iNoticeID", String.valueOf(infoId));

			DcnHttpConnection.AsyncHttpPostStr(url2, param, "utf-8", 15000,
					null, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
						@Override
						public void onError(int httpresult, Exception e) {
							Log.e("GetNewInfoDetail", String.valueOf(e.getMessage()));
							Global.showMsgDlg(InfoDetailActivity.this, "网络通讯失败!");
							CheckError.handleExceptionError(
									InfoDetailActivity.this, httpresult, e);
						}

						@Override
						public void onDone(String json) {
							try {
								Gson gson = new Gson();
								JSStandardResult markResult = gson.fromJson(json,
										JSStandardResult.class);

								// A mark failure is only reported; it doesn't stop the detail load
								// below.
								if (markResult.getResult() != 0) {
									Toast.makeText(InfoDetailActivity.this,
											"标志已读状态失败，" + markResult.getMsg(),
											Toast.LENGTH_LONG).show();
									CheckError.handleSvrErrorCode(
											InfoDetailActivity.this,
											markResult.getResult(),
											markResult.getMsg());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}

		// Sent straight after the mark request, without waiting for its reply.
		waitDialog = Global.showWaitDlg(InfoDetailActivity.this, "加载中");
		RequestParams params = new RequestParams();

		String url = Global.serverAddr + "action=messagedetail&Session="
				+ Global.sessionId + "&Time=" + params.getTime() + "&Hash="
				+ params.getHash() + "&iNoticeID=" + infoId;
		DcnHttpConnection.AsyncHttpGetStr(url,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int httpresult, Exception e) {
						waitDialog.dismiss();
						Log.e("GetNewInfoDetail", String.valueOf(e.getMessage()));
						Toast.makeText(getApplicationContext(), "网络不给力",
								Toast.LENGTH_LONG).show();
						CheckError.handleExceptionError(
								InfoDetailActivity.this, httpresult, e);
					}

					@Override
					public void onDone(String result) {
						try {
							Gson gson = new Gson();
							JSStandardResult detailResult = gson.fromJson(result,
									JSStandardResult.class);

							if (detailResult.getResult() == 0) {
								String string64 = detailResult
										.getcContent();
								try {
									webViewNews.getSettings()
											.setDefaultTextEncodingName("UTF-8");
									// Malformed Base64 throws IllegalArgumentException, which the
									// outer catch handles with the network toast.
									byte[] bData = Base64.decode(string64,
											Base64.DEFAULT);
									String str = new String(bData, "UTF-8");
									// The decoded string is loaded as HTML with an empty base URL.
									webViewNews.loadDataWithBaseURL("", str,
											"text/html", "UTF-8", null);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
									Global.showMsgDlg(InfoDetailActivity.this,
											"数据解码失败!");
								}
							} else {
								Global.showMsgDlg(InfoDetailActivity.this,
										detailResult.getMsg());
								CheckError.handleSvrErrorCode(
										InfoDetailActivity.this,
										detailResult.getResult(),
										detailResult.getMsg());
							}
							// Dismissed after both the success and the server-error branch.
							waitDialog.dismiss();
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "网络不给力",
									Toast.LENGTH_LONG).show();
							waitDialog.dismiss();
							e.printStackTrace();
						}
					}
				});
	}

}
