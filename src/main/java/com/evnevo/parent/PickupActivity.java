/*
 * Shows a child's pickup cards in a list and six pickup-parent slots in a grid, both loaded from
 * the server by signed GET requests when the screen opens. Each response is parsed with Gson. A
 * result code of 0 fills the matching adapter, and any other code is shown in a message dialog and
 * passed to CheckError. The public methods setPickupParent, openParentDetail and lostCard start
 * editing screens with request codes 1002 and 1001, or post a card-loss request. A RESULT_OK
 * return reloads the lists affected by that request code. The waitDialog field is shared by every
 * request and is overwritten each time a new wait dialog opens.
 */
package com.evnevo.parent;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.adapter.CardAdapter;
import com.evnevo.parent.adapter.PickupParentAdapter;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSCardResult;
import com.evnevo.parent.model.JSParentInfoResult;
import com.evnevo.parent.model.JSResult;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickupActivity extends MyBaseActivity {
	
	ListView listViewCard;
	Button btnBack;
	GridView gridViewParent;
	private CardAdapter cardAdapter;
	private PickupParentAdapter parentAdapter;//接送家长适配器
	private JSCardResult jsCardResult;
	private JSParentInfoResult jsParentInfoResult;//接送家长列表
	private List<JSParentInfoResult.ParentInfoList> parentList;
	JSResult jsResult;
	private TextView textViewTop;
	/**
	 * Assigned by getParentList and by the loss confirmation, and dismissed in their callbacks.
	 * getCardList never assigns it but still dismisses it on a network error.
	 */
	AlertDialog waitDialog; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickup);
		listViewCard = (ListView) findViewById(R.id.listView1);
		btnBack = (Button) findViewById(R.id.btnBack);
		gridViewParent = (GridView) findViewById(R.id.gridView1);
		textViewTop = (TextView) findViewById(R.id.textView1);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PickupActivity.this.finish();
			}
		});
		cardAdapter = new CardAdapter(this);
		parentAdapter = new PickupParentAdapter(this);
		// The two requests are asynchronous with no order between them, and each callback updates
		// only its own view.
		getCardList();
		getParentList();
		
		// The notice names when binding changes take effect, using the wording getRemind picks
		// from the current hour.
		textViewTop.setText("若修改接送卡绑定的家长资料后，将在"+getRemind()+"生效");
	}
	
	/**
	 * 获取接送卡列表
	 */
	private void getCardList(){
		RequestParams params = new RequestParams();
		// Session id, time and hash from RequestParams sign the request. Unlike the parent-list
		// request, no child id is appended here.
		String surl = Global.serverAddr + "action=cardList&Session="
				+ Global.sessionId + "&Time=" + params.getTime() + "&Hash="
				+ params.getHash();
		DcnHttpConnection.AsyncHttpGetStr(surl,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int errorCode, Exception e) {
						waitDialog.dismiss();
						Global.showMsgDlg(PickupActivity.this, "网络通讯失败!");
						CheckError.handleExceptionError(PickupActivity.this,
								errorCode, e);
					}
					
					@Override
					public void onDone(String responseStr) {
						try {
							Gson gson = new Gson();
							jsCardResult = gson.fromJson(responseStr, JSCardResult.class);
							// Only result 0 replaces the rows. On failure the list keeps whatever
							// it showed before.
							if (jsCardResult.getResult() == 0) {
								cardAdapter.setData(jsCardResult.getRows());
								listViewCard.setAdapter(cardAdapter);
								cardAdapter.notifyDataSetChanged();
							}else{
								Global.showMsgDlg(PickupActivity.this, jsCardResult.getMsg());
								//检查错误，并提示
								CheckError.handleSvrErrorCode(PickupActivity.this,
										jsCardResult.getResult(), jsCardResult.getMsg());
							}
						} catch (Exception e) {
							// A response that fails to parse is logged and reported in a dialog,
							// and the card list stays as it was.
							e.printStackTrace();
							Global.showMsgDlg(PickupActivity.this, "服务器解释失败，请重试！");
						}
					}
				});
	}
	
	/**
	 * 获取6位接送家长
	 */
	public void getParentList() {
		// The wait dialog opens before the request is sent, and every branch of both callbacks
		// below dismisses it.
		waitDialog = Global.showWaitDlg(this, "正在获取数据，请耐心等待");
		RequestParams params = new RequestParams();
		String surl = Global.serverAddr + "action=parentList&Session="
				+ Global.sessionId + "&Time=" + params.getTime() + "&Hash="
				+ params.getHash() + "&iUserID="+Global.iChildID;

		DcnHttpConnection.AsyncHttpGetStr(surl,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int errorCode, Exception e) {
						waitDialog.dismiss();
						Global.showMsgDlg(PickupActivity.this, "网络通讯失败!");
						CheckError.handleExceptionError(PickupActivity.this,
								errorCode, e);
					}

					@Override
					public void onDone(String responseStr) {
						try {
							Gson gson = new Gson();
							jsParentInfoResult = gson.fromJson(responseStr,
									JSParentInfoResult.class);
							if (jsParentInfoResult.getResult() == 0) {
								//先获取已经添加过的接送家长总数
								parentList = jsParentInfoResult.getRows();
								// The grid always gets at least six entries. For example, two
								// server rows give restCount 4, so four placeholders are appended.
								// If the server returns seven rows, restCount is -1, the loop does
								// not run, and all seven are shown.
								int size = parentList.size();
								//剩余接送家长数量
								int restCount = 6-size;
								//把剩余的家长添加到集合中去
								for(int i=0;i<restCount;i++){
									//新建一个空的家长
									JSParentInfoResult.ParentInfoList parentInfoList = new JSParentInfoResult().new ParentInfoList();
									// An id of 0 with an empty photo and name marks an empty slot
									// for the adapter.
									parentInfoList.setiParentID(0);
									parentInfoList.setcPhotoUrl("");
									parentInfoList.setcParentName("");
									parentList.add(parentInfoList);
								}
								//填充gridView
								parentAdapter.setData(parentList);
								gridViewParent.setAdapter(parentAdapter);
								parentAdapter.notifyDataSetChanged();
								waitDialog.dismiss();
							} else {
								waitDialog.dismiss();
								Global.showMsgDlg(PickupActivity.this,
										jsParentInfoResult.getMsg());
								// 检查错误，并提示
								CheckError.handleSvrErrorCode(PickupActivity.this,
										jsParentInfoResult.getResult(),
										jsParentInfoResult.getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							waitDialog.dismiss();
							Global.showMsgDlg(PickupActivity.this, "服务器解释失败，请重试！");
						}
					}
				});
	}
	
	/**
	 * 设置接送家长
	 * @param cardList
	 */
	public void setPickupParent(JSCardResult.CardList cardList){
		Intent intent = new Intent(this, ParentListActivity.class);
		// The card id tells ParentListActivity which card to bind. Request code 1002 makes a
		// successful return reload only the card list.
		intent.putExtra("cardId", cardList.getiCardID());
		startActivityForResult(intent, 1002);
	}
	
	/**
	 * 查看家长详细信息
	 * @param infoList
	 */
	public void openParentDetail(JSParentInfoResult.ParentInfoList infoList){
		// Placeholder slots also reach this method, in which case they send id "0" and an empty
		// name. Request code 1001 makes a successful return reload both the parent grid and the
		// card list.
		Intent intent = new Intent(this, AddParentActivity.class);
		//传入家长id
		intent.putExtra("id", String.valueOf(infoList.getiParentID()));
		//传入家长姓名
		intent.putExtra("name", infoList.getcParentName());
		//家长电话
		intent.putExtra("mobile", infoList.getcMobileNO());
		//家长头像地址
		intent.putExtra("url", infoList.getcPhotoUrl());
		//几亲
		intent.putExtra("relation", infoList.getiRelationship());
		startActivityForResult(intent, 1001);
	}
	/**
	 * 卡挂失提示。
	 * @param cardId
	 * @param cardName
	 */
	public void lostCard(final int cardId,String cardName){
		AlertDialog.Builder builder = new AlertDialog.Builder(PickupActivity.this);
		// Nothing is sent until the positive button is pressed. The negative button only closes
		// the dialog.
		builder.setMessage("确定要报失接送卡【"+cardName+"】吗");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				waitDialog = Global.showWaitDlg(PickupActivity.this,
						"正在提交数据，请耐心等待");
				RequestParams params = new RequestParams();
				// The action and card id go in the form body, not the query string, and are posted
				// as UTF-8 with a 15000 ms timeout.
				String surl = Global.serverAddr + "Session="
						+ Global.sessionId + "&Time=" + params.getTime() + "&Hash="
						+ params.getHash();
				Map<String, String> listParams = new HashMap<String, String>();
				// 创建列表参数
				listParams.put("action","cardLoss");
				listParams.put("iCardID",String.valueOf(cardId));
				DcnHttpConnection.AsyncHttpPostStr(surl, listParams, "utf-8", 15000,
						null, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
							
							@Override
							public void onError(int errorCode, Exception ex) {
								Global.showMsgDlg(PickupActivity.this, "网络通讯失败!");
								CheckError.handleExceptionError(PickupActivity.this, errorCode, ex);
								waitDialog.dismiss();
							}
							
							@Override
							public void onDone(String responseStr) {
								try {
									Gson gson = new Gson();
									jsResult = gson.fromJson(responseStr, JSResult.class);
									if (jsResult.getResult() == 0) {
										waitDialog.dismiss();
										Toast.makeText(PickupActivity.this, "报失成功!", Toast.LENGTH_LONG).show();
										// A successful loss refreshes only the card list and
										// leaves the parent grid untouched.
										getCardList();
									}else{
										waitDialog.dismiss();
										Global.showMsgDlg(PickupActivity.this, "报失失败"+ jsResult.getMsg());
										//检查错误，并提示
										CheckError.handleSvrErrorCode(PickupActivity.this, jsResult.getResult(), jsResult.getMsg());
									}
								} catch (Exception e) {
									e.printStackTrace();
									Global.showMsgDlg(PickupActivity.this, "服务器解释失败，请重试！");
									waitDialog.dismiss();
								}
							}
						});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		// The dialog built here is discarded, because show() builds and displays its own dialog.
		builder.create();
		builder.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 如果返回正确
		if (resultCode == RESULT_OK) { 
			// 解析选择结果
			resolverResult(data, getContentResolver(),requestCode); 
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The intent and resolver are not read; only the request code decides what reloads. The
	 * success message appears for any RESULT_OK return, even one with another request code.
	 */
	private void resolverResult(Intent mIntent,ContentResolver resolver,int requestCode){
		if(requestCode==1001){
			getParentList();
			getCardList();
		} else if(requestCode==1002){
			getCardList();
		}
		Global.showMsgDlg(PickupActivity.this, "资料修改成功，更新资料将在"+getRemind()+"生效");
	}
	
	/**
	 * 获取提示内容。如果当前时间晚于15点,则返回明天，否则返回下午。
	 * @return
	 */
	private String getRemind(){
		String remind = "";
		Calendar calendar = Calendar.getInstance();
		// HOUR_OF_DAY runs from 0 to 23 in the device's time zone. At 15:59 the hour is 15, so
		// "afternoon" is returned. From 16:00 onward the hour is 16 or more, so "tomorrow" is
		// returned.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if(hour>15){
			remind = "明天";
		}else{
			remind = "下午";
		}
		return remind;
	}
}
