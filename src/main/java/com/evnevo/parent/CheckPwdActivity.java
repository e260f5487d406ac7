/*
 * Shows the activity_check_pwd layout and nothing more; no controls are wired.
 */
package com.evnevo.parent;

import android.os.Bundle;

import com.evnevo.parent.common.MyBaseActivity;

public class CheckPwdActivity extends MyBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_pwd);
	}
}
