/*
 * Sends an authenticated form POST to the server and hands the parsed JSON reply to a caller
 * callback, optionally behind a wait dialog. Callers fill a key/value map with the param methods
 * and pick a URL before posting. post() then adds the Session, Time and Hash query fields and
 * sends the map. The Time/Hash pair comes from a RequestParams set through setRequestParams, or a
 * new one, and it is used for one post only. OnPostDataSuccessEvent receives only replies, and
 * network errors show a generic dialog. OnPostDataEvent also receives network errors.
 */
package com.evnevo.parent.common;

import android.app.AlertDialog;
import android.content.Context;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.evnevo.parent.Global;
import com.evnevo.parent.model.JSResult;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.HashMap;
import java.util.Map;

public class PostDataHelper {
	private Context mContext = null;
	/**
	 * Last wait dialog shown by post(); it is replaced on each post with a dialog and is left
	 * unchanged by posts without one.
	 */
	AlertDialog mWaitDialog = null;
	private String mUrl;
	private Map<String, String> mParams;
	private RequestParams mRequestParams = null;
	private boolean mIsGetData = false;
	private String mErrorParam = null;
	
	public void setUrl(String _url){
		// getParamStr appends "Session=" straight after mUrl, so the given path must leave the URL
		// ending where a query field can start.
		mUrl = Global.webAddr + _url;
	}
	
	public void setWholeUrl(String _url){
		mUrl = _url;
	}
	
	public void setErrorParam(String _errorParam){
		mErrorParam = _errorParam;
	}
	
	public void setRequestParams(RequestParams _requestParams){
		mRequestParams = _requestParams;
	}
	
	public PostDataHelper(Context _context){
		this(_context, false);
	}
	
	public PostDataHelper(Context _context, boolean isGetData){
		mContext = _context;
		// Default target; it is replaced by setUrl or setWholeUrl.
		mUrl = Global.serverAddr;
		this.mParams = new HashMap<String, String>();
		mIsGetData = isGetData;
	}
	
	/**
	 * Linear scan with equals; it returns the map's live entry, so setValue on it writes into
	 * mParams. Returns null when the key is absent.
	 */
	public Map.Entry<String, String> getParam(String key){
		for (Map.Entry<String, String> item : mParams.entrySet()) {
			if (item.getKey().equals(key)){
				return item;
			}
		}
		return null;
	}
	
	public String getParamValue(String key){
		Map.Entry<String, String> item = getParam(key);
		if (item != null){
			return item.getValue();
		}
		return null;
	}
	
	public void addParam(String key, String value){
		this.mParams.put(key, value);
	}

	public void setParam(String key, String value){
		Map.Entry<String, String> item = getParam(key);
		if (item == null){
			addParam(key, value);
		}else{
			// Entry.setValue writes through to the HashMap, so no second put is needed.
			item.setValue(value);
		}
	}

	/**
	 * value must be non-null. When it equals oldValue the key is dropped and the field is not
	 * sent: ("name","Tom","Tom") removes name, while ("name","Tim","Tom") sets it to Tim.
	 */
	public void setParam(String key, String value , String oldValue){
		if (value.equals(oldValue)){
			removeParam(key);
		}else{
			setParam(key, value);
		}
	}

	public void removeParam(String key){
		// An absent key is a no-op.
		Map.Entry<String, String> item = getParam(key);
		if (item != null){
			mParams.remove(key);
		}
	}

	public void clearParam(){
		this.mParams.clear();		
	}
	
	/**
	 * Uses the RequestParams from setRequestParams if one was given, otherwise a new one.
	 */
	private String getParamStr(){
		if (mRequestParams == null){
			mRequestParams = new RequestParams();
		}
		String url = mUrl + "Session=" + Global.sessionId + "&Time=" + mRequestParams.getTime() + "&Hash=" + mRequestParams.getHash();
		// Reset so the next post builds a fresh Time/Hash instead of reusing this pair.
		mRequestParams = null;
		return url;
	}
	
	/**
	 * Callback for replies only; network errors are not delivered to it.
	 */
	public interface OnPostDataSuccessEvent{
		void OnDone(int result, String msg, String json);
	}
	
	public void post(OnPostDataSuccessEvent event){
		post(false, "", event);
	}
	
