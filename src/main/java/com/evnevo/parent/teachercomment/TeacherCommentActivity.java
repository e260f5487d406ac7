/*
 * Screen that, as soon as it is created, shows a wait dialog and sends an asynchronous GET request
 * for the student comments dated today. Both callbacks dismiss the dialog; on error the user also
 * sees a toast and the failure is passed to CheckError.
 */
package com.evnevo.parent.teachercomment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.CheckError;
import com.evnevo.parent.Global;
import com.evnevo.parent.R;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.util.DateUtils;

import java.util.Date;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

public class TeacherCommentActivity extends MyBaseActivity {

	/**
	 * Assigned in getInfoList before the request starts and dismissed from the callbacks, so it
	 * must be set before any callback can run.
	 */
	private AlertDialog    waitDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_comment);
		getInfoList(0);
	}
	
	    /**
	     * 获取评语列表
	     */
	    private void getInfoList(int iRow)
	    {
	    		//显示等待框
	    		waitDialog  = Global.showWaitDlg(getActivity(), "加载中");
	    	
				// Time and Hash are both read from this one RequestParams and sent along with the
				// session id from Global.
				RequestParams rp = new RequestParams();
				// Page size and page number are fixed in the query, 20 rows of page 1, and the
				// comment date is today.
				DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr + 
											  "action=GetStudentComment&" +
										  "Session="+ Global.sessionId + "&" +
										  "Time=" + rp.getTime() +"&" +
										  "Hash=" + rp.getHash() + "&" +
										  "rows=20&" +
										  "page=1&" +
										  "dCommentDate=" + DateUtils.format(new Date(), "yyyy-MM-dd"),new  DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr(){
							
								@Override
								public void onError(int code, Exception e) {
									// String.valueOf turns a missing exception message into the
									// text "null" for the log line.
									Log.e("GetNewInfo", String.valueOf(e.getMessage()));
								    Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_LONG).show();
								    CheckError.handleExceptionError(getActivity(), code,e);
								
								    //关掉等待框
						    		waitDialog.dismiss();
								}

								@Override
								public void onDone(String response) {
									 try {
										 Gson gson = new Gson();
										 // The dialog is dismissed here on success and again in
										 // the catch, so it closes whether or not this body
										 // throws.
										 waitDialog.dismiss();
									}
									catch (Exception e)
									{
										e.printStackTrace();
										
										//关掉等待框
							    	    waitDialog.dismiss();
									}
								}
						});
	    }

}
