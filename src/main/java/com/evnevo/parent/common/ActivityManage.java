/*
 * Wraps a Context and turns each navigation request into an explicit Intent for one screen class.
 * Callers such as MyBaseActivity and MyBaseFragment hold one instance and call a method instead of
 * building Intents. Most targets are started with plain startActivity. The system menu is started
 * for a result, and IndexActivity is reached by two methods that differ only in the tiptype extra
 * they set.
 */
package com.evnevo.parent.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evnevo.parent.ApplyActivity;
import com.evnevo.parent.ChatListActivity;
import com.evnevo.parent.CourseActivity;
import com.evnevo.parent.EduActivity;
import com.evnevo.parent.IndexActivity;
import com.evnevo.parent.InfoActivity;
import com.evnevo.parent.RecipeActivity;
import com.evnevo.parent.RecordActivity;
import com.evnevo.parent.SysMenuActivity;
import com.evnevo.parent.TCActivity;
import com.evnevo.parent.TeacherNoticeActivity;
import com.evnevo.parent.UserQueActivity;
import com.evnevo.parent.alilive.LiveListActivity;

public class ActivityManage {
	/**
	 * Used both to build each Intent and to start it; ToSysActivity casts it to Activity, so that
	 * method works only when an Activity was passed to the constructor.
	 */
	private Context mContext;
	public ActivityManage(Context context) {
		mContext = context;
	}
	public void ToInfoActivity() {
		Intent intent = new Intent(mContext, InfoActivity.class);
		mContext.startActivity(intent);
	}
	public void ToSysActivity() {
		// The reply comes back to the passed Activity's onActivityResult with request code 3001,
		// which that Activity must match to handle the menu's result.
		Intent intent = new Intent(mContext, SysMenuActivity.class);
		((Activity)mContext).startActivityForResult(intent, 3001);
	}
	public void ToCourseActivity() {
		Intent intent = new Intent(mContext, CourseActivity.class);
		mContext.startActivity(intent);
	}
	public void ToRecipeActivity() {
		Intent intent = new Intent(mContext, RecipeActivity.class);
		mContext.startActivity(intent);
	}
	public void ToTeacherNoticeActivity(){
		Intent intent = new Intent(mContext, TeacherNoticeActivity.class);
		mContext.startActivity(intent);
	}
	public void ToApplyActivity(){
		Intent intent = new Intent(mContext, ApplyActivity.class);
		mContext.startActivity(intent);
	}
	public void ToRecordActivity() {
		Intent intent = new Intent(mContext, RecordActivity.class);
		mContext.startActivity(intent);
	}
	public void ToChatListActivity() {
		Intent intent = new Intent(mContext, ChatListActivity.class);
		mContext.startActivity(intent);
	}

	public void ToUserQueActivity() {
		Intent intent = new Intent(mContext, UserQueActivity.class);
		mContext.startActivity(intent);
	}
	public void ToEduActivity() {
		Intent intent = new Intent(mContext, EduActivity.class);
		mContext.startActivity(intent);
	}

	public void ToHealthActivity() {
		Intent intent = new Intent(mContext, IndexActivity.class);
		// Same target as ToShareActivity; only the tiptype value (3 here, 99 there) separates the
		// two requests.
		intent.putExtra("tiptype",3);
		mContext.startActivity(intent);
	}

	public void ToShareActivity() {
		Intent intent = new Intent(mContext, IndexActivity.class);
		intent.putExtra("tiptype",99);
		mContext.startActivity(intent);
	}
	
	public void ToLiveListActivity(){
		Intent intent = new Intent(mContext, LiveListActivity.class);
		mContext.startActivity(intent);
	}

	public void ToTeacherCommentActivity(){
		Intent intent = new Intent(mContext, TCActivity.class);
		mContext.startActivity(intent);
	}
}
