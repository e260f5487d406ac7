/*
 * Wraps HttpURLConnection for blocking GET requests, form POSTs, multipart file uploads, file
 * downloads and image fetches with an on-disk cache. Static helpers hand the same jobs to
 * DcnAsyncHttpResponse and start it. Each blocking call opens one connection, applies the shared
 * static connect timeout, the per-call read timeout and any extra headers, then folds the outcome
 * into a result object. That object's errorCode is ERROR_SUCCESS, an HTTP status or a negative
 * ERROR_ code, with any exception kept beside it. Download and upload with progress are instance
 * methods: they store a listener in an instance field and post start, progress and finish messages
 * to the instance's Handler, which calls the listener on that Handler's thread. Images are cached
 * under the MD5 of their URL, and the stream-to-file helpers at the end do the copying and
 * decoding.
 */
package dcn.libs.HttpConnection;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse.OnDcnAsyncHttpResponseBitmap;
import dcn.libs.HttpConnection.DcnAsyncHttpResponse.OnDcnAsyncHttpResponseDownFile;
import dcn.libs.HttpConnection.DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr;
import dcn.libs.HttpConnection.DcnAsyncHttpResponse.RequestMethod;
import dcn.libs.Utils.DcnBitmapUtils;
import dcn.libs.Utils.DcnFileUtils;
import dcn.libs.Utils.MD5Util;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static members need no instance and report no progress. The instance members share the Handler
 * and the two listener fields, so one instance should run one progress-reporting transfer at a
 * time, or its callbacks mix.
 */
public class DcnHttpConnection {
	
	/**
	 * Message.what codes passed from the transfer loops to the Handler. Their values only need to
	 * differ from each other; the Handler switches on them and ignores anything else.
	 */
	static final int TH_STARTUPLOAD = 3;
	static final int TH_STARTDOWNLOAD = 8;
	static final int TH_UPLOADING = 13;
	static final int TH_DOWNLOADING = 18;
	static final int TH_FINISHUPLOAD = 23;
	static final int TH_FINISHDOWNLOAD = 28;
	
	/**
	 * Connect timeout in milliseconds, shared by every request in the process because it is
	 * static. Each request passes it to setConnectTimeout, while the read timeout comes from the
	 * per-call timeOut argument. For URLConnection, zero means wait without limit.
	 */
	private static int connectTimeOut = 15000;

	/**
	 * Per the multipart rules, every part opens with "--" plus BOUNDARY, and the body closes with
	 * the same text followed by another "--". So these two constants must stay in step with
	 * BOUNDARY, which is what goes into the Content-Type header.
	 */
	public static final String MP_BOUNDARY = "--8a56c7e3b58";
	public static final String END_MP_BOUNDARY = "--8a56c7e3b58--";
	public static final String MULTIPART_FORM_DATA = "multipart/form-data";
	public static final String BOUNDARY = "8a56c7e3b58";

	/**
	 * Library error codes are negative so they can't be mistaken for the HTTP status codes that
	 * share the errorCode field. ERROR_SUCCESS is zero, and a non-200 status such as 404 is stored
	 * as is.
	 */
	public static final int ERROR_NETWORK = -1;
	public static final int ERROR_URL = -1000;
	public static final int ERROR_BITMAP = -1001;
	public static final int ERROR_JSON = -1002;
	public static final int ERROR_SUCCESS = 0;
	
	/**
	 * Sizes passed to these callbacks are byte counts. onUploading gets the running total sent so
	 * far, not the size of the last chunk.
	 */
	public interface OnUploadListener {
		public void onStartUpload(String fileName, long fileSize);
		public void onUploading(long currentSize);
		public void onFinishUpload(long allSize);
	}
	
	/**
	 * onStartDownload gets the Content-Length reported by the server, which HttpURLConnection
	 * gives as -1 when the response doesn't state one. onDownloading gets the running total
	 * written to disk.
	 */
	public interface OnDownLoadListener {
		public void onStartDownload(String fileName, long fileSize);
		public void onDownloading(long currentSize);
		public void onFinishDownload(long allSize);
	}
	
