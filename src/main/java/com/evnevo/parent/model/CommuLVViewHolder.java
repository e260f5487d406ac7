/*
 * Holds the view references for one list row as public fields that callers set and read directly:
 * avatar, user name, send time, text, and the picture and voice icons with their wrappers.
 */
package com.evnevo.parent.model;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommuLVViewHolder {

    public ImageView icon;
    public TextView tvUserName;
    public TextView tvSendTime;
    public TextView tvContent;
    public ImageView iv_picture;
    public ImageView iv_voice;
    public LinearLayout commu_picWrapper;
    public LinearLayout commu_voiceWrapper;


}
