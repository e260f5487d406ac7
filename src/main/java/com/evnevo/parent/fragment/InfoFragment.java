/*
 * Shows the server's message list in a pull-to-refresh list and opens a detail screen when a row
 * is tapped. Once the activity exists, the fragment wires the list listeners and starts the first
 * load. Pull-down and pull-up both go through getInfoList, whose async callback fills the shared
 * infomationDataList, moves iPage on and attaches the adapter the first time a load succeeds. Row
 * taps read that same list, mark the row as read and start InfoDetailActivity. A cover view that
 * consumes every touch it gets is made visible when the "m003" permission check fails.
 */
package com.evnevo.parent.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.CheckError;
import com.evnevo.parent.Global;
import com.evnevo.parent.InfoDetailActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.adapter.InfoAdapter;
import com.evnevo.parent.model.JSInformationResult;
import com.evnevo.parent.sql.MsgServiceDAO;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.ArrayList;
import java.util.List;

public class InfoFragment extends Fragment {
	
	private PullToRefreshListView ptrInfo;
	/**
	 * The list object is only cleared and appended to, never reassigned. So after one setData call
	 * the adapter keeps reading the live rows, and notifyDataSetChanged is enough to redraw it.
	 */
	private List<JSInformationResult.InformationList> infomationDataList = new ArrayList<JSInformationResult.InformationList>();
	private InfoAdapter infoAdapter;
	/**
	 * Next page for pull-up to request. Only a successful response changes it, to the page after
	 * the one loaded.
	 */
	private int iPage=1;
	private AlertDialog waitDialog;
	/**
	 * Holds the most recent parsed response. It is assigned and read only inside onDone.
	 */
	private JSInformationResult jsInformationResult;
	private TextView tvCover;
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.info_view, container, false);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		infoAdapter = new InfoAdapter(getActivity());
		InitPTRInfo();
		// Type 0 is the first load; the first successful load attaches the adapter.
		getInfoList(0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * The views are looked up through the activity, so this has to run after the activity's
	 * hierarchy holds this fragment's layout. That is why it is called from onActivityCreated and
	 * not from onCreateView.
	 */
	private void InitPTRInfo() {
        ptrInfo = (PullToRefreshListView)getActivity().findViewById(R.id.ptr_info);
        tvCover = (TextView)getActivity().findViewById(R.id.tVInfo);

        ptrInfo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // getInfoList fetches page 1 because the type is not 2, and onDone clears
                // the list for the same reason.
                getInfoList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests page iPage and appends the rows to what is already shown.
                getInfoList(2);
            }
        });
        ptrInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (Global.status == Global.ClientStatus.csOnline) {
					// the list view has a header row, so shift the position by one
					int j = position -1;
					Intent intent = new Intent(getActivity(), InfoDetailActivity.class);
					// With the header offset, position 1 reads index 0. Without it, every tap
					// would open the next row, and the last row would index past the list.
					intent.putExtra("id", infomationDataList.get(j).getiNoticeID());
					intent.putExtra("name", infomationDataList.get(j).getcTitle());
					// The "mark" extra carries the read flag as it was before the tap. The flag is
					// changed only after this line.
					intent.putExtra("mark", infomationDataList.get(j).getbMark());
					if (infomationDataList.get(j).getbMark() != 1) {
						infomationDataList.get(j).setbMark(1);
					}
					// Redraws the list so a row just set to 1 shows as read at once.
					infoAdapter.notifyDataSetChanged();
					getActivity().startActivity(intent);
				}
		    	else
		    		Global.showOfflineTips(getActivity());
			}
		});
        
        tvCover.setOnTouchListener(new View.OnTouchListener(){
    		@Override
    		public boolean onTouch(View view, MotionEvent event) {
    			// Returning true consumes every touch event, so nothing reaches the list while the
    			// cover is visible.
    			return true;
    		}});
        
		if (!Global.checkPower("m003")) {
			tvCover.setVisibility(View.VISIBLE);
		} else {
			tvCover.setVisibility(View.GONE);
		}
    }
	

	/**
	 * Loads page iPage for type 2 and page 1 otherwise, 20 rows at a time. ciType 0 is the first
	 * load, 1 is pull-down (replace) and 2 is pull-up (append). Every outcome stops the refresh
	 * spinner and closes the wait dialog.
	 */
	private void getInfoList(final int ciType) {
		waitDialog = Global.showWaitDlg(getActivity(), "加载中");
		RequestParams reqParams = new RequestParams();
		// Captured as final so the callback uses the page that was actually sent. Example: with
		// iPage 3, type 2 asks for page 3 and type 1 asks for page 1. A success then sets iPage to
		// 4 or 2.
		final int page = (ciType == 2) ? iPage : 1;
		// Each request builds a fresh RequestParams, so Time and Hash are new every call.
		DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr+ "action=message&Session=" + Global.sessionId +
				  "&Time=" + reqParams.getTime() + "&Hash=" + reqParams.getHash() + "&rows=20&page=" + page,
				  new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int code, Exception e) {
						Log.e("GetNewInfo", String.valueOf(e.getMessage()));
						// getActivity is null once the fragment is detached. The toast and error
						// handling are skipped then, but the spinner and dialog are still closed
						// below.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_LONG).show();
            				CheckError.handleExceptionError(getActivity(), code, e);
						}
            			ptrInfo.onRefreshComplete();
            			waitDialog.dismiss();
					}

					@Override
					public void onDone(String innerStr) {
						try {
							Gson gson = new Gson();
							jsInformationResult = gson.fromJson(innerStr, JSInformationResult.class);

							if (jsInformationResult.getResult() == 0) {
								MsgServiceDAO.delInfoTips();
								// Derived from the requested page, not incremented. A replace load
								// therefore resets paging to 2.
								iPage = page + 1;
								if (ciType != 2) {//如果是下拉刷新
									infomationDataList.clear();
								}
								infomationDataList.addAll(jsInformationResult.getInformationList());
								
								// The adapter is attached only while the list view has none. Later
								// loads just notify.
								if (ptrInfo.getRefreshableView().getAdapter() == null) {
									infoAdapter.setData(infomationDataList);
									ptrInfo.setAdapter(infoAdapter);
								}
								infoAdapter.notifyDataSetChanged();
								ptrInfo.onRefreshComplete();
								waitDialog.dismiss();
							} else {//如果失败
								Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_LONG).show();
		            			CheckError.handleSvrErrorCode(getActivity(), jsInformationResult.getResult(), jsInformationResult.getMsg());
		            			ptrInfo.onRefreshComplete();
		            			waitDialog.dismiss();
							}
						} catch (Exception e) {
							// Any failure while parsing or handling the response, such as a null
							// body or null fields, ends here. The spinner and dialog are still
							// closed.
							e.printStackTrace();
							if (getActivity() != null) {
								Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_LONG).show();
							}
							ptrInfo.onRefreshComplete();
							waitDialog.dismiss();
						}
					}
				  });
    }
	
}
