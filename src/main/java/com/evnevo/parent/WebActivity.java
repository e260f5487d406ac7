/*
 * Shows a page in a WebView under a title bar with a back button. onCreate reads the page once
 * from getPageTitle and getPageUrl, so a subclass changes the page by overriding those two.
 * JavaScript is enabled, and setting a plain WebViewClient makes links open inside the view. The
 * system back key first walks back through the WebView history and closes the screen only when
 * there is no history left.
 */
package com.evnevo.parent;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.evnevo.parent.common.MyBaseActivity;

/**
 * 使用帮助：在WebView中打开服务器上的帮助页面。ADActivity换用自己的标题和地址。
 */
public class WebActivity extends MyBaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_page);

		((TextView) findViewById(R.id.webTitle)).setText(getPageTitle());
		Button buttonBack = (Button) findViewById(R.id.webBtnBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.webPage);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getPageUrl());
	}

	protected String getPageTitle() {
		return "使用帮助";
	}

	protected String getPageUrl() {
		return Global.webAddr + "ci/Help.html";
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
