/*
 * Displays one education entry: its id, title and read mark arrive as intent extras, the title
 * goes in the header, and the body is fetched from the server and rendered in a WebView. getValue
 * reads the extras and calls getInfo. getInfo posts a mark-read request only for unread entries
 * and always requests the detail. The two requests are independent and may finish in either order;
 * a mark-read failure only shows a toast and does not block the content.
 */
package com.evnevo.parent;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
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

public class EduDetailActivity extends MyBaseActivity {

	Button buttonBack;

	TextView textViewName;

	WebView webViewNews;
	
	JSStandardResult jsStandardResult;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edu_detail);

		buttonBack = (Button) findViewById(R.id.button1);
		textViewName = (TextView) findViewById(R.id.textView1);

		webViewNews = (WebView) findViewById(R.id.webViewNews);

		// 覆写shouldOverrideUrlLoading实现内部显示并且跳转
		webViewNews.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// 如果url中不带协议，则添加http
				if (!url.contains("://") && url.length() > 0) {
					url = "http://" + url;
				}

				view.loadUrl(url);
				// Returning true after loading keeps each followed link inside this WebView
				// instead of handing it to another app.
				return true;
			}

		});

		webViewNews.getSettings().setJavaScriptEnabled(true);
		webViewNews.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		
		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//接收参数ID
		getValue();
		
	}

	// 接收编号ID
	// 提交阅读状态
	private void getValue() {
		try {
			// 获取ID
			int id = getIntent().getExtras().getInt("id");
			String hint = getIntent().getExtras().getString("name");
			// Titles longer than 12 characters are cut to the first 12 plus "...", so a
			// 15-character title shows 12 characters and the ellipsis; 12 or fewer are shown
			// whole.
			if (hint.length()>12) {
				hint = hint.substring(0, 12) + "...";
			}
			textViewName.setText(hint);
			// 请求详情数据
			getInfo(getIntent().getExtras().getInt("mark"), id);

		} catch (Exception e) {
			// Missing extras or a missing title end here; nothing is requested and the screen
			// stays blank.
			e.printStackTrace();
		}
	}

	// 未读时标记已读，并获取详情数据
	private void getInfo(int mark, int Id) {

		// 更改阅读状态
		if (mark != 1) {

			// Any mark other than 1 triggers the mark-read post, including an absent extra, which
			// getInt reads as 0.
			RequestParams rp = new RequestParams();
			Map<String, String> paramsIn = new HashMap<String, String>();
			paramsIn.put("action", "educationMark");
			// 提交编号
			paramsIn.put("iParentingID", String.valueOf(Id));

			// Session, Time and Hash travel in the query string, while the action and id go in the
			// form body.
			String url = Global.serverAddr + "Session=" + Global.sessionId
					+ "&Time=" + rp.getTime() + "&Hash=" + rp.getHash();

			DcnHttpConnection.AsyncHttpPostStr(url, paramsIn, "utf-8", 15000,
					null, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

						@Override
						public void onError(int eCode, Exception e) {
							// 请在此做出错处理
							Log.e("GetNewInfoDetail", String.valueOf(e.getMessage()));
							Global.showMsgDlg(EduDetailActivity.this, "网络通讯失败!");
							CheckError.handleExceptionError(EduDetailActivity.this, eCode, e);
						}

						@Override
						public void onDone(String s) {
							// 请在此处理返回的字符串
							Gson gson = new Gson();
							JSStandardResult jsStandardResult = gson.fromJson(
									s, JSStandardResult.class);
							// Only failures are reported; success is silent because the list
							// screen has already shown the row as read.
							if (jsStandardResult.getResult() != 0) {
								Toast.makeText(
										EduDetailActivity.this,
										"标志已读状态失败，" + jsStandardResult.getMsg(),
										Toast.LENGTH_LONG).show();
								CheckError.handleSvrErrorCode(EduDetailActivity.this, jsStandardResult.getResult(), jsStandardResult.getMsg());
							}
						}

					});
		}

		// A fresh RequestParams gives this GET its own Time and Hash, separate from the mark-read
		// post.
		RequestParams rp = new RequestParams();
		String url = Global.serverAddr
				+ "action=educationDetail"
				+ "&Session=" + Global.sessionId
				+ "&Time="
				+ rp.getTime()
				+ "&Hash="
				+ rp.getHash()
				+ "&iParentingID=" + Id;

		DcnHttpConnection.AsyncHttpGetStr(url, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

			@Override
			public void onError(int eCode, Exception e) {
				// 请在此做出错处理
				Log.e("GetNewInfoDetail", String.valueOf(e.getMessage()));
				Global.showMsgDlg(EduDetailActivity.this, "网络通讯失败!");
				CheckError.handleExceptionError(EduDetailActivity.this, eCode, e);
			}

			@Override
			public void onDone(String s) {
				// 请在此处理返回的字符串
				Gson gson = new Gson();
				JSStandardResult jsStandardResult = gson.fromJson(s, JSStandardResult.class);
				if (jsStandardResult.getResult() == 0) {
					try {
						webViewNews.getSettings().setDefaultTextEncodingName("UTF-8");
						//设置图片宽度
						String head = "<style>img{width:auto;max-width:100%;height:auto;}</style>";
						// cContent holds Base64 text; it is decoded to bytes and then read as
						// UTF-8 HTML.
						byte[] data = Base64.decode(jsStandardResult.getcContent(),Base64.DEFAULT);
						String text = new String( data, "UTF-8");
						// The style block is prepended so images scale down to the view's width; a
						// picture wider than the screen shrinks to fit and keeps its aspect ratio.
						String content = head + text;
						webViewNews.loadDataWithBaseURL("", content, "text/html","UTF-8",null);
					} catch (UnsupportedEncodingException e) {
						// UTF-8 support is required on every Java platform, so this branch is not
						// expected to run for that charset.
						e.printStackTrace();
						Global.showMsgDlg(EduDetailActivity.this, "数据解码失败!");
					}
				} else {
					// A non-zero result shows the server's message, and the code is handed to
					// CheckError as well.
					Global.showMsgDlg(EduDetailActivity.this, jsStandardResult.getMsg());
					CheckError.handleSvrErrorCode(EduDetailActivity.this, jsStandardResult.getResult(), jsStandardResult.getMsg());
				}
			}
		});
	}

}
