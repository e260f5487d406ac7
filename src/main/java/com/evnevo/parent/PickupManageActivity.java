/*
 * Shows the people allowed to pick up the current child and counts the pickup cards: total,
 * assigned and remaining. onCreate wires up the list, buttons and dialogs, then starts two
 * requests at once, getParentList and setCardNo. Each response writes its own count into shared
 * fields (cardUsed, totalCard) and calls setRemain, so the remaining figure appears once both
 * answers have arrived, in either order. Adding, editing, deleting, assigning a card or cancelling
 * pickup all end by calling getParentList again to redraw. Leaving the screen asks for
 * confirmation while no listed person holds a card.
 */
package com.evnevo.parent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.adapter.ParentAdapter;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSCardResult;
import com.evnevo.parent.model.JSParentInfoResult;
import com.evnevo.parent.model.JSResult;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickupManageActivity extends MyBaseActivity {
	/**
	 * Filled by getParentList each time the list is reloaded; the same instance is set on
	 * listView1 again after every reload.
	 */
	private ParentAdapter parentAdapter;
	private TextView textViewTotle;
	private TextView textViewUsed;
	private TextView textViewRemain;

	private ListView listView1;
	private Button buttonBack, buttonRight;
	private List<JSParentInfoResult.ParentInfoList> parentDataList;
	/**
	 * Last parsed parent list response. The click handlers index its rows by list position, so
	 * they rely on the adapter showing these same rows in the same order.
	 */
	JSParentInfoResult jsParentInfoResult;
	private ArrayAdapter<String> cardAdapter;

	/**
	 * Card list response; spinner positions map one to one onto its rows, because mCard is filled
	 * from them in row order.
	 */
	private JSCardResult jsCardResult;

	AlertDialog waitDialog;
	/**
	 * Number of listed parents whose card code is non-empty; zero makes leaving the screen ask for
	 * confirmation first.
	 */
	private int cardUsed = 0;
	/**
	 * Card codes shown in the spinner, appended by setCardNo; setPickupParent refuses to open the
	 * card dialog while it is empty.
	 */
	private List<String> mCard = new ArrayList<String>();
	private AlertDialog setPickupDlg;
	private View viewSetPickup;
	/**
	 * Parent id stored by setPickupParent and read later when the card dialog's confirm button is
	 * pressed.
	 */
	private int childPickupID = 0;
	private Spinner spinnerCardNo;
	private TextView textView1;

	private JSResult jsResult;
	/**
	 * Single menu entry; the long-click handler acts only on index 0.
	 */
	private String[] dialogItems = { "删除接送人" };
	/**
	 * Displayed remaining card count, computed as totalCard minus cardUsed in setRemain.
	 */
	private int remain = 0;
	/**
	 * Number of rows in the card list response, zero until that response arrives.
	 */
	private int totalCard = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickup_manage);

		parentAdapter = new ParentAdapter(this);

		textViewTotle = (TextView) findViewById(R.id.textViewTotal);
		textViewUsed = (TextView) findViewById(R.id.textViewUsed);
		textViewRemain = (TextView) findViewById(R.id.textViewRemain);

		listView1 = (ListView) findViewById(R.id.listView1);
		buttonBack = (Button) findViewById(R.id.buttonBack);
		buttonRight = (Button) findViewById(R.id.buttonRight);

		// Inflated once with no parent; setPickupDlg reuses this same view, spinner and label on
		// every show.
		viewSetPickup = LayoutInflater.from(this).inflate(
				R.layout.setpickup_item, null);
		spinnerCardNo = (Spinner) viewSetPickup.findViewById(R.id.spinner1);
		textView1 = (TextView) viewSetPickup.findViewById(R.id.textView1);

		buttonRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PickupManageActivity.this,
						AddParentActivity.class);
				// Request code 1001 is the only one resolverResult reacts to, by reloading the
				// list.
				startActivityForResult(intent, 1001);
			}
		});

		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same exit rule as the hardware back key in onKeyDown.
				if (cardUsed != 0) {
					finish();
				} else {
					showDlg();
				}
			}
		});

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(PickupManageActivity.this,
						AddParentActivity.class);
				// The id is passed as a string, while relation is passed as returned by
				// getiRelationship.
				intent.putExtra("id", String.valueOf(jsParentInfoResult
						.getRows().get(position).getiParentID()));
				intent.putExtra("name", jsParentInfoResult.getRows()
						.get(position).getcParentName());
				intent.putExtra("mobile", jsParentInfoResult.getRows()
						.get(position).getcMobileNO());
				intent.putExtra("url", jsParentInfoResult.getRows()
						.get(position).getcPhotoUrl());
				intent.putExtra("relation", jsParentInfoResult.getRows()
						.get(position).getiRelationship());

				startActivityForResult(intent, 1001);
			}
		});

		listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Captured as final locals so the nested dialog listeners can use them after this
				// method has returned.
				final int parentId = jsParentInfoResult.getRows()
						.get(position).getiParentID();
				final String content;

				// A default person gets a stronger warning, since deleting them also ends their
				// pickup role.
				if (jsParentInfoResult.getRows().get(position).isbIsDefault()) {
					content = "确定要删除接送人，并且取消接送吗？";
				} else {
					content = "确定要删除接送人吗?";
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PickupManageActivity.this);
				builder.setItems(dialogItems,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Index 0 is the only item in dialogItems, the delete entry.
								if (0 == which) {
									android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
											PickupManageActivity.this);
									builder.setMessage(content)
											.setCancelable(false)
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.cancel();
															// delParent shows its own wait dialog before
															// posting.
															delParent(parentId);
														}
													})
											.setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.cancel();
														}
													});
									builder.create().show();

								}
							}
						});
				builder.create().show();
				return true;
			}
		});

		// Built once and shown by setPickupParent; the confirm button reads the spinner's current
		// choice at press time.
		setPickupDlg = new AlertDialog.Builder(this)
				.setView(viewSetPickup)
				.setTitle("设置接送人")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The spinner position indexes jsCardResult rows directly; choosing the
						// third entry uses rows.get(2).getiCardID(). The card id, not its code, is
						// what gets sent.
						int cardID = jsCardResult.getRows()
								.get(spinnerCardNo.getSelectedItemPosition())
								.getiCardID();
						setPickup(childPickupID, String.valueOf(cardID));
						setPickupDlg.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setPickupDlg.dismiss();
					}
				}).create();
		// The two requests run concurrently; neither waits for the other.
		getParentList();
		setCardNo();

	}

	/**
	 * Exit confirmation; it is not cancelable, so the user must choose leave or stay.
	 */
	public void showDlg() {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您还没有设置接送人，确定退出设置吗?")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								PickupManageActivity.this.finish();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.create().show();
	}

	/**
	 * Loads the parent list for the current child, counts the people who hold a card, fills the
	 * list and updates the used and remaining labels. It stores the wait dialog it opens in
	 * waitDialog, which later callbacks dismiss.
	 */
	public void getParentList() {
		waitDialog = Global
				.showWaitDlg(this, "正在获取数据，请耐心等待");
		RequestParams httpParams = new RequestParams();
		// GET request with all parameters in the query; Time and Hash come from a fresh
		// RequestParams, and iUserID carries the child id.
		String url = Global.serverAddr + "action=parentList&Session="
				+ Global.sessionId + "&Time=" + httpParams.getTime() + "&Hash="
				+ httpParams.getHash() + "&iUserID=" + Global.iChildID;
		DcnHttpConnection.AsyncHttpGetStr(url,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int errorCode, Exception e) {
						waitDialog.dismiss();
						Global.showMsgDlg(PickupManageActivity.this,
								"网络通讯失败!");
						CheckError.handleExceptionError(
								PickupManageActivity.this, errorCode, e);
					}

					@Override
					public void onDone(String result) {
						try {
							Gson gson = new Gson();
							jsParentInfoResult = gson.fromJson(result,
									JSParentInfoResult.class);
							// A result of 0 means success; any other code is shown to the user and
							// passed to CheckError.
							if (jsParentInfoResult.getResult() == 0) {
								parentDataList = jsParentInfoResult.getRows();
								int size = parentDataList.size();
								int count = 0;
								// A row counts as used when its card code is not the empty string;
								// rows with codes "X", "" and "Y" give count 2. A null code throws
								// and lands in the catch block below.
								for (int i = 0; i < size; i++) {
									if (!parentDataList.get(i).getcCardCode()
											.equals("")) {
										count++;
									}
								}
								cardUsed = count;
								textViewUsed.setText(String.valueOf(count));

								parentAdapter.setData(parentDataList);
								listView1.setAdapter(parentAdapter);

								// Shows the remaining count only if the card list has already set
								// totalCard.
								setRemain();

								waitDialog.dismiss();
							} else {
								waitDialog.dismiss();
								Global.showMsgDlg(PickupManageActivity.this,
										jsParentInfoResult.getMsg());
								CheckError.handleSvrErrorCode(
										PickupManageActivity.this,
										jsParentInfoResult.getResult(),
										jsParentInfoResult.getMsg());
							}
						} catch (Exception e) {
							// Any exception here, whether from malformed JSON or a missing field,
							// ends in the same generic parse-failure message.
							e.printStackTrace();
							waitDialog.dismiss();
							Global.showMsgDlg(PickupManageActivity.this, "服务器解释失败，请重试！");
						}
					}
				});
	}

	/**
	 * Posts a request that assigns a card to a person; on success it shows a message and reloads
	 * the list so the counts refresh.
	 */
	private void setPickup(int pickupID, String cardCode) {
		RequestParams httpParams = new RequestParams();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "pickupApply");
		params.put("iParentID", String.valueOf(pickupID));
		params.put("userId", Integer.toString(Global.iChildID));
		params.put("iApplyCardID", cardCode);
		// Session, Time and Hash go in the URL query, while the action and ids go in the form
		// body.
		String url = Global.serverAddr + "Session=" + Global.sessionId
				+ "&Time=" + httpParams.getTime() + "&Hash="
				+ httpParams.getHash();
		DcnHttpConnection.AsyncHttpPostStr(url, params, "utf-8", 15000, null,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int errorCode, Exception e) {
						Global.showMsgDlg(PickupManageActivity.this,
								"网络通讯失败!");
						CheckError.handleExceptionError(
								PickupManageActivity.this, errorCode, e);
						waitDialog.dismiss();
					}

					@Override
					public void onDone(String result) {
						try {
							Gson gson = new Gson();
							jsResult = gson.fromJson(result, JSResult.class);
							if (jsResult.getResult() == 0) {
								waitDialog.dismiss();
								Global.showMsgDlg(PickupManageActivity.this,
										"设置成功");
								getParentList();
							} else {
								Global.showMsgDlg(PickupManageActivity.this,
										jsResult.getMsg());
								CheckError.handleSvrErrorCode(
										PickupManageActivity.this,
										jsResult.getResult(), jsResult.getMsg());
								waitDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Global.showMsgDlg(PickupManageActivity.this,
									"服务器解释失败，请重试！");
							waitDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Fetches all pickup cards, shows their total, fills the card spinner and updates the
	 * remaining count. It is called once, from onCreate.
	 */
	private void setCardNo() {
		RequestParams httpParams = new RequestParams();
		String url = Global.serverAddr + "action=cardList&Session="
				+ Global.sessionId + "&Time=" + httpParams.getTime() + "&Hash="
				+ httpParams.getHash();
		DcnHttpConnection.AsyncHttpGetStr(url,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int errorCode, Exception e) {
						// Dismisses whatever dialog waitDialog currently holds, normally the one
						// opened by getParentList.
						waitDialog.dismiss();
						Global.showMsgDlg(PickupManageActivity.this,
								"网络通讯失败!");
						CheckError.handleExceptionError(
								PickupManageActivity.this, errorCode, e);
					}

					@Override
					public void onDone(String result) {
						try {
							Gson gson = new Gson();
							jsCardResult = gson
									.fromJson(result, JSCardResult.class);
							if (jsCardResult.getResult() == 0) {
								int cardNum = 0;
								// The loop's counter ends equal to the number of rows, so cardNum
								// is simply the row count.
								for (int i = 0; i < jsCardResult.getRows()
										.size(); i++) {
									cardNum++;
									mCard.add(jsCardResult.getRows().get(i)
											.getcCardCode());
								}
								textViewTotle.setText(String.valueOf(cardNum));
								totalCard = cardNum;

								// Array order matches row order, which the dialog's confirm button
								// relies on.
								String[] array = mCard.toArray(new String[mCard
										.size()]);
								cardAdapter = new ArrayAdapter<String>(
										PickupManageActivity.this,
										android.R.layout.simple_list_item_1,
										array);
								cardAdapter
										.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spinnerCardNo.setAdapter(cardAdapter);

								setRemain();
							} else {
								Global.showMsgDlg(PickupManageActivity.this,
										jsCardResult.getMsg());
								CheckError.handleSvrErrorCode(
										PickupManageActivity.this,
										jsCardResult.getResult(),
										jsCardResult.getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							Global.showMsgDlg(PickupManageActivity.this,
									"服务器解释失败，请重试！");
						}
					}
				});
	}

	/**
	 * Posts a request that ends pickup duty for one person; it reloads the list after both success
	 * and a server error so the screen matches the server.
	 */
	private void cancelPickup(int pickupID) {
		RequestParams httpParams = new RequestParams();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "cancelPickup");
		params.put("iParentID", String.valueOf(pickupID));
		String url = Global.serverAddr + "Session=" + Global.sessionId
				+ "&Time=" + httpParams.getTime() + "&Hash="
				+ httpParams.getHash();
		DcnHttpConnection.AsyncHttpPostStr(url, params, "utf-8", 15000, null,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int errorCode, Exception e) {
						Global.showMsgDlg(PickupManageActivity.this,
								"网络通讯失败!");
						CheckError.handleExceptionError(
								PickupManageActivity.this, errorCode, e);
						waitDialog.dismiss();
					}

					@Override
					public void onDone(String result) {
						try {
							Gson gson = new Gson();
							jsResult = gson.fromJson(result, JSResult.class);
							if (jsResult.getResult() == 0) {
								waitDialog.dismiss();
								Global.showMsgDlg(PickupManageActivity.this,
										"取消成功");
								getParentList();
							} else {
								waitDialog.dismiss();
								Global.showMsgDlg(PickupManageActivity.this,
										"设置失败");
								CheckError.handleSvrErrorCode(
										PickupManageActivity.this,
										jsResult.getResult(), jsResult.getMsg());
								getParentList();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Global.showMsgDlg(PickupManageActivity.this,
									"服务器解释失败，请重试！");
							waitDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Toggles a person's pickup role: a default person is cancelled at once, while anyone else
	 * needs a card chosen in setPickupDlg.
	 */
	public void setPickupParent(JSParentInfoResult.ParentInfoList parentInfo) {
		if (parentInfo.isbIsDefault()) {
			cancelPickup(parentInfo.getiParentID());
		} else {
			// Without any card codes the spinner would be empty, so the dialog is not offered.
			if (mCard.size() > 0) {
				textView1.setText("(" + parentInfo.getcRelationshipDesc() + ")"
						+ parentInfo.getcParentName());
				childPickupID = parentInfo.getiParentID();
				setPickupDlg.show();
			} else {
				Global.showMsgDlg(PickupManageActivity.this, "还没有接送卡记录，不能设置接送人");
			}
		}
	}

	/**
	 * Opens a wait dialog, then posts a delete for one parent; it reloads the list after both
	 * success and a server error.
	 */
	public void delParent(int parentID) {
		waitDialog = Global.showWaitDlg(this,
				"正在提交数据，请耐心等待");
		RequestParams httpParams = new RequestParams();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "delParent");
		params.put("iParentID", String.valueOf(parentID));
		String url = Global.serverAddr + "Session=" + Global.sessionId
				+ "&Time=" + httpParams.getTime() + "&Hash="
				+ httpParams.getHash();
		DcnHttpConnection.AsyncHttpPostStr(url, params, "utf-8", 15000, null,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int errorCode, Exception e) {
						Global.showMsgDlg(PickupManageActivity.this,
								"网络通讯失败!");
						CheckError.handleExceptionError(
								PickupManageActivity.this, errorCode, e);
						waitDialog.dismiss();
					}

					@Override
					public void onDone(String result) {
						try {
							Gson gson = new Gson();
							jsResult = gson.fromJson(result, JSResult.class);
							if (jsResult.getResult() == 0) {
								waitDialog.dismiss();
								// The reload opens a new wait dialog and replaces waitDialog, so
								// the old one is dismissed first.
								getParentList();
								Toast.makeText(PickupManageActivity.this,
										"删除成功!", Toast.LENGTH_LONG).show();
							} else {
								waitDialog.dismiss();
								Global.showMsgDlg(PickupManageActivity.this,
										"删除失败" + jsResult.getMsg());
								CheckError.handleSvrErrorCode(
										PickupManageActivity.this,
										jsResult.getResult(), jsResult.getMsg());
								getParentList();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Global.showMsgDlg(PickupManageActivity.this,
									"服务器解释失败，请重试！");
							waitDialog.dismiss();
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is acted on; a cancelled AddParentActivity leaves the list as it is.
		switch (resultCode) {
		case Activity.RESULT_OK:
			resolverResult(data, getContentResolver(), requestCode);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void resolverResult(Intent data, ContentResolver resolver,
			int requestCode) {
		switch (requestCode) {
		case 1001:
			getParentList();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the system's default back handling; the
		// screen closes only through finish here or in showDlg.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (cardUsed != 0) {
				finish();
			} else {
				showDlg();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Does nothing until the card total is known, so the remaining label stays unchanged before
	 * that. With 3 cards and 1 used, remain becomes 2.
	 */
	private void setRemain() {
		if (totalCard > 0) {
			remain = totalCard - cardUsed;
			textViewRemain.setText(String.valueOf(remain));
		}
	}
}
