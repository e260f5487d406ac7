/*
 * Base activity that creates the shared ActivityManage when its layout is set and forwards message
 * helpers to CommFunc with itself as the Context.
 */
package com.evnevo.parent.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class MyBaseActivity extends AppCompatActivity {
	private ActivityManage mActivityManage;

	/**
	 * Returns null until initContentView has run, so subclasses must set their layout through it
	 * rather than setContentView.
	 */
	public ActivityManage getActivityManage() {
		return mActivityManage;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	
	
	public void initContentView(int layoutResID) {
		setContentView(layoutResID);
		mActivityManage = new ActivityManage(MyBaseActivity.this);
	}

	/**
	 * Takes a View so layouts can bind it directly as an onClick handler.
	 */
	public void closeActivity(View view) {
		finish();
	}
	
	public String getSimpleClassName(){
		String name = getClass().getSimpleName();
		// getSimpleName holds no dots, so lastIndexOf gives -1 and the name comes back unchanged.
		name = name.substring(name.lastIndexOf(".") + 1);
		return name;
	}
	
	public void showMsg(String message) {
		CommFunc.showMsg(this, message);
	}
	
	/*
	 * 显示一个简单的message
	 */
	public AlertDialog.Builder showMsgDlg(String msg){
		return CommFunc.showMsgDlg(this, msg, null);
	}
	
	/*
	 * 显示一个可获取点击事件的message
	 */
	public AlertDialog.Builder showMsgDlg(String msg, final CommFunc.OnMsgDlgEvenet onDlgMsgEvenet){
		return CommFunc.showMsgDlg(this, msg, onDlgMsgEvenet);
	}
	
	/*
	 * 获取当前activity的引用
	 */
	public Activity getActivity(){
		return this;
	}
}
