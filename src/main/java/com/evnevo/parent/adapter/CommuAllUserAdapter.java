/*
 * Shows user groups as an expandable list whose group rows carry the group name and a check box
 * drawn from the group's check flag, and whose child rows carry a user's name, photo and check
 * state. The outer index of childData is the group position, so any non-empty childData needs one
 * user list per group. A user's photo is read from a local file named after the user id; when that
 * file is missing, a default image is shown and the user is handed to the activity's setUserPhoto.
 * Inflated rows keep a view holder in their tag, so recycled rows skip the view lookups.
 */
package com.evnevo.parent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.parent.MainActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.model.JSUser;
import com.evnevo.parent.util.ComUtil;
import com.evnevo.parent.util.ThumbUtil;

import java.io.File;
import java.util.List;

public class CommuAllUserAdapter extends BaseExpandableListAdapter {
	/**
	 * Used both to reach the layout inflater and to call setUserPhoto on the activity when a user
	 * has no local photo file.
	 */
	public MainActivity context;
	private List<JSUser.Group> groupData;
	/**
	 * Indexed first by group position, then by child position. If this list is empty, every group
	 * reports zero children.
	 */
	private List<List<JSUser.Group.User>> childData;

	/**
	 * Holds the views of one group row and is stored as the row's tag, so a recycled row is bound
	 * without another findViewById.
	 */
	static class GViewHolder {
		TextView groupname;
		CheckBox g_cb;
	}

	static class CViewHolder {
		TextView user_name;
		ImageView user_header;
		CheckBox c_cb;
	}

	public CommuAllUserAdapter(MainActivity context,
			List<JSUser.Group> groupData,
			List<List<JSUser.Group.User>> childData) {
		this.context = context;
		this.groupData = groupData;
		this.childData = childData;
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The empty check covers only the whole list. When it is not empty, it must have an entry
		// at every group position, or get throws IndexOutOfBoundsException.
		return childData.size() == 0 ? 0 : childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childData.size() == 0 ? null : childData.get(groupPosition)
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so child ids repeat across groups; hasStableIds returns false
		// to match.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GViewHolder viewholder;
		if (convertView == null) {
			LayoutInflater flater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = flater.inflate(R.layout.commu_user_g, parent, false);
			viewholder = new GViewHolder();
			viewholder.groupname = (TextView) convertView
					.findViewById(R.id.groupname);
			viewholder.g_cb = (CheckBox) convertView.findViewById(R.id.g_cb);
			// The check box is hidden only when the row is first inflated. Later binds change its
			// checked state and drawable but never its visibility.
			viewholder.g_cb.setVisibility(View.INVISIBLE);
			convertView.setTag(viewholder);
		} else {
			viewholder = (GViewHolder) convertView.getTag();
		}
		JSUser.Group group = groupData.get(groupPosition);
		viewholder.g_cb.setFocusable(false);
		viewholder.g_cb.setClickable(true);
		// Both branches set the checked state and the drawable because a recycled holder still
		// shows the previous group's state: d10_2 when checked, d10_1 when not.
		if (group.isCheck()) {
			viewholder.g_cb.setChecked(true);
			viewholder.g_cb.setButtonDrawable(R.drawable.d10_2);
		} else {
			viewholder.g_cb.setChecked(false);
			viewholder.g_cb.setButtonDrawable(R.drawable.d10_1);
		}
		viewholder.groupname.setText(group.getGroupName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		CViewHolder viewholder;
		if (convertView == null) {
			LayoutInflater flater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = flater.inflate(R.layout.commu_user_d, parent, false);
			viewholder = new CViewHolder();
			viewholder.user_header = (ImageView) convertView
					.findViewById(R.id.user_header);
			viewholder.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			viewholder.c_cb = (CheckBox) convertView.findViewById(R.id.c_cb);
			viewholder.c_cb.setVisibility(View.INVISIBLE);
			convertView.setTag(viewholder);
		} else {
			viewholder = (CViewHolder) convertView.getTag();
		}

		JSUser.Group.User user = childData.get(groupPosition).get(childPosition);
		viewholder.user_name.setText(user.getcUserChiName());					
		// The photo view's id is replaced by the user's id on every bind, whether or not a photo
		// file exists.
		viewholder.user_header.setId(user.getiUserID());
		// The photo path is USER_PHOTO_PATH() with the user id appended and no extension. For
		// example, user id 42 looks for that directory plus "42".
		if (new File(ComUtil.USER_PHOTO_PATH() + user.getiUserID()).exists()) {				
			Bitmap bit = ThumbUtil.getimage(ComUtil.USER_PHOTO_PATH()
					+ user.getiUserID());		
			viewholder.user_header.setImageBitmap(bit);
		} else {
			// The default image d10_3 stays until a later bind finds the file, and setUserPhoto is
			// called again on each bind while the file is missing.
			viewholder.user_header.setImageResource(R.drawable.d10_3);
			viewholder.user_header.setId(user.getiUserID());
			context.setUserPhoto(user);
		}
		viewholder.c_cb.setFocusable(false);
		viewholder.c_cb.setClickable(true);
		if (user.isCheck()) {
			viewholder.c_cb.setChecked(true);
			viewholder.c_cb.setButtonDrawable(R.drawable.d10_2);
		} else {
			viewholder.c_cb.setChecked(false);
			viewholder.c_cb.setButtonDrawable(R.drawable.d10_1);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Only forwards to the base class.
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
