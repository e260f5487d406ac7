/*
 * Adds GrowingFragment actions to the unsent-record rows built by UnloadMediaAdapter. The base
 * getView fills the row and hides the more button, then this subclass sets the open listeners and
 * shows the button again. The more menu either deletes the record through the fragment and drops
 * it from this adapter's list, or collects it.
 */
package com.evnevo.parent.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.evnevo.parent.R;
import com.evnevo.parent.fragment.GrowingFragment;
import com.evnevo.parent.model.JSMediaUnload;

/**
 * The unsent-records rows of UnloadMediaAdapter, with GrowingFragment's actions: tap the picture
 * or play icon to open, the more button to delete or collect.
 */
public class GrowUnloadAdapter extends UnloadMediaAdapter {
	public GrowingFragment mainContext;
	/**
	 * Index 0 deletes and any other index collects, as checked in the dialog handler.
	 */
	private String[] mediaItems = { "删除", "收藏" };

	public GrowUnloadAdapter(GrowingFragment mainContext) {
		super(mainContext.getActivity());
		this.mainContext = mainContext;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Must run first, because the base binding hides buttonMore, which is made visible again
		// below.
		convertView = super.getView(position, convertView, parent);
		final JSMediaUnload unloadMedia = mDataList.get(position);

		View.OnClickListener openListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainContext.openMedia(unloadMedia);
			}
		};
		convertView.findViewById(R.id.imageViewMediaImage).setOnClickListener(openListener);
		convertView.findViewById(R.id.imageView1).setOnClickListener(openListener);

		View buttonMore = convertView.findViewById(R.id.buttonMore);
		buttonMore.setVisibility(View.VISIBLE);
		buttonMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mainContext.getActivity()).setItems(mediaItems,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									mainContext.unloadMediaDel(unloadMedia);
									// Removed by object rather than position, so the bound item is
									// the one taken out; the refresh then redraws the list without
									// it.
									mDataList.remove(unloadMedia);
									notifyDataSetChanged();
								} else {
									mainContext.unloadMediaCol(unloadMedia);
								}
							}
						}).create().show();
			}
		});
		return convertView;
	}
}
