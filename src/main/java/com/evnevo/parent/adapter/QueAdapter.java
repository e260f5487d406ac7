package com.evnevo.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnevo.parent.R;
import com.evnevo.parent.model.JSQueResult;

import java.util.List;

/**
 * The user's feedback questions: type, question and the answer, if any.
 */
public class QueAdapter extends BaseAdapter {

	// Same order as the type spinner of AddQueActivity; iType is the spinner position.
	private static final String[] mType = { "功能使用咨询", "使用遇到问题", "系统错误反馈",
			"操作需要改进", "期望有的功能" };

	private List<JSQueResult.QueList> queList;
	private LayoutInflater mInflater;

	public QueAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return queList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<JSQueResult.QueList> data) {
		queList = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.que_item, null);
		}
		TextView textViewType = (TextView) convertView.findViewById(R.id.textViewQueType);
		TextView textViewQuestion = (TextView) convertView.findViewById(R.id.textViewQueQuestion);
		TextView textViewAnswer = (TextView) convertView.findViewById(R.id.textViewQueAnswer);

		JSQueResult.QueList que = queList.get(position);
		int type = que.getiType();
		textViewType.setText(type >= 0 && type < mType.length ? mType[type] : "");
		textViewQuestion.setText("问：" + que.getcQuestion());
		String answer = que.getcAnswer();
		textViewAnswer.setText("答：" + (answer == null || answer.equals("") ? "暂未回复" : answer));
		return convertView;
	}
}
