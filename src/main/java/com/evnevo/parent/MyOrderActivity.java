/*
 * Shows the user's orders and active paid services, each fetched by its own GET request to the pay
 * service when the screen opens. The URLs come from PayActivity.payUrl. toPayOrders and closeOrder
 * are public entry points that act on one order. Paying reloads both lists once the result dialog
 * is confirmed, whether or not payment succeeded, while closing an order reloads only the order
 * list.
 */
package com.evnevo.parent;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evnevo.parent.adapter.MyOrderAdapter;
import com.evnevo.parent.common.CommFunc;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSMyOrderResult;
import com.evnevo.parent.model.JSMyPayServiceResult;
import com.evnevo.parent.model.JSResult;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的订单：订单列表(待交易的可支付或关闭)和已开通的服务。
 */
public class MyOrderActivity extends MyBaseActivity {

	private ListView lvOrder;
	private ListView lvService;
	private MyOrderAdapter orderAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);

		Button btnBack = (Button) findViewById(R.id.myOrderBtnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvOrder = (ListView) findViewById(R.id.myOrderList);
		lvService = (ListView) findViewById(R.id.myServiceList);
		// The empty view shows whenever the service list has no adapter or no rows, so it is
		// visible until services load.
		lvService.setEmptyView(findViewById(R.id.myServiceEmpty));
		// Created now but attached only on the first successful load; later reloads give the same
		// adapter new rows.
		orderAdapter = new MyOrderAdapter(this);

		getOrderList();
		getPayService();
	}

	private void getOrderList() {
		// Asks for one page of at most 100 orders.
		DcnHttpConnection.AsyncHttpGetStr(PayActivity.payUrl("GetMyOrderList") + "&rows=100&page=1",
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int errorCode, Exception e) {
						Toast.makeText(MyOrderActivity.this, "网络不给力", Toast.LENGTH_LONG).show();
						CheckError.handleExceptionError(MyOrderActivity.this, errorCode, e);
					}

					@Override
					public void onDone(String response) {
						try {
							JSMyOrderResult result = new Gson().fromJson(response,
									JSMyOrderResult.class);
							// DcCode 0 is success; any other code shows only the generic network
							// toast and keeps the current list.
							if (result.getDcCode() == 0) {
								orderAdapter.setData(result.getRows());
								lvOrder.setAdapter(orderAdapter);
								orderAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(MyOrderActivity.this, "网络不给力",
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(MyOrderActivity.this, "网络不给力",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	private void getPayService() {
		DcnHttpConnection.AsyncHttpGetStr(PayActivity.payUrl("GetMyPayService"),
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int errorCode, Exception e) {
						// Unlike the order request, a service failure shows no toast of its own.
						CheckError.handleExceptionError(MyOrderActivity.this, errorCode, e);
					}

					@Override
					public void onDone(String response) {
						try {
							JSMyPayServiceResult result = new Gson().fromJson(response,
									JSMyPayServiceResult.class);
							if (result.getDcCode() == 0) {
								List<String> items = new ArrayList<String>();
								for (JSMyPayServiceResult.MyPayServiceList service : result.getRows()) {
									// Each row reads product name, space, option name, then
									// "（已失效）" unless bIsVaild is exactly TRUE, so a null flag also
									// marks the service as invalid. A newline and the start and
									// end times joined by " 至 " follow.
									items.add(service.getcProductName() + " " + service.getcParamName()
											+ (Boolean.TRUE.equals(service.getbIsVaild()) ? "" : "（已失效）")
											+ "\n" + service.getdBegimTm() + " 至 " + service.getdEndTm());
								}
								lvService.setAdapter(new ArrayAdapter<String>(MyOrderActivity.this,
										android.R.layout.simple_list_item_1, items));
							}
						} catch (Exception e) {
							// A parse failure keeps whatever the service list already shows.
							e.printStackTrace();
						}
					}
				});
	}

	public void toPayOrders(JSMyOrderResult.MyOrderList order) {
		// The order id becomes payOrder's long parameter. The callback runs only after the user
		// confirms the payment result dialog, and then refreshes both lists.
		PayActivity.payOrder(this, order.getiID(), new CommFunc.OnMsgDlgEvenet() {
			@Override
			public void OnDone() {
				getOrderList();
				getPayService();
			}
		});
	}

	public void closeOrder(final int iID) {
		CommFunc.showConfirmDlg(this, "确定关闭此订单？", new CommFunc.OnConfirmDlgEvenet() {
			@Override
			public void OnDone() {
				Map<String, String> params = new HashMap<String, String>();
				// The order id is posted as the form field iID, the same field payOrder uses.
				params.put("iID", String.valueOf(iID));
				DcnHttpConnection.AsyncHttpPostStr(PayActivity.payUrl("CloseOrder"), params,
						new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

							@Override
							public void onError(int errorCode, Exception e) {
								Toast.makeText(MyOrderActivity.this, "网络不给力",
										Toast.LENGTH_LONG).show();
								CheckError.handleExceptionError(MyOrderActivity.this, errorCode, e);
							}

							@Override
							public void onDone(String response) {
								try {
									JSResult result = new Gson().fromJson(response, JSResult.class);
									if (result.getDcCode() == 0) {
										Toast.makeText(MyOrderActivity.this, "订单已关闭",
												Toast.LENGTH_SHORT).show();
										// Only the orders are reloaded, since closing an order
										// does not change the service list.
										getOrderList();
									} else {
										Global.showMsgDlg(MyOrderActivity.this, result.getDcMessage());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
		});
	}
}
