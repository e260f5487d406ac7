/*
 * Shows the stored log entries for Global.logType in one text view. One button reloads the list.
 * The other deletes the entries through LogDAO.removeAll and then reloads.
 */
package com.evnevo.parent;

import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.LogDemo;
import com.evnevo.parent.sql.LogDAO;

import java.util.List;

public class LogInfoActivity extends MyBaseActivity {

	private TextView textView1;
	private Button button1;
	private Button button2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_info);
		textView1 = (TextView) findViewById(R.id.textView1);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);

		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogInfoActivity.this.getLog();
			}
		});
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogDAO.removeAll();
				LogInfoActivity.this.getLog();
			}
		});

		getLog();

	}

	/**
	 * Builds one line per entry from its type, content and time, in the order LogDAO returns them.
	 * An empty list clears the text.
	 */
	private void getLog() {

		List<LogDemo> list = LogDAO.reString(Global.logType);
		LogDemo logDemo;
		if (list.size() > 0) {
			String string = "";
			for (int i = 0; i < list.size(); i++) {

				logDemo = list.get(i);
				string = string + "类型：" + logDemo.getcLog() + "内容："
						+ logDemo.getContent() + "时间：" + logDemo.getDate()
						+ "\n";
			}

			textView1.setText(string);
		} else {
			textView1.setText("");

		}

	}

	private PowerManager.WakeLock wakeLock;

}
