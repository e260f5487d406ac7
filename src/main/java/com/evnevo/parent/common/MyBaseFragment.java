/*
 * Base fragment that builds its ActivityManage from the host activity once that activity is
 * created. It routes dialog, toast and delayed-callback helpers to CommFunc with the host as the
 * Context.
 */
package com.evnevo.parent.common;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class MyBaseFragment extends Fragment {

	private ActivityManage mActivityManage;

	/**
	 * Null until onActivityCreated has run.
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

	@Override  
	public void onActivityCreated(Bundle savedInstanceState) {  
	    super.onActivityCreated(savedInstanceState);  

	    // Built here because getActivity() is null until the fragment is attached; the host
	    // activity then carries all navigation, including ToSysActivity's result request.
	    mActivityManage = new ActivityManage(this.getActivity());  
	}  
	
	/**
	 * Each helper reads getActivity() at call time, so the fragment must still be attached to its
	 * activity.
	 */
	public void showMsg(String message) {
		CommFunc.showMsg(this.getActivity(), message);
	}

	/*
	 * 显示一个消息对话框
	 */
	public void showMsgDlg(String msg){
		CommFunc.showMsgDlg(getActivity(), msg);
	}
	
	/*
	 * 显示可获取事件的消息对话框
	 */
	public AlertDialog.Builder showMsgDlg(String msg, final CommFunc.OnMsgDlgEvenet onDlgMsgEvenet){
		return CommFunc.showMsgDlg(getActivity(), msg, onDlgMsgEvenet);
	}
	
	/*
	 * 显示一个提示询问的对话框
	 */
	public AlertDialog.Builder showConfirmDlg(String msg, final CommFunc.OnConfirmDlgEvenet onConfirmDlgEvenet){
		return CommFunc.showConfirmDlg(getActivity(), msg, onConfirmDlgEvenet);
	}

	public AlertDialog.Builder showSingleChoiceDlg(String title, CharSequence[] items, int checkedItem, final CommFunc.OnSingleChoiceDlgEvenet onSingleChoiceDlgEvenet){
		return CommFunc.showSingleChoiceDlg(getActivity(), title, items, checkedItem, onSingleChoiceDlgEvenet);
	}
	
	public AlertDialog.Builder showItemDlg(String title, CharSequence[] items, final CommFunc.OnItemDlgEvenet onItemDlgEvenet){
		return CommFunc.showItemDlg(getActivity(), title, items, onItemDlgEvenet);
	}
	
	public void waitOnUiDone(final CommFunc.OnWaitOnUiDoneEvenet evenet){
		// The activity is captured now, and the callback later runs on that activity's UI thread.
		CommFunc.waitOnUiDone(getActivity(), evenet);
	}
	
	public void waitOnUiDone(long delay, final CommFunc.OnWaitOnUiDoneEvenet evenet){
		CommFunc.waitOnUiDone(getActivity(), delay, evenet);
	}
}
