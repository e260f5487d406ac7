/*
 * Shows a two-page health screen: a pull-to-refresh list of education articles fetched from the
 * server, and a WebView that loads the health center page. A radio group and the ViewPager each
 * drive the other, so tapping a radio button and swiping always land on the same page. The article
 * list is paged ten rows at a time. iInfoPage records the next page to fetch, and educationList is
 * shared by the adapter and the click handler. MyWebViewClient records whether the last page load
 * failed, and back() reads that flag to decide how to go back.
 */
package com.evnevo.parent.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.CheckError;
import com.evnevo.parent.EduDetailActivity;
import com.evnevo.parent.Global;
import com.evnevo.parent.R;
import com.evnevo.parent.adapter.EducationAdapter;
import com.evnevo.parent.common.MyBaseFragment;
import com.evnevo.parent.model.JSEducationResult;
import com.evnevo.parent.model.WebAppList;
import com.evnevo.parent.third.ThirdClass;
import com.evnevo.parent.third.ThirdResult;
import com.evnevo.parent.util.DateUtils;
import com.evnevo.parent.util.ProgressWebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HealthFragment extends MyBaseFragment {

	public ProgressWebView webView;

	/**
	 * Holds the two pages in order: index 0 is the education list and index 1 is the web page.
	 */
	private List<View> listViews;
	private ViewPager mPager;

	private RadioGroup radioGroup1;
	private RadioButton radio0, radio1;
	private View view1, view2;

	private EducationAdapter educationAdapter;
	/**
	 * The adapter and the item click handler both use this list, so it is cleared and refilled in
	 * place rather than replaced.
	 */
	private List<JSEducationResult.EducationList> educationList = new ArrayList<JSEducationResult.EducationList>();
	private JSEducationResult jsEducationResult;
	/**
	 * The next page to request on pull-up. It starts at 1 and only moves forward after a
	 * successful response.
	 */
	private int iInfoPage = 1;

	private Calendar today = Calendar.getInstance();
	private PullToRefreshListView ptrEducation;

	private TextView tvCover;

	/**
	 * Set to 0 when a page finishes loading and to 1 after a load error. back() uses it.
	 */
	private int mIsError = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.health_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		educationAdapter = new EducationAdapter(getActivity());

		init();
	}

	private void init() {
		InitViewPager();
		InitRadioGroup();
		InitEducationPTR();

		// Type 0 is the first load: it fetches page 1 and attaches the adapter to the list.
		getEducationData(0);
	}

	private void InitViewPager() {

		mPager = (ViewPager) getActivity().findViewById(R.id.vpHealth);
		listViews = new ArrayList<View>();

		LayoutInflater mLi = getActivity().getLayoutInflater();
		// view1 has to exist before InitEducationPTR runs, because that method finds the
		// pull-to-refresh list inside it.
		view1 = mLi.inflate(R.layout.education_view, null);
		view2 = mLi.inflate(R.layout.pro_view, null);
		listViews.add(view1);
		listViews.add(view2);

		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		webView = (ProgressWebView) getActivity().findViewById(R.id.webViewHealth);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		tvCover = (TextView) getActivity().findViewById(R.id.tVHealth);
		// the cover swallows all touches
		tvCover.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}});
		

		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// keep navigation inside this WebView
				view.loadUrl(url);
				return true;
			}
		});
		RequestParams psNull = new RequestParams();
		String url = Global.webAddr
				+ "CI/Mobile/HealthCenter.aspx?uk="
				+ Global.sessionId + "&app=1"+"&T="+System.currentTimeMillis();
		WebSettings webSettings = webView.getSettings();
			    // JS
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		// html5 storage
		webSettings.setDomStorageEnabled(true);
		// zoom
		webSettings.setSupportZoom(false);
		// webView
		webView.setWebViewClient(new MyWebViewClient());
		// Page scripts can reach the methods of JavaScripdtObject through the global name
		// "android".
		webView.addJavascriptInterface(new JavaScripdtObject(), "android");
		
		webView.loadUrl(url);
		// cover the page when the user lacks the m004 permission
		if (!Global.checkPower("m004")) {
			tvCover.setVisibility(View.VISIBLE);
		} else {
			tvCover.setVisibility(View.GONE);
		}
	}

	private void InitRadioGroup() {
		radioGroup1 = (RadioGroup) getActivity().findViewById(R.id.radioHealthGroup1);
		radio0 = (RadioButton) getActivity().findViewById(R.id.radioHealth0);
		radio1 = (RadioButton) getActivity().findViewById(R.id.radioHealth1);

		radioGroup1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any id other than the two known radio buttons falls back to page 0.
						int iPage = 0;
						if (checkedId == radio0.getId()) {
							iPage = 0;
						} else if (checkedId == radio1.getId()) {
							iPage = 1;
						}
						mPager.setCurrentItem(iPage);
					}
				});
	}

	private void InitEducationPTR() {
		// Set a listener to be invoked when the list should be refreshed.
		ptrEducation = (PullToRefreshListView) view1.findViewById(R.id.ptr_education);
		ptrEducation
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down reloads from page 1 and replaces the whole list.
						getEducationData(1);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up asks for page iInfoPage and appends the rows it gets back.
						getEducationData(2);
					}
				});

		ptrEducation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (Global.status == Global.ClientStatus.csOnline) {
					// position 0 is the pull-to-refresh header
					Intent intent = new Intent(getActivity(), EduDetailActivity.class);
					// The "mark" extra is read before the item is updated below, so the detail
					// screen gets the old value. For example, an unread item with mark 0 sends 0
					// and is then stored as 1.
					intent.putExtra("id", educationList.get(position - 1)
							.getiParentingID());
					intent.putExtra("name", educationList.get(position - 1)
							.getcTitle());
					intent.putExtra("mark", educationList.get(position - 1)
							.getbMark());
					if (educationList.get(position - 1).getbMark() != 1) {
						educationList.get(position - 1).setbMark(1);
					}
					// Redraws the list so the item shows its new mark.
					educationAdapter.notifyDataSetChanged();
					getActivity().startActivity(intent);
				} else {
					Global.showOfflineTips(getActivity());
				}
			}
		});
	}

	// ciType: 0 = first load, 1 = pull down refresh, 2 = load next page
	private void getEducationData(final int ciType) {
		RequestParams psNull = new RequestParams();
		// Only type 2 uses the stored page number; types 0 and 1 always request page 1. For
		// example, after a first load iInfoPage is 2, so a pull-up requests page 2, and on success
		// iInfoPage becomes 3.
		final int page = (ciType == 2) ? iInfoPage : 1;
		DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr
				+ "action=education" + "&Session=" + Global.sessionId + "&Time="
				+ psNull.getTime() + "&Hash=" + psNull.getHash()
				+ "&rows=10&page=" + page + "&dStartDate=2013-01-01"
				+ "&dEndDate="
				+ DateUtils.format(today.getTime(), "yyyy-MM-dd"),
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
					@Override
					public void onError(int iErrorCode, Exception ex) {
						Log.e("GetNewInfo", String.valueOf(ex.getMessage()));
						// The refresh spinner is stopped even when the fragment is detached. The
						// dialog and error handling below need an activity, so they only run when
						// one is present.
						ptrEducation.onRefreshComplete();
						if (getActivity() != null) {
							Global.showMsgDlg(getActivity(), "\u7f51\u7edc\u901a\u8baf\u5931\u8d25!");
							CheckError.handleExceptionError(getActivity(), iErrorCode, ex);
						}
					}

					@Override
					public void onDone(String strResp) {
						try {
							Gson gson = new Gson();
							jsEducationResult = gson.fromJson(strResp,
									JSEducationResult.class);
							// A result of 0 means success; any other code is passed to the server
							// error handling in the else branch.
							if (jsEducationResult.getResult() == 0) {
								iInfoPage = page + 1;
								// A refresh or first load replaces the rows, and a next-page load
								// keeps them and appends.
								if (ciType != 2) {
									educationList.clear();
								}

								educationList.addAll(jsEducationResult
										.getRows());
								// The adapter is also attached here when the list has none yet,
								// for example when the first load failed and a later pull-down
								// succeeds.
								if (ciType == 0 || ptrEducation.getRefreshableView().getAdapter() == null) {
									educationAdapter.setData(educationList);
									ptrEducation.setAdapter(educationAdapter);
								}
								educationAdapter.notifyDataSetChanged();
								ptrEducation.onRefreshComplete();
							} else {
								ptrEducation.onRefreshComplete();
								Global.showMsgDlg(getActivity(),	jsEducationResult.getMsg());
								CheckError.handleSvrErrorCode(getActivity(),jsEducationResult.getResult(), jsEducationResult.getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							ptrEducation.onRefreshComplete();
							if (getActivity() != null) {
								Global.showMsgDlg(getActivity(), "\u7f51\u7edc\u901a\u8baf\u5931\u8d25!");
							}
						}
					}
				});
	}

	/**
	 * Logs in to the third-party service and loads the web app url when there is exactly one.
	 */
	private void getUrl() {
		new Thread() {

			@Override
			public void run() {
				ThirdResult webAppResult = null;
				ThirdClass.SyncTime();

				ThirdClass.sessionKey = String.valueOf(ThirdClass.userLogin(
						Global.userLoginInfo.getUserLoginName(),
						Global.userLoginInfo.getPassword()).getObject());
				webAppResult = ThirdClass.getWebApp();
				String strURL = "";
				Gson gson = new Gson();

				for (int i = 0; i < webAppResult.getRows().size(); i++) {
					String strRow = gson.toJson(webAppResult.getRows().get(i));
					WebAppList webAppObj = gson.fromJson(strRow,
							WebAppList.class);
					strURL = webAppObj.getUrl();
					if (i == 0 && webAppResult.getRows().size() == 1) {
						webView.loadUrl(strURL);
					}
				}

				Gson gsonChild = new Gson();
				String strRow = gsonChild.toJson(webAppResult.getRows().get(0));
				WebAppList webAppObj = gsonChild.fromJson(strRow,
						WebAppList.class);
			}
		}.start();

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int pArg0) {
			// Swiping selects the matching radio button. Page indexes outside 0 and 1 are ignored.
			switch (pArg0) {
			case 0:
				radioGroup1.check(radio0.getId());
				break;
			case 1:
				radioGroup1.check(radio1.getId());
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

	public class MyPagerAdapter extends PagerAdapter {

		public List<View> mListViews;

		/**
		 * The adapter keeps the list it is given, so getCount reflects that list's current size.
		 */
		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	public boolean back()
	{
		// When there is web history and the last load did not fail, going back is handed to the
		// page's clnGoBack script. After a load error, the WebView's own history is used instead.
		// The method returns true in every case, so the caller never handles back itself.
		if(webView.canGoBack())
		{
			// let the page handle back unless it failed to load
			if(this.mIsError==0)
			{
				webView.loadUrl("javascript:clnGoBack()");
			}else
			{
				webView.goBack();
			}
			return true;	
		}else
		{
			return true;
		}		
	}
	
	public class JavaScripdtObject
	{

		@JavascriptInterface
		public void clnGoClient(final String aStrJS,final String aStrPara)
		{

		}

		@JavascriptInterface
		public void clnSendShare(final String aStrJS,final String aTitle,final String aImgUrl,final String aContent,final String aURL)
		{

		}

		@JavascriptInterface
		public void clnShowMobileContact(boolean aBitCanSendMessage,final boolean aBitCanPhone){}

	}
	public  class MyWebViewClient extends WebViewClient {

		public boolean shouldOverviewUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// A completed load clears the error flag, so back() returns to calling the page
			// script.
			mIsError = 0;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A load error switches back() to the WebView's native history.
			mIsError = 1;
		}
	}

}
