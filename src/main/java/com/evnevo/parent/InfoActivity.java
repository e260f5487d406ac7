/*
 * Shows the server's notices in a pull-to-refresh list, 20 per page, and opens InfoDetailActivity
 * for a tapped notice. All loading goes through getInfoList: type 0 is the first load, 1 a
 * pull-down reload of page 1, and 2 a pull-up that appends page iPage. Results build up in
 * infomationDataList, which the adapter shares, and iPage moves forward after each successful
 * response. A cover view blocks the list when the "m009" power check fails.
 */
package com.evnevo.parent;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.adapter.InfoAdapter;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSInformationResult;
import com.evnevo.parent.sql.MsgServiceDAO;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.ArrayList;
import java.util.List;

public class InfoActivity extends MyBaseActivity {

	private InfoAdapter infoAdapter;
	private PullToRefreshListView ptrInfo;
	private TextView tvCover;
	private JSInformationResult jsInformationResult;
	/**
	 * Handed to the adapter through setData, so clearing or appending here followed by
	 * notifyDataSetChanged updates the rows.
	 */
	private List<JSInformationResult.InformationList> infomationDataList = new ArrayList<JSInformationResult.InformationList>();
	/**
	 * Next page a pull-up requests; e.g. the first load fetches page 1 and sets 2, a pull-up
	 * fetches 2 and sets 3, and a pull-down fetches 1 and sets 2 again.
	 */
	private int iPage = 1;
	private AlertDialog waitDialog;
	Button buttonBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		infoAdapter = new InfoAdapter(this);
		InitPTRInfo();
		getInfoList(0);
	}

	@SuppressWarnings("deprecation")
	private void InitPTRInfo() {
		buttonBack = (Button) this.findViewById(R.id.button1);
		ptrInfo = (PullToRefreshListView) findViewById(R.id.ptr_info);
		tvCover = (TextView) findViewById(R.id.tVInfo);
		ptrInfo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getInfoList(1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getInfoList(2);
			}
		});

		ptrInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if (Global.status == Global.ClientStatus.csOnline) {
					// Shifted down by one so the index matches infomationDataList, since the
					// list's first row belongs to the pull-to-refresh header.
					position = position - 1;
					Intent intent = new Intent(getActivity(),
							InfoDetailActivity.class);
					intent.putExtra("id", infomationDataList
							.get(position).getiNoticeID());
					intent.putExtra("name", infomationDataList
							.get(position).getcTitle());
					intent.putExtra("issuer", infomationDataList
							.get(position).getcIssuer());
					intent.putExtra("date", infomationDataList
							.get(position)
							.getdCreationDt());
					intent.putExtra("mark", infomationDataList
							.get(position).getbMark());
					// The "mark" extra was put before this change, so the detail screen still gets
					// the old value and knows whether to send its mark-read request; the row
					// itself shows as read without a reload.
					if (infomationDataList.get(position)
							.getbMark() != 1)
						infomationDataList.get(position)
								.setbMark(1);
					infoAdapter.notifyDataSetChanged();
					startActivity(intent);
				} else {
					// Offline taps only show the tips and open nothing.
					Global.showOfflineTips(getActivity());
				}
			}
		});
		tvCover.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes every touch so the list beneath can't be used while the cover is
				// visible.
				return true;
			}
		});
		// Info TextView 显隐
		if (!Global.checkPower("m009")) {
			tvCover.setVisibility(View.VISIBLE);
		} else {
			tvCover.setVisibility(View.GONE);
		}

		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void getInfoList(final int ciType) {
		// Shown for every request, pull gestures included; each callback path below dismisses it.
		waitDialog = Global.showWaitDlg(this.getActivity(), "加载中");
		RequestParams params = new RequestParams();
		// Only a pull-up asks for iPage; the first load and pull-down always ask for page 1.
		final int page = (ciType == 2) ? iPage : 1;

		String url = Global.serverAddr + "action=message&Session="
				+ Global.sessionId + "&Time=" + params.getTime() + "&Hash="
				+ params.getHash() + "&rows=20" + "&page=" + page;
		DcnHttpConnection.AsyncHttpGetStr(url,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int httpresult, Exception e) {
						Log.e("GetNewInfo", String.valueOf(e.getMessage()));
						Toast.makeText(getActivity(), "网络不给力",
								Toast.LENGTH_LONG).show();
						CheckError.handleExceptionError(getActivity(),
								httpresult, e);
						ptrInfo.onRefreshComplete();
						waitDialog.dismiss();
					}

					@Override
					public void onDone(String result) {
						try {
							Gson gson = new Gson();
							jsInformationResult = gson.fromJson(result,
									JSInformationResult.class);

							// A result of 0 means success; any other code goes to CheckError.
							if (jsInformationResult.getResult() == 0) {
								// 消息通知已读后删除通知提示(info)
								MsgServiceDAO.delInfoTips();
								iPage = page + 1;
								if (ciType != 2)
									infomationDataList.clear();
								infomationDataList.addAll(jsInformationResult
										.getInformationList());

								// Attaches the adapter on the first load, or on a later refresh if
								// the first load never attached it, e.g. when it failed.
								if (ciType == 0 || ptrInfo.getRefreshableView().getAdapter() == null) {
									infoAdapter
											.setData(infomationDataList);
									ptrInfo.setAdapter(infoAdapter);
								}

								infoAdapter.notifyDataSetChanged();
								ptrInfo.onRefreshComplete();
								waitDialog.dismiss();
							} else {
								{
									Toast.makeText(getActivity(), "网络不给力",
											Toast.LENGTH_LONG).show();
									CheckError.handleSvrErrorCode(
											getActivity(),
											jsInformationResult.getResult(),
											jsInformationResult.getMsg());
									ptrInfo.onRefreshComplete();
									waitDialog.dismiss();
								}
							}
						} catch (Exception e) {
							// Also catches a null parse result, such as from an empty response;
							// the list keeps its old rows.
							e.printStackTrace();
							ptrInfo.onRefreshComplete();
							waitDialog.dismiss();
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
