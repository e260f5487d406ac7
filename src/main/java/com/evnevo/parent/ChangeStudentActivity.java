package com.evnevo.parent;

import android.content.Intent;
import android.os.Bundle;

import com.evnevo.parent.common.MyBaseActivity;

public class ChangeStudentActivity extends MyBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_student);
		// Opens IndexActivity at once and closes itself, so the layout set above is never used.
		startActivity(new Intent(this, IndexActivity.class));
		finish();
	}

}
