/*
 * Feeds an ExpandableListView of groups, each expanding to its users, with a checkbox on every
 * group row and every user row. groupData and childData are parallel lists: childData.get(i) holds
 * the users under groupData.get(i). A tap on a checkbox writes the new state into the model's
 * check flag and into the activity's checks map, keyed by user. It then calls
 * notifyDataSetChanged, so getGroupView and getChildView redraw each row from those flags.
 * Checking a group checks all of its users; checking a user checks the group only when every user
 * in it is checked, and unchecking a user always unchecks its group.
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

import com.evnevo.parent.CommuUserSelectedActivity;
import com.evnevo.parent.Global;
import com.evnevo.parent.R;
import com.evnevo.parent.model.JSUser;
import com.evnevo.parent.util.ComUtil;

import dcn.libs.HttpConnection.DcnImageLoader;

import java.util.List;

public class CommuUserAdapter extends BaseExpandableListAdapter {

    private List<JSUser.Group> groupData;
    private List<List<JSUser.Group.User>> childData;

    /**
     * Public so the click listeners can reach the activity's checks map; it is also the Context
     * used to inflate rows and to build the image loader.
     */
    public CommuUserSelectedActivity context;

    static class GViewHolder {
        TextView groupname;
        CheckBox g_cb;
    }

    static class CViewHolder {
        ImageView user_header;
        TextView user_name;
        CheckBox c_cb;
    }

    /**
     * One loader serves the avatars of every child row; it is built with the path from
     * ComUtil.IMAGE_PATH().
     */
    DcnImageLoader dcnImageLoader;
    public CommuUserAdapter(CommuUserSelectedActivity commuUserActivity, List<JSUser.Group> groupData, List<List<JSUser.Group.User>> childData) {

        this.context = commuUserActivity;
        this.groupData = groupData;
        this.childData = childData;

        dcnImageLoader =new DcnImageLoader(this.context,
                ComUtil.IMAGE_PATH(), 150,150, 80, 1);
    }

    @Override
    public int getGroupCount() {
        return groupData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for every group while childData is empty; otherwise childData must have an
        // entry at groupPosition, so it has to be at least as long as groupData.
        return childData.size() == 0 ? 0 : childData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Gives null rather than throwing when no child lists were supplied, matching the empty
        // case in getChildrenCount.
        return childData.size() == 0 ? null : childData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so the list is told not to rely on them staying with an item
        // when the data changes.
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.commu_user_g, parent, false);
            holder = new GViewHolder();

            holder.groupname = (TextView) convertView.findViewById(R.id.groupname);
            holder.g_cb = (CheckBox) convertView.findViewById(R.id.g_cb);
            convertView.setTag(holder);
        } else {
            holder = (GViewHolder) convertView.getTag();
        }
        final JSUser.Group group = groupData.get(groupPosition);

        // An unfocusable checkbox leaves the group row able to take its own clicks for expanding
        // and collapsing, while setClickable(true) keeps the box itself tappable.
        holder.g_cb.setFocusable(false);
        holder.g_cb.setClickable(true);
        // The checked state and the drawable are both set on every bind because the row view may
        // be recycled from another group.
        if (group.isCheck()) {
            holder.g_cb.setChecked(true);
            holder.g_cb.setButtonDrawable(R.drawable.d10_2);
        } else {
            holder.g_cb.setChecked(false);
            holder.g_cb.setButtonDrawable(R.drawable.d10_1);
        }
        holder.groupname.setText(group.getGroupName());

        // A fresh listener replaces the old one on each bind, so groupPosition in it always
        // matches the group this view now shows.
        holder.g_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CheckBox s = (CheckBox) v;
                // The checkbox has already toggled before onClick runs, so isChecked() is the new
                // state. For example, tapping an unchecked group of 3 users sets the group and all
                // 3 users to true and puts 3 true entries into context.checks.
                if (s.isChecked()) {
                    s.setButtonDrawable(R.drawable.d10_2);
                    groupData.get(groupPosition).setCheck(true);
                    List<JSUser.Group.User> users = childData.get(groupPosition);
                    for (int i = 0; i < users.size(); i++) {
                        context.checks.put(users.get(i), true);
                        childData.get(groupPosition).get(i).setCheck(true);
                    }

                } else {
                    s.setButtonDrawable(R.drawable.d10_1);
                    groupData.get(groupPosition).setCheck(false);
                    List<JSUser.Group.User> users = childData.get(groupPosition);
                    for (int i = 0; i < users.size(); i++) {
                        context.checks.put(users.get(i), false);
                        childData.get(groupPosition).get(i).setCheck(false);
                    }
                }
                // Redraws the visible child rows so their boxes match the flags just written.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,

                             boolean isLastChild, View convertView, ViewGroup parent) {
        CViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.commu_user_d, parent, false);

            holder = new CViewHolder();

            holder.user_header = (ImageView) convertView.findViewById(R.id.user_header);
            holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            holder.c_cb = (CheckBox) convertView.findViewById(R.id.c_cb);
            convertView.setTag(holder);
        } else {
            holder = (CViewHolder) convertView.getTag();
        }
        final JSUser.Group.User user = childData.get(groupPosition).get(childPosition);

        holder.user_name.setText(user.getcUserChiName());

        // With photo URL "u/" and file "a.jpg" this gives Global.mediaAddr + "u/72/a.jpg".
        String filePath = Global.mediaAddr + user.getcPhotoUrl() + "72" + "/" +  user.getcPhotoFileName() ;

        // The placeholder is set first so a recycled row never shows the previous user's picture
        // while this one loads.
        holder.user_header.setImageResource(R.drawable.d10_3);
        // This replaces the inflated id with the user id; later binds still work because they use
        // the holder's cached reference, not findViewById.
        holder.user_header.setId(user.getiUserID());
        // The callback compares this tag with the path it loaded, so a late result for a row that
        // has since been rebound to another user is dropped.
        holder.user_header.setTag(filePath);

        final ImageView imageView1 = holder.user_header;
        // A non-null return is shown at once below; when it is null the picture arrives later
        // through refresh.
        Bitmap bitmap = dcnImageLoader.loadImage(filePath, new DcnImageLoader.OnImageCallback() {
            @Override
            public void refresh(Bitmap bitmap, String filePath) {
                if (bitmap != null) {
                    if (imageView1.getTag() != null  && imageView1.getTag().equals(filePath))
                    {
                        imageView1.setImageBitmap(bitmap);
                    }
                } else if (imageView1.getTag() != null && imageView1.getTag().equals(filePath)) {
                    // A failed load resets to the placeholder only while the row still shows this path.
                    imageView1.setImageResource(R.drawable.d10_3);
                }
            }
        });

        if (bitmap != null) {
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

        holder.c_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox s = (CheckBox) v;

                //设置checkbox可获取焦点
                s.setFocusable(true);

                // Checking the last unchecked user of 3 finds all 3 checked, so the group becomes
                // checked; if any user is still unchecked the group stays unchecked.
                if (s.isChecked()) {
                    s.setButtonDrawable(R.drawable.d10_2);
                    context.checks.put(user, true);
                    childData.get(groupPosition).get(childPosition).setCheck(true);
                    boolean isGroupAllUpdate = true;
                    List<JSUser.Group.User> users = childData.get(groupPosition);
                    for (int i = 0; i < users.size(); i++) {
                        if (!users.get(i).isCheck()) {
                            isGroupAllUpdate = false;
                            break;
                        }
                    }
                    groupData.get(groupPosition).setCheck(isGroupAllUpdate);
                } else {
                    s.setButtonDrawable(R.drawable.d10_1);
                    context.checks.put(user, false);
                    // One unchecked user is enough to uncheck the group, so no scan is needed on
                    // this branch.
                    groupData.get(groupPosition).setCheck(false);
                    childData.get(groupPosition).get(childPosition).setCheck(false);
                }
                // Redraws the group row so its checkbox shows the group flag just set.
                CommuUserAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Makes child rows selectable, so the list can deliver child click events.
        return true;
    }
}
