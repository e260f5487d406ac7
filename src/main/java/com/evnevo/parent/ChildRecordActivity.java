/*
 * Shows the activity_child_record layout only; it wires no controls and loads no data.
 */
package com.evnevo.parent;

import android.os.Bundle;

import com.evnevo.parent.common.MyBaseActivity;

public class ChildRecordActivity extends MyBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_record);
	}
}
