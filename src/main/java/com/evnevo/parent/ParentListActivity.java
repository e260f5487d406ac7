/*
 * Lists the parents linked to the current child and files a pickup request for one of them.
 * onCreate keeps the card id from the intent, wires the back button and calls getParentList. That
 * method fetches the parentList rows into ParentListAdapter. setPickup posts pickupApply with the
 * chosen parent and this card id; on success it returns RESULT_OK and closes the screen. Both
 * network methods share waitDialog, which getParentList assigns.
 */
package com.evnevo.parent;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.adapter.ParentListAdapter;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSParentInfoResult;
import com.evnevo.parent.model.JSResult;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParentListActivity extends MyBaseActivity {
	private Button buttonBack;
	private ListView listView1;
	private ParentListAdapter parentAdapter;
	private List<JSParentInfoResult.ParentInfoList> parentDataList;
	/**
	 * The card the pickup applies to; -1 when the intent has no cardId, and it is sent as is in
	 * setPickup.
	 */
	private int cardId;
	private JSResult jsResult;
	/**
	 * Assigned in getParentList, which onCreate always calls, so setPickup dismisses this same
	 * dialog.
	 */
	AlertDialog waitDialog;
	JSParentInfoResult jsParentInfoResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_list);
		cardId  = this.getIntent().getIntExtra("cardId", -1);
		parentAdapter = new ParentListAdapter(ParentListActivity.this);
		listView1 = (ListView) this.findViewById(R.id.listViewParent);
		buttonBack = (Button) this.findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ParentListActivity.this.finish();
			}
		});
		getParentList();
	}

	
	public void getParentList() {
		// Shows a wait dialog, then requests the parent rows for Global.iChildID; every callback
		// path dismisses the dialog.
		waitDialog = Global.showWaitDlg(ParentListActivity.this, "正在获取数据，请耐心等待");
		RequestParams rP = new RequestParams();
		// The URL lists the action before the session parameters, whereas setPickup puts its
		// action in the POST body.
		DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr + "action=parentList&"
				+ "Session=" + Global.sessionId + "&"
				+ "Time=" + rP.getTime() + "&"
				+ "Hash=" + rP.getHash() + "&iUserID="
				+ Global.iChildID , new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

			public void onError(int ErrorCode, Exception e) {
				
				waitDialog.dismiss();
				Global.showMsgDlg(ParentListActivity.this, "网络通讯失败!");
				CheckError.handleExceptionError(ParentListActivity.this,
						ErrorCode, e);
			}

			public void onDone(String Response) {

				try {
					Gson g = new Gson();
					jsParentInfoResult = g.fromJson(Response,
							JSParentInfoResult.class);
					// Result 0 fills and attaches the adapter. Any other result shows the server
					// message and passes the code to CheckError.
					if (jsParentInfoResult.getResult() == 0) {
						parentDataList = jsParentInfoResult.getRows();
						parentAdapter.setData(parentDataList);
						listView1.setAdapter(parentAdapter);
						parentAdapter.notifyDataSetChanged();
						waitDialog.dismiss();
					} else {
						waitDialog.dismiss();
						Global.showMsgDlg(ParentListActivity.this,
								jsParentInfoResult.getMsg());
						CheckError.handleSvrErrorCode(ParentListActivity.this,
								jsParentInfoResult.getResult(),
								jsParentInfoResult.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					waitDialog.dismiss();
					Global.showMsgDlg(ParentListActivity.this,
							"服务器解释失败，请重试！");
				}
			}

		});
	}

	/**
	 * Posts a pickup application that links the given parent id, the current child and cardId.
	 */
	public void setPickup(int parentId) {
		RequestParams rP = new RequestParams();
		Map<String, String> Parmas = new HashMap<String, String>();
		Parmas.put("action", "pickupApply");
	 	Parmas.put("iParentID", String.valueOf(parentId));
		Parmas.put("userId",Integer.toString(Global.iChildID));
		Parmas.put("iApplyCardID", String.valueOf(cardId));
		// Here the query string starts straight after serverAddr with Session, and action travels
		// as a form field.
		DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr + "Session="
				+ Global.sessionId + "&Time="
				+ rP.getTime() + "&Hash=" + rP.getHash(),
				Parmas, "utf-8", 15000, null,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int ErrorCode, Exception e) {
						Global.showMsgDlg(ParentListActivity.this, "网络通讯失败!");
						CheckError.handleExceptionError(ParentListActivity.this,
								ErrorCode, e);
						waitDialog.dismiss();
					}

					@Override
					public void onDone(String Response) {
						try {
							Gson g = new Gson();
							jsResult = g.fromJson(Response, JSResult.class);
							// Only result 0 is success: it confirms with a toast, sets RESULT_OK
							// and finishes, so the caller can refresh.
							if (jsResult.getResult() == 0) {
								waitDialog.dismiss();
								Toast.makeText(ParentListActivity.this, "设置成功",
										Toast.LENGTH_LONG).show();
								ParentListActivity.this.setResult(Activity.RESULT_OK);
								finish();
							} else {
								Global.showMsgDlg(ParentListActivity.this,
										jsResult.getMsg());
								CheckError.handleSvrErrorCode(
										ParentListActivity.this,
										jsResult.getResult(), jsResult.getMsg());
								waitDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Global.showMsgDlg(ParentListActivity.this,
									"服务器解释失败，请重试！");
							waitDialog.dismiss();
						}
					}
				});
	}
}
