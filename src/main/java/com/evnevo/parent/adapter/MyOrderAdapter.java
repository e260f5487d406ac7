/*
 * Shows the user's orders in item_myorder rows and lets each unsettled order be paid or closed
 * through the owning MyOrderActivity. setData stores the list that getCount and getView read, so
 * it must be set before the list draws. getView reuses rows through a ViewHolder kept in the view
 * tag and maps the numeric status to a label. It shows the pay and close buttons only for status
 * 0. Button clicks pass the row's order, or its ID, back to the activity, which does the actual
 * work.
 */
package com.evnevo.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.parent.MyOrderActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.model.JSMyOrderResult;

import dcn.libs.HttpConnection.DcnImageLoader;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

	private List<JSMyOrderResult.MyOrderList> orderDataList;
	/**
	 * Typed as the activity rather than a plain Context so the click handlers can call toPayOrders
	 * and closeOrder on it.
	 */
	private MyOrderActivity mContext;
	private LayoutInflater mInflater;	
	DcnImageLoader dcnImageLoader;

	public MyOrderAdapter(MyOrderActivity c) {
		mContext = c;
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return orderDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<JSMyOrderResult.MyOrderList> data) {
		orderDataList = data;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row looks up its child views once and stores them in its tag. A recycled row
		// reads them back and skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_myorder, null);
			holder.imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.textViewBuyDate = (TextView) convertView
					.findViewById(R.id.textViewBuyDate);
			holder.textViewID = (TextView) convertView
					.findViewById(R.id.textViewID);
			holder.textViewStatus = (TextView) convertView
					.findViewById(R.id.textViewStatus);
			holder.textViewTitle = (TextView) convertView
					.findViewById(R.id.textViewTitle);
			holder.textViewDate = (TextView) convertView
					.findViewById(R.id.textViewDate);
			holder.textViewPrice = (TextView) convertView
					.findViewById(R.id.textViewPrice);
			holder.btnPay = (Button) convertView
					.findViewById(R.id.buttonBuy);
			holder.btnClose = (Button) convertView
					.findViewById(R.id.buttonClose);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the anonymous listeners below can capture it. Each bind replaces those
		// listeners, so a recycled row always acts on the order it currently shows.
		final JSMyOrderResult.MyOrderList eduMedia = orderDataList.get(position);
		// Status 0, 1 and 3 map to waiting, successful and closed labels. Any other code, such as
		// 2, leaves the label empty.
		String status = "";
		if (eduMedia.getiStatus() == 0) {
			status = "等待交易";
		} else if (eduMedia.getiStatus() == 1) {
			status = "交易成功";
		} else if (eduMedia.getiStatus() == 3) {
			status = "关闭交易";
		}
		holder.textViewID.setText(String.valueOf(eduMedia.getiID()));
		holder.textViewBuyDate.setText(String.valueOf(eduMedia.getdTradeTime()));
		holder.textViewStatus.setText(status);
		holder.textViewTitle.setText(String.valueOf(eduMedia.getcTitle()));		
		holder.textViewDate.setText(String.valueOf(eduMedia.getdCreateTime()));
		holder.textViewPrice.setText(String.valueOf(eduMedia.getfTotalMoney()));
		
				// Visibility is set in both branches because rows are recycled. A row that last
				// showed a status-0 order must hide its buttons when it is rebound to a finished
				// one.
				if (eduMedia.getiStatus() != 0) {// 0:待交易
					holder.btnPay.setVisibility(View.GONE);
					holder.btnClose.setVisibility(View.GONE);
				} else {
					holder.btnPay.setVisibility(View.VISIBLE);
					holder.btnClose.setVisibility(View.VISIBLE);
				}

				// Listeners are set again on every bind, replacing the ones left from the row's
				// previous order.
				holder.btnPay.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						//支付
						mContext.toPayOrders(eduMedia);	
					}
				});
				holder.btnClose.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {						
						//关闭订单
						mContext.closeOrder(eduMedia.getiID());
					}
				});		
				
		return convertView;
	}
	
	/**
	 * Holds a row's child views so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView imageView1;
		TextView textViewBuyDate;
		TextView textViewID;
		TextView textViewTitle;
		TextView textViewStatus;
		TextView textViewDate;
		TextView textViewPrice;
		Button btnPay;
		Button btnClose;		
	}

}
