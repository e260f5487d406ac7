/*
 * Fills que_item rows with one feedback entry each: a type label looked up in a fixed table, the
 * question after a 问 prefix, and the answer after a 答 prefix.
 */
package com.evnevo.parent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnevo.parent.R;
import com.evnevo.parent.common.MyBaseAdapter;
import com.evnevo.parent.model.JSQueResult;

/**
 * The user's feedback questions: type, question and the answer, if any.
 */
public class QueAdapter extends MyBaseAdapter<JSQueResult.QueList> {

	// Same order as the type spinner of AddQueActivity; iType is the spinner position.
	private static final String[] mType = { "功能使用咨询", "使用遇到问题", "系统错误反馈",
			"操作需要改进", "期望有的功能" };

	public QueAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.que_item, null);
		}
		TextView textViewType = (TextView) convertView.findViewById(R.id.textViewQueType);
		TextView textViewQuestion = (TextView) convertView.findViewById(R.id.textViewQueQuestion);
		TextView textViewAnswer = (TextView) convertView.findViewById(R.id.textViewQueAnswer);

		JSQueResult.QueList que = mDataList.get(position);
		int type = que.getiType();
		// Types outside 0 to 4 show an empty label instead of throwing, e.g. iType 5 or -1 gives
		// "".
		textViewType.setText(type >= 0 && type < mType.length ? mType[type] : "");
		textViewQuestion.setText("问：" + que.getcQuestion());
		String answer = que.getcAnswer();
		// A null or empty answer shows 暂未回复, so unanswered questions still show the 答 line.
		textViewAnswer.setText("答：" + (answer == null || answer.equals("") ? "暂未回复" : answer));
		return convertView;
	}
}
