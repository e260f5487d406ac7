/*
 * Lists questions from the server in a pull-to-refresh list with paging, and opens AddQueActivity
 * to write a new one. getInfoList takes a mode: 0 for the first load, 1 to reload page one after a
 * pull-down or a returned result, and 2 to append the next page on pull-up. iPage holds the page
 * that the next pull-up will request. queDataList is the one list the adapter shows, and it is
 * cleared or appended in place, never replaced.
 */
package com.evnevo.parent;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.adapter.QueAdapter;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSQueResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.ArrayList;
import java.util.List;

public class UserQueActivity extends MyBaseActivity {
	private Button btnOk, btnBack;
	private PullToRefreshListView ptrInfo;
	private QueAdapter queAdapter;
	private AlertDialog waitDialog;
	private JSQueResult jsQueResult;
	private List<JSQueResult.QueList> queDataList = new ArrayList<JSQueResult.QueList>();
	private int iPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_que);

		queAdapter = new QueAdapter(this);
		btnOk = (Button) findViewById(R.id.buttonOK);
		btnBack = (Button) findViewById(R.id.buttonBack);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserQueActivity.this,
						AddQueActivity.class);
				// Request code 100 is not checked on return; onActivityResult looks only at the
				// result code.
				startActivityForResult(intent, 100);
			}
		});
		InitPTRInfo();
		getInfoList(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// AddQueActivity returns 100 once the question is sent
		if (resultCode == 100) {
			// Reloading page one here drops any later pages that earlier pull-ups appended.
			getInfoList(1);
		}
	}

	private void InitPTRInfo() {
		ptrInfo = (PullToRefreshListView) findViewById(R.id.ptr_que);
		// Set a listener to be invoked when the list should be refreshed.
		ptrInfo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// getInfoList fetches the first page again for pull-down.
				getInfoList(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				getInfoList(2);
			}
		});
	}

	private void getInfoList(final int ciType) {
		waitDialog = Global.showWaitDlg(UserQueActivity.this, "加载中");

		RequestParams params = new RequestParams();
		// Only mode 2 uses iPage; modes 0 and 1 always ask for page 1. For example, the first load
		// fetches page 1 and sets iPage to 2. A pull-up then fetches page 2 and sets iPage to 3. A
		// pull-down fetches page 1 again and sets iPage back to 2.
		final int page = (ciType == 2) ? iPage : 1;
		String url = Global.serverAddr + "action=getQuestionList&Session="
				+ Global.sessionId + "&Time=" + params.getTime() + "&Hash="
				+ params.getHash() + "&rows=20&page=" + page;
		DcnHttpConnection.AsyncHttpGetStr(url,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int reason, Exception e) {
						Toast.makeText(UserQueActivity.this, "网络不给力",
								Toast.LENGTH_LONG).show();
						CheckError.handleExceptionError(UserQueActivity.this, reason, e);
						ptrInfo.onRefreshComplete();
						waitDialog.dismiss();
					}

					@Override
					public void onDone(String result) {
						Gson gson;
						try {
							gson = new Gson();
							jsQueResult = gson.fromJson(result,
									JSQueResult.class);
							if (jsQueResult.getResult() == 0) {
								// iPage advances only on success, so a failed pull-up asks for the
								// same page again next time.
								iPage = page + 1;

								// Modes 0 and 1 replace the list contents; mode 2 keeps them and
								// appends the new rows.
								if (ciType != 2) {
									queDataList.clear();
								}

								queDataList.addAll(jsQueResult.getRows());

								// The adapter is attached only on the first successful load. Later loads
								// change queDataList and call notifyDataSetChanged.
								if (ptrInfo.getRefreshableView().getAdapter() == null) {
									queAdapter.setData(queDataList);
									ptrInfo.setAdapter(queAdapter);
								}

								queAdapter.notifyDataSetChanged();
								// Every path, whether success, server error, parse error or
								// network error, ends the refresh gesture and dismisses the wait
								// dialog, so neither stays on screen.
								ptrInfo.onRefreshComplete();
								waitDialog.dismiss();
							} else {
								Toast.makeText(UserQueActivity.this, "网络不给力",
										Toast.LENGTH_LONG).show();
								CheckError.handleSvrErrorCode(UserQueActivity.this,
										jsQueResult.getResult(),
										jsQueResult.getMsg());
								ptrInfo.onRefreshComplete();
								waitDialog.dismiss();
							}
						} catch (Exception e1) {
							// A JSON parse failure happens before iPage changes, so the page
							// counter and list are left as they were.
							e1.printStackTrace();
							ptrInfo.onRefreshComplete();
							waitDialog.dismiss();
						}

					}
				});
	}

}
