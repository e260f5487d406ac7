/*
 * Lets the user pick one option of a product and pay for it in two server steps. SaveOrder creates
 * an order, then payOrder posts PayOrder with the returned order id. The product id, type, name
 * and description come from intent extras. The options loaded in onCreate are kept in paramList,
 * whose positions match the single-choice rows, so the checked row picks the option id. payUrl and
 * payOrder are package-level statics that MyOrderActivity also uses to pay existing orders.
 */
package com.evnevo.parent;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.common.CommFunc;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSPayOrderResult;
import com.evnevo.parent.model.JSProductParamResult;
import com.evnevo.parent.model.ProductParamList;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购买商品服务：选择服务项目，下单后支付。
 */
public class PayActivity extends MyBaseActivity {

	/**
	 * Both id and type default to 0 when the extras are missing and are sent as-is with the order.
	 */
	private int productId;
	private int productType;
	private ListView lvParams;
	/**
	 * Null until the options load successfully; saveOrder refuses to order before then.
	 */
	private List<ProductParamList> paramList;
	/**
	 * Kept in a field so the asynchronous order callbacks can dismiss it.
	 */
	private AlertDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		productId = getIntent().getIntExtra("id", 0);
		productType = getIntent().getIntExtra("type", 0);
		((TextView) findViewById(R.id.payName)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.payDesc)).setText(getIntent().getStringExtra("desc"));
		lvParams = (ListView) findViewById(R.id.payParams);

		Button btnBack = (Button) findViewById(R.id.payBtnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btnBuy = (Button) findViewById(R.id.payBtnBuy);
		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveOrder();
			}
		});

		getProductParam();
	}

	/**
	 * 商品支付服务的地址，调用方追加参数。
	 */
	static String payUrl(String action) {
		RequestParams rP = new RequestParams();
		// Builds the base URL from mediaAddr and the action, then adds the session and a fresh
		// Time/Hash pair from a new RequestParams on every call. Callers append further parameters
		// with "&".
		return Global.mediaAddr + "Pay/Ajax/DcCdWebManage.ashx?action=" + action
				+ "&Session=" + Global.sessionId + "&Time=" + rP.getTime()
				+ "&Hash=" + rP.getHash();
	}

	private void getProductParam() {
		DcnHttpConnection.AsyncHttpGetStr(payUrl("GetProductParam") + "&iProductID=" + productId,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int errorCode, Exception e) {
						Toast.makeText(PayActivity.this, "网络不给力", Toast.LENGTH_LONG).show();
						CheckError.handleExceptionError(PayActivity.this, errorCode, e);
					}

					@Override
					public void onDone(String response) {
						try {
							JSProductParamResult result = new Gson().fromJson(response,
									JSProductParamResult.class);
							if (result.getDcCode() == 0) {
								paramList = result.getRows();
								List<String> items = new ArrayList<String>();
								for (ProductParamList param : paramList) {
									// Each row reads option name, a full-width space, the price,
									// then "元". Rows follow paramList order, which saveOrder
									// depends on.
									items.add(param.getcName() + "　" + param.getfMoney() + "元");
								}
								lvParams.setAdapter(new ArrayAdapter<String>(PayActivity.this,
										android.R.layout.simple_list_item_single_choice, items));
							} else {
								Global.showMsgDlg(PayActivity.this, result.getDcMessage());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void saveOrder() {
		// INVALID_POSITION means no row is checked yet.
		int position = lvParams.getCheckedItemPosition();
		if (paramList == null || position == ListView.INVALID_POSITION) {
			Toast.makeText(this, "请选择服务项目", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("iProductID", String.valueOf(productId));
		params.put("iProductType", String.valueOf(productType));
		// The checked position indexes paramList directly because the rows were built from it in
		// the same order.
		params.put("iParamID", String.valueOf(paramList.get(position).getiID()));
		waitDialog = Global.showWaitDlg(this, "正在下单");
		DcnHttpConnection.AsyncHttpPostStr(payUrl("SaveOrder"), params,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int errorCode, Exception e) {
						waitDialog.dismiss();
						Toast.makeText(PayActivity.this, "网络不给力", Toast.LENGTH_LONG).show();
						CheckError.handleExceptionError(PayActivity.this, errorCode, e);
					}

					@Override
					public void onDone(String response) {
						// The wait dialog is dismissed before parsing, so it closes on success, on
						// server error and on a parse failure.
						waitDialog.dismiss();
						try {
							JSPayOrderResult order = new Gson().fromJson(response,
									JSPayOrderResult.class);
							if (order.getDcCode() == 0) {
								// On success the new order is paid at once, and this screen
								// finishes only after the user confirms the payment result.
								payOrder(PayActivity.this, order.getiID(),
										new CommFunc.OnMsgDlgEvenet() {
											@Override
											public void OnDone() {
												finish();
											}
										});
							} else {
								// The order was not created; the server's message is shown and the
								// screen stays open so the user can retry.
								Global.showMsgDlg(PayActivity.this, order.getDcMessage());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 支付订单；结果对话框点确定后调用onDone。
	 */
	static void payOrder(final Activity activity, long orderId,
			final CommFunc.OnMsgDlgEvenet onDone) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("iID", String.valueOf(orderId));
		DcnHttpConnection.AsyncHttpPostStr(payUrl("PayOrder"), params,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int errorCode, Exception e) {
						// On a network failure onDone is never called, so the caller neither
						// refreshes nor finishes.
						Toast.makeText(activity, "网络不给力", Toast.LENGTH_LONG).show();
						CheckError.handleExceptionError(activity, errorCode, e);
					}

					@Override
					public void onDone(String response) {
						try {
							JSPayOrderResult result = new Gson().fromJson(response,
									JSPayOrderResult.class);
							if (result.getDcCode() == 0) {
								// Success and failure both hand the same onDone to the dialog, so
								// the caller continues either way. An unpaid order stays open for
								// "我的订单".
								CommFunc.showMsgDlg(activity, "支付成功", onDone);
							} else {
								CommFunc.showMsgDlg(activity, "订单尚未支付，可在“我的订单”中继续支付", onDone);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}
