/*
 * Shows a fixed list of six system menu entries and, when one is tapped, finishes with RESULT_OK
 * and the entry's index in the "type" extra; the caller decides what each type does. The back
 * button finishes with no result set.
 */
package com.evnevo.parent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSAuthResult;

import java.util.List;
import java.util.Map;

public class SysMenuActivity extends MyBaseActivity {
	Button btnBack;
	ListView listView1;

	private JSAuthResult jsAuthResult;
	private List<Map<String, Object>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_menu);
		btnBack = (Button) findViewById(R.id.btnLeft);
		listView1 = (ListView) findViewById(R.id.listView1);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SysMenuActivity.this.finish();
			}
		});

		// The order here defines the type codes: 0 switch child, 1 system info, 2 change password,
		// 3 feedback, 4 log out of the current account, 5 exit the app.
		String[] arrSysMenuItems = { "切换幼儿", "系统信息", "修改密码", "问题反馈", "退出当前账号",
				"退出系统" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, arrSysMenuItems);
		listView1.setAdapter(adapter);

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int selectedPosition, long id) {
				// Each position maps to the same number, and any position outside 0 to 5 falls to
				// the default and reports 0.
				int iMenuType = 0;

				switch (selectedPosition) {
				case 0:
					iMenuType = 0;
					break;
				case 1:
					iMenuType = 1;
					break;
				case 2:
					iMenuType = 2;
					break;
				case 3:
					iMenuType = 3;
					break;
				case 4:
					iMenuType = 4;
					break;
				case 5:
					iMenuType = 5;
					break;
				default:
					break;
				}

				Intent intent = new Intent();
				intent.putExtra("type", iMenuType);
				SysMenuActivity.this.setResult(RESULT_OK, intent);
				SysMenuActivity.this.finish();
			}
		});
	}
}
