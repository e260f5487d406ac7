/*
 * Loads the class contact list once from the user-data service and shows it as an expandable list
 * of groups with their users. Tapping a user opens a chat with that person. groupData and
 * childData are parallel lists shared by reference with the adapter: entry i of childData holds
 * the users of group i. The request callback therefore refills both lists in place and then
 * notifies the adapter.
 */
package com.evnevo.parent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.adapter.CommuAllCantactAdapter;
import com.evnevo.parent.chat.ChatActivity;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSUser;
import com.evnevo.parent.util.ComUtil;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录：班级的联系人分组列表，点联系人打开聊天。
 */
public class ChatListActivity extends MyBaseActivity {

	/**
	 * Kept parallel with childData; both lists are cleared and refilled together so their indexes
	 * stay aligned.
	 */
	private List<JSUser.Group> groupData = new ArrayList<JSUser.Group>();
	private List<List<JSUser.Group.User>> childData = new ArrayList<List<JSUser.Group.User>>();
	private CommuAllCantactAdapter adapter;
	private ExpandableListView elUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_list);

		Button btnBack = (Button) findViewById(R.id.chatListBtnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The adapter gets these same list objects, so the callback must refill them in place
		// rather than assign new lists, or the adapter would keep showing the old ones.
		adapter = new CommuAllCantactAdapter(this, groupData, childData);
		elUser = (ExpandableListView) findViewById(R.id.chatListUsers);
		elUser.setAdapter(adapter);
		elUser.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The adapter's group and child positions index straight into childData, which
				// relies on the parallel layout built in onDone.
				JSUser.Group.User user = childData.get(groupPosition).get(childPosition);
				Intent intent = new Intent(ChatListActivity.this, ChatActivity.class);
				intent.putExtra("ids", "" + user.getiUserID());
				intent.putExtra("names", user.getcUserChiName());
				// The avatar URL is mediaAddr, then the user's photo path, then a fixed "72/"
				// segment, then the file name.
				intent.putExtra("urls", Global.mediaAddr + user.getcPhotoUrl() + "72/"
						+ user.getcPhotoFileName());
				startActivity(intent);
				return true;
			}
		});

		getUserList();
	}

	private void getUserList() {
		RequestParams params = new RequestParams();
		// Asks for a single page of up to 1000 rows for the logged-in child's class, so
		// userLoginInfo must already hold iClassID; if it was never set, the int is 0.
		DcnHttpConnection.AsyncHttpGetStr(ComUtil.USER_DATA_URL + "&Session="
				+ Global.sessionId + "&Time=" + params.getTime() + "&Hash="
				+ params.getHash() + "&rows=1000&page=1&iClassID="
				+ Global.userLoginInfo.getiClassID(),
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onDone(String result) {
						try {
							JSUser jsUser = new Gson().fromJson(result, JSUser.class);
							// A nonzero result shows the server message, passes the code to
							// CheckError and returns, so the previously shown list is left
							// unchanged.
							if (jsUser.getResult() != 0) {
								Global.showMsgDlg(ChatListActivity.this, jsUser.getMsg());
								CheckError.handleSvrErrorCode(ChatListActivity.this,
										jsUser.getResult(), jsUser.getMsg());
								return;
							}
							// Both lists are cleared before the loop so a reload never appends
							// duplicates or misaligns groups and users.
							groupData.clear();
							childData.clear();
							for (JSUser.Group group : jsUser.getRows()) {
								groupData.add(group);
								childData.add(group.getRows());
							}
							adapter.notifyDataSetChanged();
							// Only the first group is expanded, and only when at least one group
							// exists.
							if (groupData.size() > 0) {
								elUser.expandGroup(0);
							}
						} catch (Exception e) {
							// A malformed reply, or a null object from parsing that then throws on
							// access, ends here with a parse-failure dialog instead of crashing
							// the callback.
							e.printStackTrace();
							Global.showMsgDlg(ChatListActivity.this, "数据解析失败!");
						}
					}

					@Override
					public void onError(int errorCode, Exception e) {
						Global.showMsgDlg(ChatListActivity.this, "网络通讯失败!");
						CheckError.handleExceptionError(ChatListActivity.this, errorCode, e);
					}
				});
	}
}