	public void postWithDialog(OnPostDataSuccessEvent event){
		postWithDialog("", event);
	}
	
	public void postWithDialog(String msg, OnPostDataSuccessEvent event){
		post(true, msg, event);
	}
	
	/**
	 * When CommFunc.isNotEmptyString rejects msg, the wait text is chosen by mIsGetData: "getting
	 * data" when true, "submitting data" when false.
	 */
	public void post(final boolean isShowDialog, String msg, final OnPostDataSuccessEvent onPostDataSuccessEvent){
		if (isShowDialog){
			if (!CommFunc.isNotEmptyString(msg)){
				if (mIsGetData){
					msg = "正在获取数据，请耐心等待";
				}else{
					msg = "正在提交数据，请耐心等待";
				}
			}
			mWaitDialog = CommFunc.showWaitDlg(mContext, msg);
		}
		// Captured so this request's callback dismisses the dialog it opened, even if a later post
		// overwrites mWaitDialog.
		final AlertDialog waitDialog = mWaitDialog;
		DcnHttpConnection.AsyncHttpPostStr(getParamStr(), mParams, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
					@Override
					public void onDone(String rsp) {
						try{
							// A parse failure or an exception thrown by the callback is printed
							// and swallowed. The caller then gets no callback, but the dialog is
							// still dismissed below.
							JSResult jsResult = JSResult.fromJson(rsp);
							// Global.checkResult sees every reply's result code and message,
							// together with mErrorParam, before the caller does.
							Global.checkResult(mContext, mErrorParam, jsResult.getResult(), jsResult.getMsg());
							if (onPostDataSuccessEvent != null){
								onPostDataSuccessEvent.OnDone(jsResult.getResult(), jsResult.getMsg(), rsp);
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
						if (isShowDialog){
							waitDialog.dismiss();
						}
					}
					
					@Override
					public void onError(int id, Exception e) {
						if (isShowDialog){
							waitDialog.dismiss();
						}
						// The caller is not told about the failure; only this "network error,
						// retry or notify the administrator" dialog appears.
						CommFunc.showMsgDlg(mContext, "网络异常，请重试或通知管理员");
					}
				});
	}
	
	/**
	 * Callback that receives both parsed replies and network failures.
	 */
	public interface OnPostDataEvent{
		void OnSuccessDone(int result, String msg, String json);
		void OnErrorDone(int errCode, Exception e);
	}
	
	public void post(OnPostDataEvent event){
		post(false, "", event);
	}
	
	public void postWithDialog(OnPostDataEvent event){
		postWithDialog("", event);
	}
	
	public void postWithDialog(String msg, OnPostDataEvent event){
		post(true, msg, event);
	}
	
	/**
	 * Same flow as the OnPostDataSuccessEvent variant, except that onError forwards to OnErrorDone
	 * and shows the generic dialog only when no callback was given.
	 */
	public void post(final boolean isShowDialog, String msg, final OnPostDataEvent onPostDataEvent){
		if (isShowDialog){
			if (!CommFunc.isNotEmptyString(msg)){
				if (mIsGetData){
					msg = "正在获取数据，请耐心等待";
				}else{
					msg = "正在提交数据，请耐心等待";
				}
			}
			mWaitDialog = CommFunc.showWaitDlg(mContext, msg);
		}
		final AlertDialog waitDialog = mWaitDialog;
		DcnHttpConnection.AsyncHttpPostStr(getParamStr(), mParams, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
					@Override
					public void onDone(String rsp) {
						try{
							JSResult jsResult = JSResult.fromJson(rsp);
							Global.checkResult(mContext, mErrorParam, jsResult.getResult(), jsResult.getMsg());
							if (onPostDataEvent != null){
								onPostDataEvent.OnSuccessDone(jsResult.getResult(), jsResult.getMsg(), rsp);
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
						if (isShowDialog){
							waitDialog.dismiss();
						}
					}
					
					@Override
					public void onError(int id, Exception e) {
						if (isShowDialog){
							waitDialog.dismiss();
						}
						if (onPostDataEvent != null){
							onPostDataEvent.OnErrorDone(id, e);
						}else{
							CommFunc.showMsgDlg(mContext, "网络异常，请重试或通知管理员");
						}
					}
				});
	}
}
