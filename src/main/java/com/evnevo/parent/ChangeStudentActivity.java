/*
 * Sets the user id before SystemDAO.bindingUser and the login run, then does the login on a worker
 * thread and posts the switch to IndexActivity back to the UI thread.
 */
package com.evnevo.parent;

import android.content.Intent;
import android.os.Bundle;

import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.sql.SystemDAO;
import com.evnevo.parent.util.SyncUserLogin;

/**
 * 切换幼儿：以Global.iChildID重新登录，再打开主界面。
 */
public class ChangeStudentActivity extends MyBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_student);
		// SyncUserLogin takes the child from the saved login
		Global.userLoginInfo.setUserId(String.valueOf(Global.iChildID));
		SystemDAO.bindingUser(this);
		// Navigation waits until the SyncUserLogin constructor returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				new SyncUserLogin(ChangeStudentActivity.this);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(ChangeStudentActivity.this, IndexActivity.class));
						finish();
					}
				});
			}
		}).start();
	}

}
