/*
 * Feeds an expandable list of contact groups whose children are users. Each row shows a name and a
 * checkmark image chosen from the item's isCheck flag. groupData and childData are parallel lists:
 * childData.get(i) holds the users of groupData.get(i). Both are held by reference, so the caller
 * can change the check flags and call notifyDataSetChanged to redraw. Child rows also load a user
 * avatar through one shared DcnImageLoader, and the view's tag matches late results to the row
 * that asked for them.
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

import com.evnevo.parent.Global;
import com.evnevo.parent.R;
import com.evnevo.parent.model.JSUser;
import com.evnevo.parent.util.ComUtil;

import dcn.libs.HttpConnection.DcnImageLoader;

import java.util.List;

public class CommuAllCantactAdapter extends BaseExpandableListAdapter {

    static class GViewHolder {
        TextView groupname;
        CheckBox g_cb;
    }

    static class CViewHolder {
        ImageView user_header;
        TextView user_name;
        CheckBox c_cb;
    }

    public Context context;
    private List<JSUser.Group> groupData;
    /**
     * Once non-empty, this list must have the same size and order as groupData; while it is empty,
     * every group reports zero children.
     */
    private List<List<JSUser.Group.User>> childData;
    private DcnImageLoader dcnImageLoader;

    public CommuAllCantactAdapter(Context context,
            List<JSUser.Group> groupData, List<List<JSUser.Group.User>> childData) {
        this.context = context;
        this.groupData = groupData;
        this.childData = childData;

        dcnImageLoader = new DcnImageLoader(context, ComUtil.IMAGE_PATH(),
                150, 150, 80, 1);
    }


    public int getGroupCount() {
        return groupData.size();
    }


    public int getChildrenCount(int groupPosition) {
        // An empty childData yields 0 children for any group instead of indexing into the list.
        return childData.size() == 0 ? 0 : childData.get(groupPosition)
                .size();
    }


    public Object getGroup(int groupPosition) {
        return groupData.get(groupPosition);
    }


    public Object getChild(int groupPosition, int childPosition) {
        // Returns null instead of a user when childData is empty.
        return childData.size() == 0 ? null : childData.get(groupPosition)
                .get(childPosition);
    }


    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    /**
     * IDs are plain positions, which is why hasStableIds returns false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    public boolean hasStableIds() {
        return false;
    }


    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GViewHolder holder = null;
        if (convertView == null) {
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.commu_user_g, parent, false);
            holder = new GViewHolder();
            holder.groupname = (TextView) convertView
                    .findViewById(R.id.groupname);
            holder.g_cb = (CheckBox) convertView.findViewById(R.id.g_cb);
            // The checkbox stays in the layout but is hidden; its state is still set on every
            // bind.
            holder.g_cb.setVisibility(View.INVISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (GViewHolder) convertView.getTag();
        }
        JSUser.Group group = groupData.get(groupPosition);
        // The checkbox is made non-focusable so it does not take focus from the row, which keeps
        // row clicks reaching the list.
        holder.g_cb.setFocusable(false);
        holder.g_cb.setClickable(true);
        // Both branches set the checked state and the drawable, because a recycled view keeps the
        // last group's state; d10_2 marks checked and d10_1 unchecked.
        if (group.isCheck()) {
            holder.g_cb.setChecked(true);
            holder.g_cb.setButtonDrawable(R.drawable.d10_2);
        } else {
            holder.g_cb.setChecked(false);
            holder.g_cb.setButtonDrawable(R.drawable.d10_1);
        }
        holder.groupname.setText(group.getGroupName());
        return convertView;
    }


    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        CViewHolder holder = null;
        if (convertView == null) {
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.commu_user_d, parent, false);
            holder = new CViewHolder();
            holder.user_header = (ImageView) convertView
                    .findViewById(R.id.user_header);
            holder.user_name = (TextView) convertView
                    .findViewById(R.id.user_name);
            holder.c_cb = (CheckBox) convertView.findViewById(R.id.c_cb);
            holder.c_cb.setVisibility(View.INVISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (CViewHolder) convertView.getTag();
        }

        JSUser.Group.User user = childData.get(groupPosition).get(childPosition);
        holder.user_name.setText(user.getcUserChiName());

        // For photo URL "u/" and file "b.jpg", this gives mediaAddr + "u/72/b.jpg".
        String address = Global.mediaAddr + user.getcPhotoUrl() + "72/"
                + user.getcPhotoFileName();

        holder.user_header.setImageResource(R.drawable.d10_3);
        // The view's ID carries the user ID, so a handler given this view can tell which user it
        // shows.
        holder.user_header.setId(user.getiUserID());
        // The tag lets the callback skip results for a URL this recycled view no longer shows. The
        // placeholder set above stays while the load is pending or if it fails.
        holder.user_header.setTag(address);
        final ImageView imageView1 = holder.user_header;
        Bitmap bitmap = dcnImageLoader.loadImage(address,
                new DcnImageLoader.OnImageCallback() {
                    @Override
                    public void refresh(Bitmap bm, String url) {
                        if (null != bm) {
                            if (imageView1.getTag() != null
                                    && imageView1.getTag().equals(url))
                                imageView1.setImageBitmap(bm);
                        } else if (imageView1.getTag() != null
                                && imageView1.getTag().equals(url)) {
                            imageView1.setImageResource(R.drawable.d10_3);
                        }
                    }
                });
        if (null != bitmap) {
            holder.user_header.setImageBitmap(bitmap);
        }

        holder.c_cb.setFocusable(false);
        holder.c_cb.setClickable(true);
        if (user.isCheck()) {
            holder.c_cb.setChecked(true);
            holder.c_cb.setButtonDrawable(R.drawable.d10_2);
        } else {
            holder.c_cb.setChecked(false);
            holder.c_cb.setButtonDrawable(R.drawable.d10_1);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
