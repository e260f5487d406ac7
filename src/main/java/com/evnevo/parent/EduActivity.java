/*
 * Shows a paged, pull-to-refresh list of education entries fetched from the server and opens an
 * entry's detail screen when it is tapped. getEducationData is the single loader: type 0 is the
 * first load from onCreate, 1 is a pull-down reload and 2 is a pull-up that appends the next page.
 * It shares educationList and iInfoPage with its callbacks, so the adapter renders the same list
 * the click handler indexes into. Taps are honoured only while Global.status is online.
 */
package com.evnevo.parent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.adapter.EducationAdapter;
import com.evnevo.parent.model.JSEducationResult;
import com.evnevo.parent.util.DateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EduActivity extends Activity {

	Button buttonBack;
	
	private PullToRefreshListView ptrEducation; 
	
	private List<JSEducationResult.EducationList> educationList = new ArrayList<JSEducationResult.EducationList>();
	
	private EducationAdapter educationAdapter;
	
	/**
	 * Next page to request on a pull-up; it advances only after a successful reply.
	 */
	private int iInfoPage = 1;
	
	/**
	 * Captured once when the activity is created, so the query's end date stays at that day even
	 * if the screen is still open the next day.
	 */
	private Calendar today = Calendar.getInstance();
	
	private JSEducationResult jsEducationResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edu);
		
		buttonBack = (Button) findViewById(R.id.btnBack);
		
		buttonBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				finish();
			}
		});
		
		//初始化Leister
		educationAdapter = new EducationAdapter(this);
		// The adapter is created before the first load because the load callback attaches it to
		// the list.
		InitEducationPTR();
		//获取亲子训练
		getEducationData(0);
	}
	
	private void InitEducationPTR() {
		ptrEducation = (PullToRefreshListView) findViewById(R.id.ptr_education);
		ptrEducation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getEducationData(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getEducationData(2);
			}
		});
		
		//点击列表事件，在线时进入详情
		ptrEducation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if(Global.status == Global.ClientStatus.csOnline){
					//必须-1，否则下拉刷新时position不准
					position = position - 1;
					Intent intent = new Intent();
					intent.setClass(EduActivity.this, EduDetailActivity.class);
					//传递编号
					intent.putExtra("id", educationList.get(position).getiParentingID());
					//传递名称
					intent.putExtra("name", educationList.get(position).getcTitle());
					//传递标记
					intent.putExtra("mark", educationList.get(position).getbMark());
					// The extras above already carry the old mark, so the detail screen still sees
					// an unread entry and sends its mark-read request; only afterwards is the
					// local copy set to 1 so the row redraws as read.
					if(educationList.get(position).getbMark() != 1){
						educationList.get(position).setbMark(1);
					}
					educationAdapter.notifyDataSetChanged();
					startActivity(intent);
				}else{
					Global.showOfflineTips(EduActivity.this);
				}
			}
		});
	}
	
	//获取亲子教育列表
	private void getEducationData(final int ciType)
	{
		RequestParams rp = new RequestParams();
		// Example: the first load requests page 1 and sets iInfoPage to 2. A pull-up then asks for
		// page 2, appends it and sets 3. A pull-down asks for page 1 again, replaces the list and
		// resets iInfoPage to 2.
		final int page = (ciType == 2) ? iInfoPage : 1;
		// Ten rows per page, dated from a fixed start of 2013-01-01 to the day captured in today.
		String url = Global.serverAddr + "action=education"
				+ "&Session=" + Global.sessionId + "&Time="
				+ rp.getTime() + "&Hash=" + rp.getHash()
				+ "&rows=10" + "&page=" + page
				+ "&dStartDate=2013-01-01"
				+ "&dEndDate=" + DateUtils.format(today.getTime(), "yyyy-MM-dd");

		DcnHttpConnection.AsyncHttpGetStr(url, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

			// Every outcome, error or reply, calls onRefreshComplete so the pull indicator does
			// not stay spinning.
			@Override
			public void onError(int eCode, Exception e) {
				// 请在此做出错处理
				ptrEducation.onRefreshComplete();
				Log.e("GetNewInfo", String.valueOf(e.getMessage()));
				Global.showMsgDlg(EduActivity.this, "网络通讯失败!");
				CheckError.handleExceptionError(EduActivity.this, eCode, e);
			}

			@Override
			public void onDone(String s) {
				// 请在此处理返回的字符串
				try {

					Gson readNoticeGSON = new Gson();
					jsEducationResult = readNoticeGSON.fromJson(s,
							JSEducationResult.class);
					if (jsEducationResult.getResult() == 0) {
						iInfoPage = page + 1;
						// Only a pull-up keeps the earlier rows; types 0 and 1 start the list
						// over.
						if (ciType != 2) {
							educationList.clear();
						}
						educationList.addAll(jsEducationResult.getRows());

						// 第一次载入
						if (ciType == 0 || ptrEducation.getRefreshableView().getAdapter() == null) {
							// Binds the adapter on the first load, or on a later load when an
							// earlier failure left the list without one.
							educationAdapter.setData(educationList);
							ptrEducation.setAdapter(educationAdapter);
						}

						// 通知列表刷新
						educationAdapter.notifyDataSetChanged();
						ptrEducation.onRefreshComplete();

					} else {
						ptrEducation.onRefreshComplete();
						Global.showMsgDlg(EduActivity.this, jsEducationResult.getMsg());
						CheckError.handleSvrErrorCode(EduActivity.this, jsEducationResult.getResult(), jsEducationResult.getMsg());
					}
				} catch (Exception e) {
					// Parse failures, including a null reply, end here with the refresh stopped
					// and a decode-failure dialog.
					e.printStackTrace();
					ptrEducation.onRefreshComplete();
					Global.showMsgDlg(EduActivity.this, "数据解析失败!");
				}
			}
			});
	}
}
