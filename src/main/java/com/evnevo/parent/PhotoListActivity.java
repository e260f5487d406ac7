/*
 * Shows a swipeable set of photos in a ViewFlow with a circle indicator. It opens at the photo
 * given by the intent's position, or at the first photo when none is given.
 */
package com.evnevo.parent;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.evnevo.parent.adapter.PhotoListAdapter;
import com.evnevo.parent.common.MyBaseActivity;

import java.util.ArrayList;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class PhotoListActivity extends MyBaseActivity {
	private ViewFlow viewFlow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The name and path lists come from the intent and go to PhotoListAdapter unchanged.
		ArrayList<String> names = this.getIntent().getStringArrayListExtra(
				"name");
		ArrayList<String> path = this.getIntent().getStringArrayListExtra(
				"path");
		int position = this.getIntent().getIntExtra("position", -1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_list);
		// A missing position extra opens the first photo.
		if (position == -1) {
			position = 0;
		}
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		PhotoListAdapter photoListAdapter = new PhotoListAdapter(
				PhotoListActivity.this, names, path);
		viewFlow.setAdapter(photoListAdapter, position);

		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		Toast toast=Toast.makeText(getApplicationContext(), "点击图片可放大查看", Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Android calls this only for changes the activity handles itself; the new configuration is
	 * passed on to the ViewFlow.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		viewFlow.onConfigurationChanged(newConfig);
	}
}
