/*
 * Opens the ad link passed in the "webUrl" extra in the inherited web page, titled as a detail
 * page.
 */
package com.evnevo.parent;

/**
 * 广告详情：在WebView中打开广告的链接(extra "webUrl")。
 */
public class ADActivity extends WebActivity {

	@Override
	protected String getPageTitle() {
		return "详情";
	}

	@Override
	protected String getPageUrl() {
		return getIntent().getStringExtra("webUrl");
	}
}
