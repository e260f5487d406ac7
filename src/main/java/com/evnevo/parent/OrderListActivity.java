/*
 * Shows the product list fetched from the pay service and opens PayActivity for the tapped
 * product. onCreate wires the back button, a button to MyOrderActivity and the row click, then
 * calls getOrderList. getOrderList shows a wait dialog, requests GetProductList and, on dcCode 0,
 * gives the rows to OrderAdapter. The list gets its adapter only on success, so rows can be tapped
 * only after orderList is filled.
 */
package com.evnevo.parent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.adapter.OrderAdapter;
import com.evnevo.parent.model.JSOrderResult;
import com.evnevo.parent.model.OrderList;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.List;

public class OrderListActivity extends Activity {
	Button buttonBack;
	private ListView lvOrder;
	private OrderAdapter orderAdapter;
	private JSOrderResult jsOrderResult;
	/**
	 * Filled only on a successful load; the row-click handler indexes it by the tapped position.
	 */
	private List<OrderList> orderList;
	private AlertDialog waitDialog;
	private Button buttonOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);

		buttonBack = (Button) findViewById(R.id.btnBack);
		this.buttonOrder = (Button) findViewById(R.id.buttonOrder);
		lvOrder = (ListView) findViewById(R.id.listViewOrder);

		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OrderListActivity.this.finish();
			}
		});
		this.buttonOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderListActivity.this,
						MyOrderActivity.class);
				startActivity(intent);
			}
		});
		lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(OrderListActivity.this,
						PayActivity.class);
				// Sends the tapped product's id, name, type and description as separate extras,
				// not the OrderList object.
				intent.putExtra("id", orderList.get(position).getiID());
				intent.putExtra("name", orderList.get(position).getcName());
				intent.putExtra("type", orderList.get(position).getiType());
				intent.putExtra("desc", orderList.get(position)
						.getcDescription());
				startActivity(intent);
			}
		});
		// The adapter is created empty here and attached to the ListView only once data arrives.
		orderAdapter = new OrderAdapter(this);
		getOrderList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void getOrderList() {
		waitDialog = Global.showWaitDlg(this, "加载中");
		RequestParams rP = new RequestParams();
		// GET request against mediaAddr, not serverAddr; session, time and hash come from a fresh
		// RequestParams.
		DcnHttpConnection.AsyncHttpGetStr(Global.mediaAddr
				+ "Pay/Ajax/DcCdWebManage.ashx?action=GetProductList"
				+ "&Session=" + Global.sessionId + "&Time=" + rP.getTime()
				+ "&Hash=" + rP.getHash(), new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

			@Override
			public void onError(int ErrorCode, Exception e) {
				// On a network error the user sees a toast, CheckError handles the code, and the
				// wait dialog is closed.
				Toast.makeText(OrderListActivity.this, "网络不给力", Toast.LENGTH_LONG)
						.show();
				CheckError.handleExceptionError(OrderListActivity.this,
						ErrorCode, e);
				waitDialog.dismiss();

			}

			@Override
			public void onDone(String Response) {
				try {
					Gson g = new Gson();
					jsOrderResult = g.fromJson(Response, JSOrderResult.class);
					// A dcCode of 0 means success. Any other code only shows a toast and leaves
					// the list as it was.
					if (jsOrderResult.getDcCode() == 0) {
						orderList = jsOrderResult.getRows();
						orderAdapter.setData(orderList);
						lvOrder.setAdapter(orderAdapter);
						orderAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(OrderListActivity.this, "网络不给力",
								Toast.LENGTH_LONG).show();
					}
					waitDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(OrderListActivity.this, "网络不给力",
							Toast.LENGTH_LONG).show();
					waitDialog.dismiss();
				}

			}
		});
	}

}