	/**
	 * Read by the transfer loops to decide whether to post messages, and read again by the Handler
	 * when each message arrives.
	 */
	private OnUploadListener onUploadListener;
	private OnDownLoadListener onDownLoadListener;
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates this
	 * object, so listener callbacks run on that thread. Construct the instance on a thread with a
	 * Looper, such as the main thread, or the constructor throws.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// The listener field is read when each message is handled, not when it was sent. A
			// message whose listener is no longer set at delivery time is dropped.
			switch (msg.what) {
			case TH_STARTUPLOAD:
				// Start messages carry both "name" and "size", while progress and finish messages
				// carry only "size". A missing long key reads as 0 from a Bundle.
				if(onUploadListener != null) onUploadListener.onStartUpload(msg.getData().getString("name"), msg.getData().getLong("size"));
				break;
			case TH_STARTDOWNLOAD:
				if(onDownLoadListener != null) onDownLoadListener.onStartDownload(msg.getData().getString("name"), msg.getData().getLong("size"));
				break;
			case TH_UPLOADING:
				if(onUploadListener != null) onUploadListener.onUploading(msg.getData().getLong("size"));
				break;
			case TH_DOWNLOADING:
				if(onDownLoadListener != null) onDownLoadListener.onDownloading(msg.getData().getLong("size"));
				break;
			case TH_FINISHUPLOAD:
				if(onUploadListener != null) onUploadListener.onFinishUpload(msg.getData().getLong("size"));
				break;
			case TH_FINISHDOWNLOAD:
				if(onDownLoadListener != null) onDownLoadListener.onFinishDownload(msg.getData().getLong("size"));
				break;
			default:
				break;
			}
		}
	};
	
	public OnDownLoadListener getOnDownLoadListener() {
		return onDownLoadListener;
	}

	/**
	 * HttpDownFile overwrites this field at the start of each call with its own argument, which is
	 * null for the shorter overloads. So a listener set here only lasts until the next download
	 * begins, unless saveFileWithProgress is called directly.
	 */
	public void setOnDownLoadListener(OnDownLoadListener onDownLoadListener) {
		this.onDownLoadListener = onDownLoadListener;
	}

	public OnUploadListener getOnUploadListener() {
		return onUploadListener;
	}

	/**
	 * HttpPostFileForStr replaces this field on each call with the listener it was given, or with
	 * null from the shorter overloads, so a value set here doesn't survive the next upload.
	 */
	public void setOnUploadListener(OnUploadListener onUploadListener) {
		this.onUploadListener = onUploadListener;
	}
	
	
	/**
	 * 异步下载文件
	 * 
	 * @param uri
	 * @param fileName
	 * @param replaceFile
	 * @param onDcnAsyncHttpResponseDownFile
	 */
	public static void AsyncHttpDownFile(String uri,String fileName,boolean replaceFile,OnDcnAsyncHttpResponseDownFile onDcnAsyncHttpResponseDownFile){
		
		// Every async helper follows one pattern: build a fresh DcnAsyncHttpResponse, choose a
		// RequestMethod, copy the arguments onto it and call Start. This short form leaves
		// charset, timeout and headers unset on the request object.
		DcnAsyncHttpResponse ashr = new DcnAsyncHttpResponse();
		
		ashr.setOnDcnAsyncHttpResponseDownFile(onDcnAsyncHttpResponseDownFile);
		ashr.setRequestMethod(RequestMethod.downFile);
		ashr.setUrlStr(uri);
		ashr.setFileName(fileName);
		ashr.setReplaceFile(replaceFile);
		ashr.Start();
	}

	
	/**
	 * 异步下载文件 完整属性
	 * 
	 * @param baseUrl
	 * @param charset
	 * @param timeOut
	 * @param fileName
	 * @param replaceFile
	 * @param onDcnAsyncHttpResponseDownFile
	 */
	public static void AsyncHttpDownFile(String baseUrl,String charset,int timeOut,
			String fileName,boolean replaceFile,OnDcnAsyncHttpResponseDownFile onDcnAsyncHttpResponseDownFile){

		// Same as the short download helper, but the charset and timeout given here are also
		// passed on.
		DcnAsyncHttpResponse ashr = new DcnAsyncHttpResponse();
		
		ashr.setOnDcnAsyncHttpResponseDownFile(onDcnAsyncHttpResponseDownFile);
		ashr.setRequestMethod(RequestMethod.downFile);
		ashr.setUrlStr(baseUrl);
		ashr.setCharset(charset);
		ashr.setTimeOut(timeOut);
		ashr.setFileName(fileName);
		ashr.setReplaceFile(replaceFile);
		ashr.Start();
	}
	
	
	/**
	 * 异步下载文件 添加了请求头信息
	 * 
	 * @param baseUrl
	 * @param charset
	 * @param timeOut
	 * @param requestPropertys
	 * @param fileName
	 * @param replaceFile
	 * @param onDcnAsyncHttpResponseDownFile
	 */
	public static void AsyncHttpDownFile(String baseUrl,String charset,int timeOut,
			ArrayList<RequestProperty> requestPropertys,
			String fileName,boolean replaceFile,OnDcnAsyncHttpResponseDownFile onDcnAsyncHttpResponseDownFile){
		
		// Extra header entries are passed through as the list given. The blocking methods apply
		// each entry with addRequestProperty, so duplicate fields add values rather than replace
		// them.
		DcnAsyncHttpResponse ashr = new DcnAsyncHttpResponse();
		
		ashr.setOnDcnAsyncHttpResponseDownFile(onDcnAsyncHttpResponseDownFile);
		ashr.setRequestMethod(RequestMethod.downFile);
		ashr.setUrlStr(baseUrl);
		ashr.setCharset(charset);
		ashr.setTimeOut(timeOut);
		ashr.setRequestPropertys(requestPropertys);
		ashr.setFileName(fileName);
		ashr.setReplaceFile(replaceFile);
		ashr.Start();
	}
	
	
	/**
	 * 异步下载文件，带进度条
	 * 
	 * @param url
	 * @param fileName
	 * @param replaceFile
	 * @param onDownLoadListener
	 * @param onDcnAsyncHttpResponseDownFile
	 */
	public static void AsyncHttpDownFileWithProgress(String url,String fileName,boolean replaceFile,
			OnDownLoadListener onDownLoadListener,
			OnDcnAsyncHttpResponseDownFile onDcnAsyncHttpResponseDownFile){
		
		// This short form fixes the charset to "UTF-8" and the timeout to 1000*60 = 60000 ms. It
		// hands the download listener to the request object rather than to a DcnHttpConnection
		// instance.
		DcnAsyncHttpResponse ashr = new DcnAsyncHttpResponse();
		
		ashr.setOnDcnAsyncHttpResponseDownFile(onDcnAsyncHttpResponseDownFile);
		ashr.setRequestMethod(RequestMethod.downFileWithProgress);
		ashr.setUrlStr(url);
		ashr.setCharset("UTF-8");
		ashr.setTimeOut(1000*60);
		ashr.setFileName(fileName);
		ashr.setReplaceFile(replaceFile);
		ashr.setOnDownLoadListener(onDownLoadListener);
		ashr.Start();
	}
	
	/**
	 * 异步下载文件，带进度条
	 * 
	 * @param baseUrl
	 * @param charset
	 * @param timeOut
	 * @param requestPropertys
	 * @param fileName
	 * @param replaceFile
	 * @param onDownLoadListener
	 * @param onDcnAsyncHttpResponseDownFile
	 */
	public static void AsyncHttpDownFileWithProgress(String baseUrl,String charset,int timeOut,
			ArrayList<RequestProperty> requestPropertys,
			String fileName,boolean replaceFile,
			OnDownLoadListener onDownLoadListener,
			OnDcnAsyncHttpResponseDownFile onDcnAsyncHttpResponseDownFile){
		
		// Same as the short progress download, with the caller's charset, timeout and headers in
		// place of the fixed values.
		DcnAsyncHttpResponse ashr = new DcnAsyncHttpResponse();
		
		ashr.setOnDcnAsyncHttpResponseDownFile(onDcnAsyncHttpResponseDownFile);
		ashr.setRequestMethod(RequestMethod.downFileWithProgress);
		ashr.setUrlStr(baseUrl);
		ashr.setCharset(charset);
		ashr.setTimeOut(timeOut);
		ashr.setRequestPropertys(requestPropertys);
		ashr.setFileName(fileName);
		ashr.setReplaceFile(replaceFile);
		ashr.setOnDownLoadListener(onDownLoadListener);
		ashr.Start();
	}
	
	
	/**
	 * 异步下载指定大小的图片
	 * 
	 * @param uri
	 * @param maxWidth
	 * @param maxHeight
	 * @param tempPath
	 * @param onDcnAsyncHttpResponseBitmap
	 */
	public static void AsyncHttpGetBitmap(String uri,int maxWidth,int maxHeight,String tempPath,
			OnDcnAsyncHttpResponseBitmap onDcnAsyncHttpResponseBitmap){
		
		// Charset and timeout are left unset here. The width and height bound the decoded size,
		// and tempPath is the cache directory used by the blocking bitmap fetch.
		DcnAsyncHttpResponse ashr = new DcnAsyncHttpResponse();
		
		ashr.setOnDcnAsyncHttpResponseBitmap(onDcnAsyncHttpResponseBitmap);
		ashr.setRequestMethod(RequestMethod.getBitmap);
		ashr.setUrlStr(uri);
		ashr.setMaxWidth(maxWidth);
		ashr.setMaxHeight(maxHeight);
		ashr.setTempPath(tempPath);
		ashr.Start();
	}

	
	/**
	 * 异步下载指定大小的图片 完整属性
	 * 
	 * @param baseUrl
	 * @param charset
	 * @param timeOut
	 * @param maxWidth
	 * @param maxHeight
	 * @param onDcnAsyncHttpResponseBitmap
	 */
	public static void AsyncHttpGetBitmap(String baseUrl,String charset,int timeOut,
			int maxWidth,int maxHeight,String tempPath,
			OnDcnAsyncHttpResponseBitmap onDcnAsyncHttpResponseBitmap){

		// Same as the short bitmap helper, plus the charset and timeout given here.
		DcnAsyncHttpResponse ashr = new DcnAsyncHttpResponse();
		
		ashr.setOnDcnAsyncHttpResponseBitmap(onDcnAsyncHttpResponseBitmap);
		ashr.setRequestMethod(RequestMethod.getBitmap);
		ashr.setUrlStr(baseUrl);
		ashr.setCharset(charset);
		ashr.setTimeOut(timeOut);
		ashr.setMaxWidth(maxWidth);
		ashr.setMaxHeight(maxHeight);
		ashr.setTempPath(tempPath);
		ashr.Start();
	}
	
	
	/**
	 * 异步下载指定大小的图片 添加了请求头信息
	 * 
	 * @param baseUrl
	 * @param charset
	 * @param timeOut
	 * @param requestPropertys
	 * @param maxWidth
	 * @param maxHeight
	 * @param onDcnAsyncHttpResponseBitmap
	 */
	public static void AsyncHttpGetBitmap(String baseUrl,String charset,int timeOut,
			ArrayList<RequestProperty> requestPropertys,
			int maxWidth,int maxHeight,String tempPath,
			OnDcnAsyncHttpResponseBitmap onDcnAsyncHttpResponseBitmap){
		
		// Same as the previous bitmap helper, plus request headers.
		DcnAsyncHttpResponse ashr = new DcnAsyncHttpResponse();
		
		ashr.setOnDcnAsyncHttpResponseBitmap(onDcnAsyncHttpResponseBitmap);
		ashr.setRequestMethod(RequestMethod.getBitmap);
		ashr.setUrlStr(baseUrl);
		ashr.setCharset(charset);
		ashr.setTimeOut(timeOut);
		ashr.setRequestPropertys(requestPropertys);
		ashr.setMaxWidth(maxWidth);
		ashr.setMaxHeight(maxHeight);
		ashr.setTempPath(tempPath);
		ashr.Start();
	}
	
	
	/**
	 * 异步下载字符串
	 * 
	 * @param uri
	 * @param onDcnAsyncHttpResponseStr
	 */
	public static void AsyncHttpGetStr(String uri,OnDcnAsyncHttpResponseStr onDcnAsyncHttpResponseStr){
		
		// Plain GET whose body is delivered as a string to the callback. Only the URL is set on
		// the request object.
		DcnAsyncHttpResponse ashr = new DcnAsyncHttpResponse();
		
		ashr.setOnDcnAsyncHttpResponseStr(onDcnAsyncHttpResponseStr);
		ashr.setRequestMethod(RequestMethod.get);
		ashr.setUrlStr(uri);
		ashr.Start();
	}

	
	/**
	 * 异步获取字符串
	 * 
	 * @param baseUrl
	 * @param charset
	 * @param timeOut
	 * @param onDcnAsyncHttpResponseStr
	 */
	public static void AsyncHttpGetStr(String baseUrl,String charset,int timeOut,
			OnDcnAsyncHttpResponseStr onDcnAsyncHttpResponseStr){

		// GET for a string with the caller's charset and timeout.
		DcnAsyncHttpResponse ashr = new DcnAsyncHttpResponse();
		
		ashr.setOnDcnAsyncHttpResponseStr(onDcnAsyncHttpResponseStr);
		ashr.setRequestMethod(RequestMethod.get);
		ashr.setUrlStr(baseUrl);
		ashr.setCharset(charset);
		ashr.setTimeOut(timeOut);
		ashr.Start();
	}
	
	
	/**
	 * 异步获取字符串，添加了请求头信息
	 * 
	 * @param baseUrl
	 * @param charset
	 * @param timeOut
	 * @param requestPropertys
	 * @param onDcnAsyncHttpResponseStr
	 */
	public static void AsyncHttpGetStr(String baseUrl,String charset,int timeOut,ArrayList<RequestProperty> requestPropertys,
			OnDcnAsyncHttpResponseStr onDcnAsyncHttpResponseStr){
		
		// GET for a string with the caller's charset, timeout and headers.
		DcnAsyncHttpResponse ashr = new DcnAsyncHttpResponse();
		
		ashr.setOnDcnAsyncHttpResponseStr(onDcnAsyncHttpResponseStr);
		ashr.setRequestMethod(RequestMethod.get);
		ashr.setUrlStr(baseUrl);
		ashr.setCharset(charset);
		ashr.setTimeOut(timeOut);
		ashr.setRequestPropertys(requestPropertys);
		ashr.Start();
	}
	
	
	/**
	 * 异步上传文件 返回字符串
	 * 
	 * @param baseUrl
	 * @param charset
	 * @param timeOut
	 * @param fileName
	 * @param fileMIME
	 * @param filePath
	 * @param requestPropertys
	 * @param onDcnAsyncHttpResponseStr
	 */
	public static void AsyncHttpPostFileForStr(String baseUrl,String charset,int timeOut
			,String fileName,String fileMIME,String filePath,ArrayList<RequestProperty> requestPropertys
			,OnDcnAsyncHttpResponseStr onDcnAsyncHttpResponseStr){
		
		// The argument named fileName goes to setFileField and is used as the multipart field
		// name, while filePath goes to setFileName as the local file to read. Keep this crossing
		// in mind when changing either setter.
		DcnAsyncHttpResponse ashr = new DcnAsyncHttpResponse();
		
		ashr.setOnDcnAsyncHttpResponseStr(onDcnAsyncHttpResponseStr);
		ashr.setRequestMethod(RequestMethod.postFile);
		ashr.setUrlStr(baseUrl);
		ashr.setCharset(charset);
		ashr.setTimeOut(timeOut);
		ashr.setRequestPropertys(requestPropertys);
		ashr.setFileField(fileName);
		ashr.setFileName(filePath);
		ashr.setFileMIME(fileMIME);
		ashr.Start();
	}
	
	
	/**
	 * 异步上传文件  返回字符串  带进度条
	 * 
	 * @param baseUrl
	 * @param charset
	 * @param timeOut
	 * @param fileName
	 * @param fileMIME
	 * @param filePath
	 * @param requestPropertys
	 * @param onUploadListener
	 * @param onDcnAsyncHttpResponseStr
	 */
	public static void AsyncHttpPostFileForStrWithProgress(String baseUrl,String charset,int timeOut
			,String fileName,String fileMIME,String filePath,ArrayList<RequestProperty> requestPropertys
			,OnUploadListener onUploadListener,OnDcnAsyncHttpResponseStr onDcnAsyncHttpResponseStr){
		// This overload selects RequestMethod.postFile, the same as the overload without a
		// listener, and also attaches the upload listener. The params overload further down
		// selects RequestMethod.postFileWithProgress instead.
		DcnAsyncHttpResponse ashr = new DcnAsyncHttpResponse();
		
		ashr.setOnDcnAsyncHttpResponseStr(onDcnAsyncHttpResponseStr);
		ashr.setRequestMethod(RequestMethod.postFile);
		ashr.setUrlStr(baseUrl);
		ashr.setCharset(charset);
		ashr.setTimeOut(timeOut);
		ashr.setRequestPropertys(requestPropertys);
		ashr.setFileField(fileName);
		ashr.setFileName(filePath);
		ashr.setFileMIME(fileMIME);
		ashr.setOnUploadListener(onUploadListener);
		ashr.Start();
	}
	
	
	/**
	 * 异步上传文件 返回字符串
	 * 
	 * @param baseUrl
	 * @param charset
	 * @param timeOut
	 * @param params
	 * @param fileName
	 * @param filePath
	 * @param requestPropertys
	 * @param onDcnAsyncHttpResponseStr
	 */
	public static void AsyncHttpPostFileForStr(String baseUrl,String charset,int timeOut
			,Map<String, String> params,String fileName,String fileMIME,String filePath
			,ArrayList<RequestProperty> requestPropertys
			,OnDcnAsyncHttpResponseStr onDcnAsyncHttpResponseStr){
		
		// Like the first upload helper, with form fields added through setParams so they travel in
		// the same multipart body as the file.
		DcnAsyncHttpResponse ashr = new DcnAsyncHttpResponse();
		
		ashr.setOnDcnAsyncHttpResponseStr(onDcnAsyncHttpResponseStr);
		ashr.setRequestMethod(RequestMethod.postFile);
		ashr.setUrlStr(baseUrl);
		ashr.setParams(params);
		ashr.setCharset(charset);
		ashr.setTimeOut(timeOut);
		ashr.setRequestPropertys(requestPropertys);
		ashr.setFileField(fileName);
		ashr.setFileName(filePath);
		ashr.setFileMIME(fileMIME);
		ashr.Start();
	}
	
	
	/**
	 * 异步上传文件 返回字符串
	 * 
	 * @param baseUrl
	 * @param charset
	 * @param timeOut
	 * @param params
	 * @param fileName
	 * @param filePath
	 * @param requestPropertys
	 * @param onDcnAsyncHttpResponseStr
	 */
	public static void AsyncHttpPostFileForStrPlusAutoReturn(String baseUrl,String charset,int timeOut
			,Map<String, String> params,String fileName,String fileMIME,String filePath
			,ArrayList<RequestProperty> requestPropertys
			,OnDcnAsyncHttpResponseStr onDcnAsyncHttpResponseStr){
		
		// Differs from the previous helper only in the RequestMethod it selects,
		// postFilePlusAutoReturn. The other settings are copied the same way.
		DcnAsyncHttpResponse ashr = new DcnAsyncHttpResponse();
		
		ashr.setOnDcnAsyncHttpResponseStr(onDcnAsyncHttpResponseStr);
		ashr.setRequestMethod(RequestMethod.postFilePlusAutoReturn);
		ashr.setUrlStr(baseUrl);
		ashr.setParams(params);
		ashr.setCharset(charset);
		ashr.setTimeOut(timeOut);
		ashr.setRequestPropertys(requestPropertys);
		ashr.setFileField(fileName);
		ashr.setFileName(filePath);
		ashr.setFileMIME(fileMIME);
		ashr.Start();
	}
	

	/**
	 * 异步上传文件 返回字符串  带进度条
	 * 
	 * @param baseUrl
	 * @param charset
	 * @param timeOut
	 * @param params
	 * @param fileName
	 * @param filePath
	 * @param requestPropertys
	 * @param onUploadListener
	 * @param onDcnAsyncHttpResponseStr
	 */
	public static void AsyncHttpPostFileForStrWithProgress(String baseUrl,String charset,int timeOut
			,Map<String, String> params,String fileName,String fileMIME,String filePath
			,ArrayList<RequestProperty> requestPropertys
			,OnUploadListener onUploadListener
			,OnDcnAsyncHttpResponseStr onDcnAsyncHttpResponseStr){
		
		// Selects postFileWithProgress and attaches the upload listener, with form fields, headers
		// and the same field-name and path mapping as the other upload helpers.
		DcnAsyncHttpResponse ashr = new DcnAsyncHttpResponse();
		
		ashr.setOnDcnAsyncHttpResponseStr(onDcnAsyncHttpResponseStr);
		ashr.setRequestMethod(RequestMethod.postFileWithProgress);
		ashr.setUrlStr(baseUrl);
		ashr.setParams(params);
		ashr.setCharset(charset);
		ashr.setTimeOut(timeOut);
		ashr.setRequestPropertys(requestPropertys);
		ashr.setFileField(fileName);
		ashr.setFileName(filePath);
		ashr.setFileMIME(fileMIME);
		ashr.setOnUploadListener(onUploadListener);
		ashr.Start();
	}

	
	
	/**
	 * 异步POST提交 返回字符串
	 * 
	 * @param uri
	 * @param params
	 * @param onDcnAsyncHttpResponseStr
	 */
	public static void AsyncHttpPostStr(String uri,Map<String, String> params,
			OnDcnAsyncHttpResponseStr onDcnAsyncHttpResponseStr){
		
		// Form POST with only URL and params set on the request object. Charset and timeout are
		// left unset.
		DcnAsyncHttpResponse ashr = new DcnAsyncHttpResponse();
		
		ashr.setOnDcnAsyncHttpResponseStr(onDcnAsyncHttpResponseStr);
		ashr.setRequestMethod(RequestMethod.post);
		ashr.setUrlStr(uri);
		ashr.setParams(params);
		ashr.Start();

	}
	
	/**
	 * 异步POST提交 返回字符串
	 * 
	 * @param baseUrl
	 * @param charset
	 * @param timeOut
	 * @param params
	 * @param onDcnAsyncHttpResponseStr
	 */
	public static void AsyncHttpPostStr(String baseUrl,Map<String, String> params,String charset,int timeOut,
			OnDcnAsyncHttpResponseStr onDcnAsyncHttpResponseStr){

		// Parameter order here is URL, params, charset, timeout, unlike the blocking
		// HttpPostForStr, which takes charset and timeout before params.
		DcnAsyncHttpResponse ashr = new DcnAsyncHttpResponse();
		
		ashr.setOnDcnAsyncHttpResponseStr(onDcnAsyncHttpResponseStr);
		ashr.setRequestMethod(RequestMethod.post);
		ashr.setUrlStr(baseUrl);
		ashr.setParams(params);
		ashr.setCharset(charset);
		ashr.setTimeOut(timeOut);
		ashr.Start();
	}
	
	
	/**
	 * 异步POST提交 返回字符串 添加了请求头信息
	 * 
	 * @param baseUrl
	 * @param charset
	 * @param timeOut
	 * @param requestPropertys
	 * @param onDcnAsyncHttpResponseStr
	 */
	public static void AsyncHttpPostStr(String baseUrl,Map<String, String> params,String charset,int timeOut,
			ArrayList<RequestProperty> requestPropertys,OnDcnAsyncHttpResponseStr onDcnAsyncHttpResponseStr){
		
		// Form POST with the caller's charset, timeout and extra headers.
		DcnAsyncHttpResponse ashr = new DcnAsyncHttpResponse();
		
		ashr.setOnDcnAsyncHttpResponseStr(onDcnAsyncHttpResponseStr);
		ashr.setRequestMethod(RequestMethod.post);
		ashr.setUrlStr(baseUrl);
		ashr.setParams(params);
		ashr.setCharset(charset);
		ashr.setTimeOut(timeOut);
		ashr.setRequestPropertys(requestPropertys);
		ashr.Start();
	}

	
	/**
	 * GET获取JSON对象 (默认字符UTF-8，默认请求超时30秒)
	 * 
	 * @param url
	 * @return 请求到的json对象
	 */
	public static HttpResponseJson HttpGetForJson(String url){
		
		// 1000*30 gives a 30000 ms read timeout. The connect timeout still comes from the static
		// connectTimeOut.
		return HttpGetForJson(url,"UTF-8",1000*30,null);
	}
	
	
	/**
	 * GET获取JSON对象
	 * 
	 * @param baseUrl 文件地址
	 * @param charset 字符流编码
	 * @param timeOut 请求超时
	 * @return 请求到的Json对象
	 */
	public static HttpResponseJson HttpGetForJson(String baseUrl,String charset,int timeOut){

		// Delegates with no extra headers.
		return HttpGetForJson(baseUrl,charset,timeOut,null);
	}
	
	
	/**
	 * GET获取JSON对象，添加了请求头信息
	 * 
	 * @param baseUrl 文件地址
	 * @param charset 字符流编码
	 * @param timeOut 请求超时
	 * @param requestPropertys 请求头
	 * @return 请求到的JSON对象
	 */
	public static HttpResponseJson HttpGetForJson(String baseUrl,String charset,int timeOut,ArrayList<RequestProperty> requestPropertys){

		// The body is fetched as a string first, and any failure from that step is passed on
		// unchanged. JSON parsing only adds the ERROR_JSON case.
		HttpResponseStr hrs = HttpGetForStr(baseUrl, charset, timeOut, requestPropertys);
		HttpResponseJson hrj = new HttpResponseJson();
		
		if(hrs.ex == null){
			
			try {
				// Success is set before parsing and overwritten in the catch if parsing fails. So
				// the returned object always has a consistent errorCode, ex and json trio.
				hrj.errorCode = ERROR_SUCCESS;
				hrj.ex = null;
				// The body must be a JSON object. A body like "[1,2]" or an empty string makes the
				// JSONObject constructor throw, which gives ERROR_JSON with json null.
				hrj.json = new JSONObject(hrs.str);
			} catch (JSONException e) {
				e.printStackTrace();
				hrj.errorCode = ERROR_JSON;
				hrj.ex = e;
				hrj.json = null;
			}
		}else{
			
			// Keeps the HTTP status or negative error code from the string request, so callers can
			// tell a 404 from a network failure or a bad URL.
			hrj.errorCode = hrs.errorCode;
			hrj.ex = hrs.ex;
			hrj.json = null;
		}
		
		return hrj;
	}
	
	
	/**
	 * GET获取字符串 (默认字符UTF-8，默认请求超时30秒)
	 * 
	 * @param url 文件地址
	 * @return 请求到的字符串
	 */
	public static HttpResponseStr HttpGetForStr(String url){
		
		// Defaults to "UTF-8" and a 30000 ms read timeout, with no extra headers.
		return HttpGetForStr(url,"UTF-8",1000*30,null);
	}
	
	
	/**
	 * GET获取字符串
	 * 
	 * @param baseUrl 文件地址
	 * @param charset 字符流编码
	 * @param timeOut 请求超时
	 * @return 请求到的字符串
	 */
	public static HttpResponseStr HttpGetForStr(String baseUrl,String charset,int timeOut){

		// Delegates with no extra headers.
		return HttpGetForStr(baseUrl,charset,timeOut,null);
	}
	
	
	/**
	 * GET提交 返回字符串 添加请求头
	 * 
	 * @param baseUrl 文件地址
	 * @param charset 字符流编码
	 * @param timeOut 请求超时
	 * @param requestPropertys 请求头
	 * @return 请求到的字符串
	 */
	public static HttpResponseStr HttpGetForStr(String baseUrl,String charset,int timeOut,ArrayList<RequestProperty> requestPropertys){

		HttpURLConnection http = null;
		URL url;
		
		try {
			// A MalformedURLException here happens before openConnection, so http is still null,
			// and the URL catch below has nothing to disconnect.
			url = new URL(baseUrl);
			http = (HttpURLConnection) url.openConnection();
			
			// Connect timeout is the shared static value, while timeOut only bounds waits between
			// reads once connected.
			http.setConnectTimeout(connectTimeOut);
			http.setReadTimeout(timeOut);
			
			// A null list means no extra headers. Entries are applied in list order before the
			// request is sent.
			if(requestPropertys != null){
				for (int i = 0; i < requestPropertys.size(); i++) {
					
					http.addRequestProperty(requestPropertys.get(i).field, requestPropertys.get(i).value);
				}
			}
			
			// Method and cache settings must be applied before getResponseCode, which is the call
			// that actually sends the request. After that, the connection is connected and can't
			// be reconfigured.
			http.setRequestMethod("GET");
			http.setUseCaches(false);
			
			Log.i("HttpUrl", baseUrl);
			
			// Only status 200 counts as success. Any other status, including other 2xx codes,
			// takes the else branch and is returned as errorCode.
			if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {

				InputStream inStream = http.getInputStream();

				// The charset decodes the response body. A null or unknown charset name throws
				// here and is reported through one of the catches below.
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inStream, charset));

				String resultStr = "";
				String temp = "";

				// readLine strips line terminators and the loop joins lines without a separator,
				// so a body of "a\nb" comes back as "ab". The repeated string concatenation copies
				// the whole result on every line.
				while ((temp = bufferedReader.readLine()) != null) {

					resultStr += temp;
				}

				inStream.close();
				bufferedReader.close();
				http.disconnect();
				
				HttpResponseStr hrs = new HttpResponseStr();
				hrs.errorCode = ERROR_SUCCESS;
				hrs.ex = null;
				hrs.str = resultStr;
				
				return hrs;
			} else {
				
				HttpResponseStr hrs = new HttpResponseStr();
				// For a 404 with message "Not Found", the result has errorCode 404, str "Not
				// Found" and an exception message of "404:Not Found". A null message becomes "",
				// so the exception text is then "404:".
				hrs.errorCode = http.getResponseCode();
				if(http.getResponseMessage() == null){
					hrs.str = "";
				}else{
					hrs.str = http.getResponseMessage();
				}
				hrs.ex = new Exception(hrs.errorCode+":"+hrs.str);
				http.disconnect();
				
				return hrs;
			}

		} catch (MalformedURLException e) {
			// MalformedURLException is a subclass of IOException, so this catch has to come before
			// the IOException one or it would never be reached and bad URLs would be reported as
			// ERROR_NETWORK.
			e.printStackTrace();
			
			HttpResponseStr hrs = new HttpResponseStr();
			hrs.errorCode = ERROR_URL;
			hrs.ex = e;
			hrs.str = e.getMessage();
			
			return hrs;

		} catch (IOException e) {
			// Timeouts, refused connections and read failures all land here as ERROR_NETWORK, with
			// the exception message copied into str.
			e.printStackTrace();
			if(http != null){
				http.disconnect();
			}
			
			HttpResponseStr hrs = new HttpResponseStr();
			hrs.errorCode = ERROR_NETWORK;
			hrs.ex = e;
			hrs.str = e.getMessage();
			
			return hrs;

		} catch (Exception e) {
			// Catches runtime failures such as a NullPointerException from a null argument, and
			// reports them as ERROR_NETWORK as well, so this method returns a result rather than
			// throwing for those.
			e.printStackTrace();
			if(http != null){
				http.disconnect();
			}
			
			HttpResponseStr hrs = new HttpResponseStr();
			hrs.errorCode = ERROR_NETWORK;
			hrs.ex = e;
			hrs.str = e.getMessage();
			
			return hrs;
		}
	}
	
	
	/**
	 * GET获取指定图片 默认字符编码UTF-8，默认图片宽高1024，默认超时请求时间180秒，缓存到外部存储根目录
	 * 
	 * @param baseUrl
	 * @return Bitmap
	 */
	public static HttpResponseBitmap HttpGetForBitmap(String baseUrl){
		
		// 30*1000*6 gives a 180000 ms, or 180 second, read timeout. The chain then applies the
		// 1024 by 1024 bound and the external storage root as the cache directory.
		return HttpGetForBitmap(baseUrl,"UTF-8",30*1000*6,null);
	}
	
	
	/**
	 * GET获取指定图片 默认字符编码UTF-8，默认超时请求时间180秒
	 * 
	 * @param baseUrl
	 * @param woringWidth 必须指定根据实际显示大小，指定转化大小
	 * @param woringHeight
	 * @param tempPath 临时缓存文件路径
	 * @return Bitmap
	 */
	public static HttpResponseBitmap HttpGetForBitmap(String baseUrl,int woringWidth,int woringHeight,String tempPath){
		
		// Same 180 second default timeout and "UTF-8", with the caller's size bound and cache
		// directory.
		return HttpGetForBitmap(baseUrl,"UTF-8",30*1000*6,null,woringWidth,woringHeight,tempPath);
	}
	
	
	/**
	 * GET获取指定图片
	 * 
	 * @param baseUrl
	 * @param charset
	 * @param timeOut
	 * @return
	 */
	public static HttpResponseBitmap HttpGetForBitmap(String baseUrl,String charset,int timeOut){

		// Delegates with no extra headers.
		return HttpGetForBitmap(baseUrl,charset,timeOut,null);
	}
	
	
	/**
	 * GET获取指定图片
	 * 
	 * @param baseUrl
	 * @param charset
	 * @param timeOut
	 * @param requestPropertys
	 * @return
	 */
	public static HttpResponseBitmap HttpGetForBitmap(String baseUrl,String charset,int timeOut,ArrayList<RequestProperty> requestPropertys){
		
		// Fills in a 1024 by 1024 bound and the external storage root, with a trailing "/", as the
		// cache directory.
		return HttpGetForBitmap(baseUrl, charset, timeOut,requestPropertys,1024,1024,Environment.getExternalStorageDirectory().toString()+"/");
	}
	
	
	/**
	 * GET获取指定图片
	 * 
	 * @param baseUrl
	 * @param charset
	 * @param timeOut
	 * @param requestPropertys
	 * @param woringWidth
	 * @param woringHeight
	 * @param tempPath
	 * @return
	 */
	public static HttpResponseBitmap HttpGetForBitmap(String baseUrl,String charset,int timeOut,
			ArrayList<RequestProperty> requestPropertys,
			int woringWidth,int woringHeight,String tempPath){

		HttpURLConnection http = null;
		URL url;
		
		// The cache key depends only on the URL, not on the requested width or height. One cached
		// file serves every size, and the size bound is applied again on each decode.
		String md5Str = MD5Util.createMD5(baseUrl);
		
		// This runs outside any try, so a null tempPath throws a NullPointerException out to the
		// caller instead of producing a result object.
		if(!tempPath.endsWith("/")){
			
			tempPath = tempPath.concat("/");
		}
		
		// Must build the same path as getBitmapFromCatch, which repeats the MD5 and slash steps.
		// Otherwise the cache lookup here and the write there would use different files.
		File cacheFile = new File(tempPath + md5Str);
		
		if(cacheFile.exists()){
			
			Bitmap bitmapCatch;
			
			try {
				// A cache hit skips the network entirely. If the cached file can't be decoded, the
				// code falls through and fetches again. getBitmapFromCatch will then find the same
				// file still present and decode it instead of writing the new download.
				bitmapCatch = DcnBitmapUtils.getCompressImage(tempPath + md5Str, woringWidth, woringHeight,90);
				if(bitmapCatch == null){
					throw new Exception("Bitmap could not be decoded");
				}
				
				HttpResponseBitmap hrb = new HttpResponseBitmap();
				hrb.errorCode = ERROR_SUCCESS;
				hrb.ex = null;
				hrb.bitmap = bitmapCatch;
				
				return hrb;
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		try {
			url = new URL(baseUrl);
			http = (HttpURLConnection) url.openConnection();
			
			http.setConnectTimeout(connectTimeOut);
			http.setReadTimeout(timeOut);
			
			if(requestPropertys != null){
				for (int i = 0; i < requestPropertys.size(); i++) {
					
					http.addRequestProperty(requestPropertys.get(i).field, requestPropertys.get(i).value);
				}
			}
			
			// As in HttpGetForStr, everything is configured before getResponseCode sends the
			// request.
			http.setRequestMethod("GET");
			http.setUseCaches(false);
			
			Log.i("HttpUrl", baseUrl);
			
			if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {

				Bitmap bitmapCatch;
				
				try {
					// Writes the body to the cache file, unless that file already exists, and then
					// decodes it. A null result, whether from decoding or from the file not being
					// created, is turned into an exception so both paths report ERROR_BITMAP.
					bitmapCatch = getBitmapFromCatch(http.getInputStream(),woringWidth, woringHeight,baseUrl,tempPath);
					if(bitmapCatch == null){
						throw new Exception("Bitmap could not be decoded");
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					http.disconnect();
					
					HttpResponseBitmap hrb = new HttpResponseBitmap();
					// ERROR_BITMAP separates a good HTTP response that couldn't be stored or
					// decoded from a network failure. The connection is closed before returning.
					hrb.errorCode = ERROR_BITMAP;
					hrb.ex = e1;
					hrb.bitmap = null;
					
					return hrb;
				}

				http.disconnect();
				
				HttpResponseBitmap hrb = new HttpResponseBitmap();
				hrb.errorCode = ERROR_SUCCESS;
				hrb.ex = null;
				hrb.bitmap = bitmapCatch;
				
				return hrb;
				
			} else {
				
				HttpResponseBitmap hrb = new HttpResponseBitmap();
				// Non-200 status is returned as errorCode with a null bitmap, and the exception
				// text is the status, a colon and the response message.
				hrb.errorCode = http.getResponseCode();
				String rm = "";
				if(http.getResponseMessage() != null){
					rm = http.getResponseMessage();
				}
				hrb.ex = new Exception(hrb.errorCode+":"+rm);
				http.disconnect();
				hrb.bitmap = null;
				
				return hrb;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			
			HttpResponseBitmap hrb = new HttpResponseBitmap();
			// Thrown by new URL before any connection exists, so there is nothing to disconnect.
			hrb.errorCode = ERROR_URL;
			hrb.ex = e;
			hrb.bitmap = null;
			
			return hrb;

		} catch (IOException e) {
			e.printStackTrace();
			if(http != null){
				http.disconnect();
			}
			
			HttpResponseBitmap hrb = new HttpResponseBitmap();
			// I/O failures during the request or while reading the response status are reported as
			// ERROR_NETWORK. Read failures while copying the body are caught inside
			// getBitmapFromCatch and come back as ERROR_BITMAP instead.
			hrb.errorCode = ERROR_NETWORK;
			hrb.ex = e;
			hrb.bitmap = null;
			
			return hrb;

		} catch (Exception e) {
			e.printStackTrace();
			if(http != null){
				http.disconnect();
			}
			
			HttpResponseBitmap hrb = new HttpResponseBitmap();
			// Any other exception, such as a runtime failure in header setup, is also reported as
			// ERROR_NETWORK with a null bitmap.
			hrb.errorCode = ERROR_NETWORK;
			hrb.ex = e;
			hrb.bitmap = null;
			
			return hrb;
		}
	}
	
	
	/**
	 * 下载图片到指定路径
	 * 
	 * @param uriString
	 * @param charset
	 * @param timeOut
	 * @param requestPropertys
	 * @param savePath
	 * @param maxWitdh
	 * @param maxHeight
	 * @param quality
	 * @return
	 */
	public static HttpResponseDownFile HttpDownBitmap(String uriString,String charset,int timeOut,
			ArrayList<RequestProperty> requestPropertys,String savePath
			,int maxWitdh, int maxHeight,int quality){
		
		HttpURLConnection http = null;
		URL url;
		
		try {
			// Unlike the cached bitmap fetch, this writes straight to savePath with no cache
			// directory and no cache lookup.
			url = new URL(uriString);
			http = (HttpURLConnection) url.openConnection();
			
			http.setConnectTimeout(connectTimeOut);
			http.setReadTimeout(timeOut);
			
			if(requestPropertys != null){
				for (int i = 0; i < requestPropertys.size(); i++) {
					
					http.addRequestProperty(requestPropertys.get(i).field, requestPropertys.get(i).value);
				}
			}
			
			http.setRequestMethod("GET");
			http.setUseCaches(false);
			
			Log.i("HttpUrl", uriString);
			
			// The request is sent here, so the headers above must already be in place.
			if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
				
				HttpResponseDownFile hrd = new HttpResponseDownFile();
				hrd.errorCode = ERROR_SUCCESS;
				hrd.ex = null;
				// errorCode stays ERROR_SUCCESS even when saving fails, because a 200 status was
				// received. Callers must check isSucess to know whether savePath now holds a
				// recompressed JPEG.
				hrd.isSucess = saveBitmap(http.getInputStream(),maxWitdh,maxHeight,savePath,quality);
				
				http.disconnect();
				
				return hrd;
			} else {
				
				HttpResponseDownFile hrd = new HttpResponseDownFile();
				// A non-200 status is returned as errorCode with isSucess false, and nothing is
				// written to savePath.
				hrd.errorCode = http.getResponseCode();
				String rm = "";
				if(http.getResponseMessage() != null){
					rm = http.getResponseMessage();
				}
				hrd.ex = new Exception(hrd.errorCode+":"+rm);
				http.disconnect();
				hrd.isSucess = false;
				
				return hrd;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			
			HttpResponseDownFile hrd = new HttpResponseDownFile();
			// No connection was opened, so none is closed.
			hrd.errorCode = ERROR_URL;
			hrd.ex = e;
			hrd.isSucess = false;
			
			return hrd;

		} catch (IOException e) {
			e.printStackTrace();
			if(http != null){
				http.disconnect();
			}
			
			HttpResponseDownFile hrd = new HttpResponseDownFile();
			// Request or read-status failures are ERROR_NETWORK with isSucess false. Copy failures
			// inside saveBitmap are caught there and only show as isSucess false.
			hrd.errorCode = ERROR_NETWORK;
			hrd.ex = e;
			hrd.isSucess = false;
			
			return hrd;

		} catch (Exception e) {
			e.printStackTrace();
			if(http != null){
				http.disconnect();
			}
			
			HttpResponseDownFile hrd = new HttpResponseDownFile();
			hrd.errorCode = ERROR_NETWORK;
			hrd.ex = e;
			hrd.isSucess = false;
			
			return hrd;
		}
	}
	
	
	/**
	 * GET获取文件 默认字符编码UTF-8，默认请求超时时间10分钟
	 * 
	 * @param savePath
	 * @return
	 */
	public HttpResponseDownFile HttpDownFile(String uriString,String savePath,boolean replaceFile){
		// Defaults to "UTF-8" and 1000*60*10 = 600000 ms, ten minutes, of read timeout, and passes
		// a null listener. That null clears any listener set earlier with setOnDownLoadListener.
		return HttpDownFile(uriString,"UTF-8",1000*60*10,null,savePath,replaceFile,null);
	}
	
	
	/**
	 * GET获取文件
	 * @param charset
	 * @param timeOut
	 * @param requestPropertys
	 * @param savePath
	 * @return
	 */
	public HttpResponseDownFile HttpDownFile(String uriString,String charset,int timeOut,
			ArrayList<RequestProperty> requestPropertys,String savePath,boolean replaceFile){
		// Also passes a null listener, so this overload never reports progress.
		return HttpDownFile(uriString, charset, timeOut, requestPropertys, savePath,replaceFile,null);
	}
	
	
	/**
	 * GET获取文件
	 * 
	 * @param charset
	 * @param timeOut
	 * @param requestPropertys
	 * @param savePath
	 * @return
	 */
	public HttpResponseDownFile HttpDownFile(String uriString,String charset,int timeOut,
			ArrayList<RequestProperty> requestPropertys,String savePath,boolean replaceFile,
			OnDownLoadListener onDownLoadListener){
		
		// Storing the argument in the shared field is how saveFileWithProgress and the Handler
		// find the listener. A second download started on this instance before the first finishes
		// would replace it.
		this.onDownLoadListener = onDownLoadListener;
		
		HttpURLConnection http = null;
		URL url;
		
		try {
			url = new URL(uriString);
			http = (HttpURLConnection) url.openConnection();
			
			http.setConnectTimeout(connectTimeOut);
			http.setReadTimeout(timeOut);
			
			if(requestPropertys != null){
				for (int i = 0; i < requestPropertys.size(); i++) {
					
					http.addRequestProperty(requestPropertys.get(i).field, requestPropertys.get(i).value);
				}
			}
			
			http.setRequestMethod("GET");
			http.setUseCaches(false);
			
			Log.i("HttpUrl", uriString);
			
			// Only a 200 status writes a file. The start message is queued before any byte is
			// copied, so onStartDownload comes before any onDownloading.
			if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
				
				if(this.onDownLoadListener != null){
					
					Message msg = handler.obtainMessage();
					msg.what = TH_STARTDOWNLOAD;
					Bundle bundle = new Bundle();
					// getContentLength returns an int and gives -1 when the server sends no
					// length, for example with chunked transfer. The listener can then receive -1
					// as fileSize.
					bundle.putLong("size", http.getContentLength());
					bundle.putString("name", savePath);
					msg.setData(bundle);
					
					handler.sendMessage(msg);
				}
				
				HttpResponseDownFile hrd = new HttpResponseDownFile();
				hrd.errorCode = ERROR_SUCCESS;
				hrd.ex = null;
				// Whether the file was written is carried in isSucess, not in errorCode.
				// saveFileWithProgress returns false, for example, when the file exists and
				// replaceFile is false.
				hrd.isSucess = saveFileWithProgress(http.getInputStream(),savePath,replaceFile);
				
				http.disconnect();
				
				return hrd;
			} else {
				
				HttpResponseDownFile hrd = new HttpResponseDownFile();
				// Non-200 status is reported with isSucess false, and savePath is left as it was.
				hrd.errorCode = http.getResponseCode();
				String rm = "";
				if(http.getResponseMessage() != null){
					rm = http.getResponseMessage();
				}
				hrd.ex = new Exception(hrd.errorCode+":"+rm);
				http.disconnect();
				hrd.isSucess = false;
				
				return hrd;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			
			HttpResponseDownFile hrd = new HttpResponseDownFile();
			// Bad URL, no connection to close.
			hrd.errorCode = ERROR_URL;
			hrd.ex = e;
			hrd.isSucess = false;
			
			return hrd;

		} catch (IOException e) {
			e.printStackTrace();
			if(http != null){
				http.disconnect();
			}
			
			HttpResponseDownFile hrd = new HttpResponseDownFile();
			// Request or status-read failure; isSucess false. Failures while copying the body are
			// handled inside saveFileWithProgress.
			hrd.errorCode = ERROR_NETWORK;
			hrd.ex = e;
			hrd.isSucess = false;
			
			return hrd;

		} catch (Exception e) {
			e.printStackTrace();
			if(http != null){
				http.disconnect();
			}
			
			HttpResponseDownFile hrd = new HttpResponseDownFile();
			// Any other exception is reported as ERROR_NETWORK with isSucess false.
			hrd.errorCode = ERROR_NETWORK;
			hrd.ex = e;
			hrd.isSucess = false;
			
			return hrd;
		}
	}
	
	
	/**
	 * POST提交 返回字符串 (默认字符编码UTF-8，默认请求超时时间30秒)
	 * 
	 * @param baseUrl 文件提交地址
	 * @param params 提交内容
	 * @return 返回文本
	 */
	public static HttpResponseStr HttpPostForStr(String baseUrl,Map<String, String> params){
		
		// Defaults to "UTF-8", a 30000 ms read timeout and no extra headers.
		return HttpPostForStr(baseUrl,"UTF-8",1000*30,null,params);
	}
	
	
	/**
	 * POST提交 返回字符串
	 * 
	 * @param baseUrl 文件提交地址
	 * @param charset 字符流编码
	 * @param timeOut 超时时间
	 * @param params 提交内容
	 * @return 返回文本
	 */
	public static HttpResponseStr HttpPostForStr(String baseUrl,String charset,int timeOut,Map<String, String> params){

		// Delegates with no extra headers.
		return HttpPostForStr(baseUrl,charset,timeOut,null,params);
	}
	
	
	/**
	 * POST提交 返回字符串 添加请求头
	 * 
	 * @param baseUrl 文件提交地址
	 * @param charset 字符流编码
	 * @param timeOut 超时时间
	 * @param requestPropertys 请求头内容
	 * @param params 提交内容
	 * @return 返回文本
	 */
	public static HttpResponseStr HttpPostForStr(String baseUrl,String charset,int timeOut,ArrayList<RequestProperty> requestPropertys,Map<String, String> params){

		HttpURLConnection http = null;
		URL url;
		
		try {
			url = new URL(baseUrl);
			http = (HttpURLConnection) url.openConnection();
			
			// setDoOutput must be set before getOutputStream is called below. Without it, writing
			// the form body throws.
			http.setDoOutput(true);
			http.setDoInput(true);
			
			http.setConnectTimeout(connectTimeOut);
			http.setReadTimeout(timeOut);
			
			// These caller headers are added first. The setRequestProperty calls right after
			// replace any caller entry with the same field name, so Content-Type, Connection and
			// Charset can't be overridden here.
			if(requestPropertys != null){
				for (int i = 0; i < requestPropertys.size(); i++) {
					
					http.addRequestProperty(requestPropertys.get(i).field, requestPropertys.get(i).value);
				}
			}
			
			http.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			http.setRequestProperty("Connection", "Keep-Alive");
			http.setRequestProperty("Charset", charset);
			
			// setRequestMethod has to run before the connection is made, which happens when
			// getOutputStream is called below.
			http.setRequestMethod("POST");
			http.setUseCaches(false);
			
			StringBuffer stringBuffer = new StringBuffer();
			
			// Keys are appended as given, while values are URL-encoded with the charset. For
			// example, {"q":"a b"} yields "q=a+b&". Pair order follows the map's iteration order,
			// so a HashMap gives no fixed order.
			for (Map.Entry<String, String> entry : params.entrySet()) {  
				
				stringBuffer.append(entry.getKey())
				.append("=")
				.append(URLEncoder.encode(entry.getValue(),charset))
				.append("&");
			}
			
			// This drops the trailing '&'. With an empty map the buffer is empty and the body
			// is sent empty. A null map throws a NullPointerException, which the last catch
			// reports as ERROR_NETWORK.
			if(stringBuffer.length() > 0) stringBuffer.deleteCharAt(stringBuffer.length() - 1);
			
			// Logged in full, so every parameter value appears in the device log.
			String paramsStr = stringBuffer.toString();
			
			Log.i("HttpUrl", baseUrl);
			Log.i("HttpPost", paramsStr);
			
			try {
				DataOutputStream dos=new DataOutputStream(http.getOutputStream());
				// writeBytes writes only the low eight bits of each char. The URL-encoded values
				// are plain ASCII, while keys are written as given.
				dos.writeBytes(paramsStr);
				dos.flush();
				dos.close();
				
			} catch (SocketException e) {
				// Only a SocketException while writing the body is returned from here. Other
				// IOExceptions from getOutputStream or the write fall through to the outer
				// IOException catch, which also disconnects.
				e.printStackTrace();
				
				HttpResponseStr hrs = new HttpResponseStr();
				hrs.errorCode = ERROR_NETWORK;
				hrs.ex = e;
				hrs.str = e.getMessage();
				
				return hrs;
				
			}

			// Reading the status is what completes the exchange after the body is closed. The
			// response is read the same way as in HttpGetForStr, with lines joined without
			// separators.
			if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {

				InputStream inStream = http.getInputStream();

				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inStream, charset));

				String resultStr = "";
				String temp = "";

				while ((temp = bufferedReader.readLine()) != null) {

					resultStr += temp;
				}

				inStream.close();
				bufferedReader.close();
				http.disconnect();
				
				HttpResponseStr hrs = new HttpResponseStr();
				hrs.errorCode = ERROR_SUCCESS;
				hrs.ex = null;
				hrs.str = resultStr;
				
				return hrs;
				
			} else {
				
				HttpResponseStr hrs = new HttpResponseStr();
				// Non-200 status becomes errorCode, with the response message, or "", in str.
				hrs.errorCode = http.getResponseCode();
				if(http.getResponseMessage() == null){
					hrs.str = "";
				}else{
					hrs.str = http.getResponseMessage();
				}
				hrs.ex = new Exception(hrs.errorCode+":"+hrs.str);
				http.disconnect();

				return hrs;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			
			HttpResponseStr hrs = new HttpResponseStr();
			// Bad URL, reported before any connection exists.
			hrs.errorCode = ERROR_URL;
			hrs.ex = e;
			hrs.str = e.getMessage();
			
			return hrs;

		} catch (IOException e) {
			e.printStackTrace();
			if(http != null){
				http.disconnect();
			}
			
			HttpResponseStr hrs = new HttpResponseStr();
			// Connect, read and status failures, except a SocketException while writing the body,
			// end here as ERROR_NETWORK.
			hrs.errorCode = ERROR_NETWORK;
			hrs.ex = e;
			hrs.str = e.getMessage();
			
			return hrs;

		} catch (Exception e) {
			e.printStackTrace();
			if(http != null){
				http.disconnect();
			}
			
			HttpResponseStr hrs = new HttpResponseStr();
			// Also catches the NullPointerException from a null params map, as noted above.
			hrs.errorCode = ERROR_NETWORK;
			hrs.ex = e;
			hrs.str = e.getMessage();
			
			return hrs;
		}
	}
	
	
	/**
	 * POST附带文件提交  默认不回传头文件
	 * 
	 * @param baseUrl
	 * @param timeOut
	 * @param charset
	 * @param requestPropertys
	 * @param params
	 * @param fileName
	 * @param filePath
	 * @return
	 */
	public HttpResponseStr HttpPostFileForStr(String baseUrl,String charset,int timeOut,ArrayList<RequestProperty> requestPropertys
			,Map<String, String> params,String fileName,String fileMine,String filePath){

		// The final null can't match the boolean parameter, so this call resolves to the
		// OnUploadListener overload. That overload forwards includeHead false.
		return HttpPostFileForStr(baseUrl,charset,timeOut,requestPropertys,params,fileName,fileMine,filePath,null);

	}
	
	
	/**
	 * POST附带文件提交
	 * 
	 * @param baseUrl
	 * @param timeOut
	 * @param charset
	 * @param requestPropertys
	 * @param params
	 * @param fileName
	 * @param filePath
	 * @param includeHead
	 * @return
	 */
	public HttpResponseStr HttpPostFileForStr(String baseUrl,String charset,int timeOut,ArrayList<RequestProperty> requestPropertys
			,Map<String, String> params,String fileName,String fileMine,String filePath,boolean includeHead){

		// Passes a null listener, which clears any upload listener set on this instance.
		return HttpPostFileForStr(baseUrl,charset,timeOut,requestPropertys,params,fileName,fileMine,filePath,includeHead,null);

	}
	
	
	/**
	 * POST附带文件提交
	 * 
	 * @param baseUrl
	 * @param timeOut
	 * @param charset
	 * @param requestPropertys
	 * @param params
	 * @param fileName
	 * @param filePath
	 * @param onUploadListener
	 * @return
	 */
	public HttpResponseStr HttpPostFileForStr(String baseUrl,String charset,int timeOut,ArrayList<RequestProperty> requestPropertys
			,Map<String, String> params,String fileName,String fileMine,String filePath
			,OnUploadListener onUploadListener){
		
		// includeHead false means response lines are joined without line breaks.
		return HttpPostFileForStr(baseUrl,charset,timeOut,requestPropertys,params,fileName,fileMine,filePath,false,onUploadListener);
	}
	
	
	
	/***
	 * POST 字符串提交
	 * 
	 * @param baseUrl http请求地址
	 * @param timeOut 超时时间
	 * @param charset 字符流编码
	 * @param params 提交参数
	 * @param filePath 文件提交路径
	 * @return 返回文本
	 */
	public HttpResponseStr HttpPostFileForStr(String baseUrl,String charset,int timeOut,ArrayList<RequestProperty> requestPropertys
			,Map<String, String> params,String fileName,String fileMine,String filePath,boolean includeHead
			,OnUploadListener onUploadListener){
		
		// The shared field is set first because the Handler reads it when each progress message is
		// delivered. A later upload on the same instance replaces it.
		this.onUploadListener = onUploadListener;

		HttpURLConnection http = null;
		URL url;
		
		try {
			url = new URL(baseUrl);
			http = (HttpURLConnection) url.openConnection();
			
			http.setDoOutput(true);
			http.setDoInput(true);
			
			http.setConnectTimeout(connectTimeOut);
			http.setReadTimeout(timeOut);
			
			if(requestPropertys != null){
				for (int i = 0; i < requestPropertys.size(); i++) {
					
					http.addRequestProperty(requestPropertys.get(i).field, requestPropertys.get(i).value);
				}
			}

			// The boundary in this header must match the one written between parts below. Like the
			// other fixed headers, it replaces any caller header of the same name.
			http.setRequestProperty("Content-Type",
					MULTIPART_FORM_DATA+"; boundary="+BOUNDARY);
			http.setRequestProperty("Connection", "Keep-Alive");
			http.setRequestProperty("Charset", charset);

			http.setRequestMethod("POST");
			http.setUseCaches(false);
			
			// Chunked streaming sends the body in pieces of about 50*1024 = 51200 bytes as it is
			// written, rather than buffering the whole file to work out a Content-Length. It must
			// be set before getOutputStream.
			http.setChunkedStreamingMode(50*1024);

			try {
				
				// Getting the output stream connects and starts the request, so every header and
				// setting has to be in place by this point.
				DataOutputStream dos=new DataOutputStream(http.getOutputStream());

				StringBuffer stringBuffer = new StringBuffer();
				// 上传参数部分

				if (params != null) {

					for (Map.Entry<String, String> entry : params.entrySet()) {
						// Each field becomes its own part. For {"user":"a b"}, it is MP_BOUNDARY,
						// CRLF, the content-disposition line with name="user", a blank line, then
						// "a+b" and CRLF. The value is URL-encoded even in multipart, so the
						// server receives "a+b", not "a b".
						stringBuffer.append(MP_BOUNDARY).append("\r\n")
								.append("content-disposition: form-data; name=\"")
								.append(entry.getKey()).append("\"\r\n\r\n")
								.append(URLEncoder.encode(entry.getValue(),charset))
								.append("\r\n");
					}
					
					try {
						
						// getBytes uses the platform default charset, not the charset argument,
						// for the part headers and keys.
						byte[] postbyte = stringBuffer.toString().getBytes();
						dos.write(postbyte);
						
					} catch (IOException e) {
						e.printStackTrace();
						// On a write failure, the stream is closed and ERROR_NETWORK is returned
						// without disconnecting http.
						DcnFileUtils.closeQuietly(dos);
						
						HttpResponseStr hrs = new HttpResponseStr();
						hrs.errorCode = ERROR_NETWORK;
						hrs.ex = e;
						hrs.str = e.getMessage();
						
						return hrs;
						
					}
					
					// The URL is logged only when params is non-null.
					Log.i("HttpUrl", baseUrl);
					
				}
				
				// 上传文件
				
				int lengthTotle = 0;
				
				// When no file exists at the trimmed path, the file part is skipped and the
				// request still goes out with just the fields and the closing boundary. The finish
				// message then reports a size of 0.
				File file = new File(filePath.trim());
				
				if(file.exists()){

					StringBuilder fileSb = new StringBuilder();
					// The part header carries the form field name from fileName, the file's own
					// name from disk and fileMine as Content-Type, then a blank line before the
					// raw bytes.
					fileSb.append(MP_BOUNDARY).append("\r\n")
							.append("Content-Disposition: form-data; name=\"")
							.append(fileName).append("\"; filename=\"")
							.append(file.getName()).append("\"\r\n")
							.append("Content-Type: ")
							.append(fileMine)
							.append("\r\n\r\n");

					byte[] filebyte = fileSb.toString().getBytes();
					
					Log.i("HttpPost", stringBuffer.toString()+fileSb.toString());
					FileInputStream fileInputStream = null;
					
					try {
						
						dos.write(filebyte);

						// Queued after the part header is written and before any file bytes. It
						// reports the length on disk and the path exactly as passed in.
						if(this.onUploadListener != null){
							
							Message msg = handler.obtainMessage();
							msg.what = TH_STARTUPLOAD;
							Bundle bundle = new Bundle();
							bundle.putLong("size", file.length());
							bundle.putString("name", filePath);
							msg.setData(bundle);
							
							handler.sendMessage(msg);
						}
						
						fileInputStream = new FileInputStream(
								filePath);
						byte[] ful = new byte[1024 * 8];
						int len = 0;

						// Copies in 8 KB chunks and posts the cumulative total after each one. A
						// 20000-byte file gives progress values of 8192, 16384 and 20000.
						while ((len = fileInputStream.read(ful)) != -1) {
							
							lengthTotle += len;
							
							dos.write(ful, 0, len);
							
							if(this.onUploadListener != null){
								
								Message msg = handler.obtainMessage();
								msg.what = TH_UPLOADING;
								Bundle bundle = new Bundle();
								bundle.putLong("size", lengthTotle);
								msg.setData(bundle);
								
								handler.sendMessage(msg);
							}
						}
						
						fileInputStream.close();
						
						// Ends the file part's content with CRLF.
						dos.write("\r\n".getBytes());
						
					} catch (IOException e) {
						e.printStackTrace();
						// Both streams are closed on failure. The file stream may still be null if
						// the header write failed before it was opened.
						DcnFileUtils.closeQuietly(fileInputStream);
						DcnFileUtils.closeQuietly(dos);
						
						HttpResponseStr hrs = new HttpResponseStr();
						hrs.errorCode = ERROR_NETWORK;
						hrs.ex = e;
						hrs.str = e.getMessage();
						
						return hrs;
						
					}
					
				}
				
				// Writes CRLF and the closing boundary, which ends the multipart body. The stream
				// is then flushed and closed so the last chunk is sent.
				dos.write(("\r\n" + END_MP_BOUNDARY).getBytes());

				dos.flush();
				dos.close();
				
				// The finish message is queued once the body is fully written but before the
				// server's status is read, so onFinishUpload can run before the response is known.
				if(this.onUploadListener != null){
					
					Message msg = handler.obtainMessage();
					msg.what = TH_FINISHUPLOAD;
					Bundle bundle = new Bundle();
					bundle.putLong("size", lengthTotle);
					msg.setData(bundle);
					
					handler.sendMessage(msg);
				}
				
			} catch (SocketException e) {
				e.printStackTrace();
				
				// A SocketException during any body write not caught by the inner handlers returns
				// ERROR_NETWORK here.
				HttpResponseStr hrs = new HttpResponseStr();
				hrs.errorCode = ERROR_NETWORK;
				hrs.ex = e;
				hrs.str = e.getMessage();
				
				return hrs;
				
			}
			
			// The status read here is what waits for the server to process the upload.
			if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {

				InputStream inStream = http.getInputStream();

				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inStream, charset));

				String resultStr = "";
				String temp = "";

				while ((temp = bufferedReader.readLine()) != null) {

					// With includeHead true, each line gets CRLF appended, so line structure is
					// kept and the result ends with CRLF. With false, lines run together as in the
					// other string requests.
					if(includeHead){
						
						resultStr += temp + "\r\n";
					}else{
						
						resultStr += temp;
					}
					
				}

				inStream.close();
				bufferedReader.close();
				http.disconnect();
				
				HttpResponseStr hrs = new HttpResponseStr();
				hrs.errorCode = ERROR_SUCCESS;
				hrs.ex = null;
				hrs.str = resultStr;
				
				return hrs;
				
			} else {
				
				HttpResponseStr hrs = new HttpResponseStr();
				// Non-200 status becomes errorCode, with the response message, or "", in str.
				hrs.errorCode = http.getResponseCode();
				if(http.getResponseMessage() == null){
					hrs.str = "";
				}else{
					hrs.str = http.getResponseMessage();
				}
				hrs.ex = new Exception(hrs.errorCode+":"+hrs.str);
				http.disconnect();

				return hrs;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			
			HttpResponseStr hrs = new HttpResponseStr();
			// Bad URL, before any connection or upload messages.
			hrs.errorCode = ERROR_URL;
			hrs.ex = e;
			hrs.str = e.getMessage();
			
			return hrs;

		} catch (IOException e) {
			e.printStackTrace();
			if(http != null){
				http.disconnect();
			}
			
			HttpResponseStr hrs = new HttpResponseStr();
			// Connection and status failures not caught by the inner handlers, such as one from
			// getOutputStream, end here.
			hrs.errorCode = ERROR_NETWORK;
			hrs.ex = e;
			hrs.str = e.getMessage();
			
			return hrs;

		} catch (Exception e) {
			e.printStackTrace();
			if(http != null){
				http.disconnect();
			}
			
			HttpResponseStr hrs = new HttpResponseStr();
			// Runtime failures, such as a null filePath reaching trim, are reported as
			// ERROR_NETWORK.
			hrs.errorCode = ERROR_NETWORK;
			hrs.ex = e;
			hrs.str = e.getMessage();
			
			return hrs;
		}
	}
	
	
	/**
	 * 将文件流保存到指定路径，会关闭inputStream
	 * 
	 * @param inputStream 文件流
	 * @param saveFilePath 保存路径
	 * @return
	 */
	public boolean saveFileWithProgress(InputStream inputStream,String saveFilePath,boolean replaceFile){

		// A null stream returns false without touching the file.
		if (inputStream != null) {
			DataOutputStream dataOutputStream = null;

			DataInputStream dataInputStream = new DataInputStream(inputStream);
			File file = new File(saveFilePath);

			try {

				// With replaceFile true, an existing file is deleted first, and a failed delete
				// returns false. With replaceFile false, an existing file makes createNewFile
				// return false, so nothing is written and false is returned.
				if(replaceFile){
					if(file.exists()){
						if(!file.delete()){
							return false;
						}
					}
				}

				// createNewFile is atomic, so if another writer creates the same path between the
				// delete and this call, this download returns false instead of writing over it.
				boolean createState = file.createNewFile();

				if (createState) {
					
					int lengthTotle = 0;

					dataOutputStream = new DataOutputStream(
							new FileOutputStream(file));
					byte[] buffer = new byte[1024*4];
					int i = 0;

					// read returns -1 at end of stream, which ends the loop. Each chunk of up to 4
					// KB is written and then counted in the cumulative progress total.
					while ((i = dataInputStream.read(buffer)) > 0) {
						
						lengthTotle += i;

						dataOutputStream.write(buffer, 0, i);
						
						// The instance field is checked per chunk, so clearing the listener
						// mid-transfer stops further messages from being queued.
						if(onDownLoadListener != null){
							
							Message msg = handler.obtainMessage();
							msg.what = TH_DOWNLOADING;
							Bundle bundle = new Bundle();
							bundle.putLong("size", lengthTotle);
							msg.setData(bundle);
							
							handler.sendMessage(msg);
						}
					}

					dataOutputStream.flush();
					dataOutputStream.close();

					dataInputStream.close();

					// Sent only after both streams are closed, so when onFinishDownload runs, the
					// file on disk is complete.
					if(onDownLoadListener != null){
						
						Message msg = handler.obtainMessage();
						msg.what = TH_FINISHDOWNLOAD;
						Bundle bundle = new Bundle();
						bundle.putLong("size", lengthTotle);
						msg.setData(bundle);
						
						handler.sendMessage(msg);
					}
					
					return true;
					
				} else {

					return false;
				}

			} catch (IOException e) {
				
				e.printStackTrace();
				// The partial file is deleted only if the output stream had been opened. An
				// exception thrown before then, from createNewFile for instance, leaves any
				// existing file untouched.
				DcnFileUtils.closeQuietly(dataOutputStream);
				DcnFileUtils.closeQuietly(dataInputStream);
				if(dataOutputStream != null){
					file.delete();
				}
				return false;
			}

		} else {

			return false;
		}
	}
	
	
	/**
	 * Public entry that fixes the JPEG quality at 90.
	 */
	public static boolean saveBitmap(InputStream inputStream,int ww,int wh, String saveFilePath){
		return saveBitmap(inputStream, ww, wh, saveFilePath, 90);
	}

	private static boolean saveBitmap(InputStream inputStream,int ww,int wh, String saveFilePath,int quality){

		if (inputStream != null) {

			DataInputStream dataInputStream = new DataInputStream(inputStream);
			File file = new File(saveFilePath);
			DataOutputStream dataOutputStream = null;

			try {
				
				// An existing file is always replaced. The return value of delete is not checked,
				// so if the delete fails, createNewFile returns false and the method returns
				// false.
				if(file.exists()){
					file.delete();
				}
				
				boolean createState = file.createNewFile();

				if (createState) {

					dataOutputStream = new DataOutputStream(
							new FileOutputStream(file));
					byte[] buffer = new byte[1024*4];
					int i = 0;

					// The raw download is written to disk first because getCompressImage decodes
					// from a path, not from a stream.
					while ((i = dataInputStream.read(buffer)) > 0) {
						
						dataOutputStream.write(buffer, 0, i);
					}

					dataOutputStream.flush();
					dataOutputStream.close();

					dataInputStream.close();
					
					// Decodes the saved file bounded by ww and wh, passing 100 as the last
					// argument. The re-encoding quality is applied only in the compress call
					// below.
					Bitmap oldBitmap = DcnBitmapUtils.getCompressImage(file.getAbsolutePath(),ww,wh,100);
					
					if(oldBitmap != null){
					
						// The file is deleted and rewritten with the decoded bitmap as JPEG at the
						// given quality. So savePath ends up holding a JPEG whatever format was
						// downloaded.
						file.delete();
						
						// 以JPEG重新压缩写回原路径
						FileOutputStream fos = new FileOutputStream(file);
						oldBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
						
						fos.flush();
						fos.close();
						
						return true;
						
					}
				} else {

					return false;
				}

			} catch (IOException e) {
				
				e.printStackTrace();
				DcnFileUtils.closeQuietly(dataOutputStream);
				DcnFileUtils.closeQuietly(dataInputStream);
				// The partial file is deleted only if its output stream had been opened.
				if(dataOutputStream != null){
					file.delete();
				}
				return false;
			}

		} else {

			return false;
		}
		
		// Reached when the raw file was saved but couldn't be decoded. savePath then still holds
		// the undecoded download and the method returns false.
		return false;
	}

	
	/**
	 * Stores the stream in tempPath under the MD5 of fileRosource, then decodes that file with the
	 * size bound at quality 90. The path is built exactly as in HttpGetForBitmap, so the two share
	 * cache entries. It returns null for a null stream, a failed create, a failed copy or a failed
	 * decode.
	 */
	public static Bitmap getBitmapFromCatch(InputStream inputStream,int ww,int wh,String fileRosource,String tempPath){

		if (inputStream != null) {

			DataInputStream dataInputStream = new DataInputStream(inputStream);
			
			String md5Str = MD5Util.createMD5(fileRosource);
			
			// Adds the trailing slash so the directory and file name join correctly.
			if(!tempPath.endsWith("/")){
				
				tempPath = tempPath.concat("/");
			}
			
			File file = new File(tempPath + md5Str);

			try {
				
				// An existing cache file wins: it is decoded and the stream is left unread. When
				// HttpGetForBitmap got here after its own cache decode failed, the same file is
				// tried again.
				if(file.exists()){
					
					try {
						
						return	DcnBitmapUtils.getCompressImage(tempPath + md5Str,ww,wh,90);
						
			        } catch (Exception e) {
			        	
			        	e.printStackTrace();
			        	return null;
			        }
				}
				
				// createNewFile returns false if the file appeared after the exists check, which
				// makes this method return null rather than overwrite it.
				boolean createState = file.createNewFile();

				if (createState) {

					DataOutputStream dataOutputStream = new DataOutputStream(
							new FileOutputStream(file));
					byte[] buffer = new byte[1024*4];
					int i = 0;

					// Copies in 4 KB chunks until read returns -1.
					while ((i = dataInputStream.read(buffer)) > 0) {
						
						dataOutputStream.write(buffer, 0, i);
					}

					dataOutputStream.flush();
					dataOutputStream.close();

					dataInputStream.close();
					
					try {
						
						// Decode failures are caught and turned into null, which the caller
						// reports as ERROR_BITMAP. The file stays cached either way.
						return DcnBitmapUtils.getCompressImage(tempPath + md5Str,ww,wh,90);
						
			        } catch (Exception e) {
			        	
			        	e.printStackTrace();
			        	return null;
			        }
					
				} else {

					return null;
				}

			} catch (IOException e) {
				
				e.printStackTrace();
				// An I/O failure while creating or copying deletes the cache file so a partial
				// download isn't kept as a cache hit. The output stream isn't closed on this path.
				file.delete();
				return null;
			}

		} else {

			return null;
		}
	}


	/**
	 * Returns the shared connect timeout in milliseconds.
	 */
	public static int getConnectTimeOut() {
		return connectTimeOut;
	}

	/**
	 * Changes the connect timeout for every later request from any caller or thread. Requests
	 * already past their setConnectTimeout call keep the old value.
	 */
	public static void setConnectTimeOut(int connectTimeOut) {
		DcnHttpConnection.connectTimeOut = connectTimeOut;
	}
	
}
