/*
 * Runs HTTP requests on background threads and delivers their results through an Android Handler
 * to listener callbacks. Each public dcnAsync... method stores its arguments in fields, records
 * the RequestMethod and calls Start. Start passes those fields into a new HttpThread runnable on a
 * new thread, which does the work through DcnHttpConnection. The runnable then posts Messages
 * whose what is an event code and whose arg1 is the RequestMethod ordinal, and handleMessage
 * decodes that ordinal to pick the listener to call. Multi-file transfers loop over their lists on
 * one thread, sending a start message, a message per file and a final done or cancel message, and
 * two volatile flags can stop them between files.
 */
package dcn.libs.HttpConnection;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dcn.libs.HttpConnection.DcnHttpConnection.OnDownLoadListener;
import dcn.libs.HttpConnection.DcnHttpConnection.OnUploadListener;

import java.util.ArrayList;
import java.util.Map;

public class DcnAsyncHttpResponse {

	/**
	 * Message what codes shared by HttpThread.run and handleMessage; a code is read together with
	 * the RequestMethod in arg1, so the sending and receiving sides must use the same constant for
	 * each event.
	 */
	final int ONDONE = 800;
	final int ONERROR = 801;
	final int SINGLE_ONDONE = 808;
	final int SINGLE_ONDERROE = 809;
	final int ONSTART_DOWNLOAD = 806;
	final int ONSTART_UPLOAD = 807;
	final int ONCANCEL = 804;

	/**
	 * Default timeout, kept in timeOut until a dcnAsync... call replaces it; the value is handed
	 * unchanged to DcnHttpConnection.
	 */
	final int TIMEOUT = 15000;
	/**
	 * Last request kind set on this object; Start dispatches on it, and the two cancel methods act
	 * only when it matches their multi-file kind.
	 */
	private RequestMethod requestMethod = RequestMethod.get;
	private String urlStr;
	private String charset = "UTF-8";
	private int timeOut = TIMEOUT;
	private int maxWidth;
	private int maxHeight;
	private String tempPath;
	/**
	 * Per-request fields: each dcnAsync... method overwrites only the ones its kind uses, so
	 * values left from an earlier call stay in place, and Start does not pass them on for kinds
	 * that don't need them.
	 */
	private ArrayList<RequestProperty> requestPropertys = null;
	private Map<String, String> params = null;
	private String fileName;
	private String fileMIME;
	private String fileField;
	private boolean replaceFile;
	private ArrayList<DownFileInfo> fileInfos;
	private ArrayList<UpFileInfo> upFileInfos;

	/**
	 * Listener fields are read by handleMessage when a message is delivered, not when the request
	 * starts, so replacing one affects requests already running. The string, bitmap and
	 * single-file listeners have no parameter in the dcnAsync... methods and must be set through
	 * their setters before the result arrives.
	 */
	private OnDcnAsyncHttpResponseStr onDcnAsyncHttpResponseStr;
	private OnDcnAsyncHttpResponseBitmap onDcnAsyncHttpResponseBitmap;
	private OnDcnAsyncHttpResponseDownFile onDcnAsyncHttpResponseDownFile;
	/**
	 * These two are handed through HttpThread to DcnHttpConnection during the transfer;
	 * handleMessage does not call them.
	 */
	private OnDownLoadListener onDownLoadListener;
	private OnUploadListener onUploadListener;
	private OnDownMultiFile onDownMultiFile;
	private OnUpMultiFile onUpMultiFile;

	/**
	 * Written by the cancel methods on the caller's thread and read by the HttpThread loop, hence
	 * volatile; the loop clears the flag after a cancel.
	 */
	private volatile boolean isCancelMultiFileDown = false;// 取消多文件下载
	private volatile boolean isCancelPostMultiFile = false;// 取消多文件上传

	/**
	 * The ordinal travels in Message.arg1 and is turned back with values(), so both ends rely on
	 * the same constant order within this process.
	 */
	enum RequestMethod {
		post, get, downFile, getBitmap, postFile, downFileWithProgress, postFileWithProgress, downMultiFileWithProgress, postMultiFileWithProgress, postFilePlusAutoReturn
	}

	/**
	 * Sets every field a GET needs and starts it at once; the result reaches
	 * onDcnAsyncHttpResponseStr.
	 */
	public void dcnAsyncHttpGetResponse(String urlStr, String charset, int timeOut, ArrayList<RequestProperty> requestPropertys) {
		setRequestMethod(RequestMethod.get);
		setUrlStr(urlStr);
		setCharset(charset);
		setTimeOut(timeOut);
		setRequestPropertys(requestPropertys);
		Start();
	}

	/**
	 * maxWidth, maxHeight and tempPath are passed untouched to DcnHttpConnection.HttpGetForBitmap;
	 * the Bitmap arrives through onDcnAsyncHttpResponseBitmap.
	 */
	public void dcnAsyncHttpGetBitmapResponse(String urlStr, String charset, int timeOut, ArrayList<RequestProperty> requestPropertys, int maxWidth, int maxHeight, String tempPath) {
		setRequestMethod(RequestMethod.getBitmap);
		setUrlStr(urlStr);
		setCharset(charset);
		setTimeOut(timeOut);
		setRequestPropertys(requestPropertys);
		setMaxWidth(maxWidth);
		setMaxHeight(maxHeight);
		setTempPath(tempPath);
		Start();
	}

	/**
	 * 
	 * @param urlStr
	 * @param params
	 * @param charset
	 * @param timeOut
	 * @param requestPropertys
	 */

	public void dcnAsyncHttpPostResponse(String urlStr, Map<String, String> params, String charset, int timeOut, ArrayList<RequestProperty> requestPropertys) {
		// params go to DcnHttpConnection.HttpPostForStr; the response string or error is delivered
		// to onDcnAsyncHttpResponseStr.
		setRequestMethod(RequestMethod.post);
		setUrlStr(urlStr);
		setCharset(charset);
		setTimeOut(timeOut);
		setRequestPropertys(requestPropertys);
		setParams(params);
		Start();
	}

	/**
	 * @param urlStr
	 * @param charset
	 * @param timeOut
	 * @param requestPropertys
	 * @param fileName
	 * @param replaceFile
	 *            是否替换文件
	 */
	public void dcnAsyncHttpDownFileResponse(String urlStr, String charset, int timeOut, ArrayList<RequestProperty> requestPropertys, String fileName, boolean replaceFile) {
		// The outcome goes to onDcnAsyncHttpResponseDownFile: onDone with the isSucess flag, or
		// onError when the download result holds an exception.
		setRequestMethod(RequestMethod.downFile);
		setUrlStr(urlStr);
		setCharset(charset);
		setTimeOut(timeOut);
		setRequestPropertys(requestPropertys);
		setFileName(fileName);
		setReplaceFile(replaceFile);
		Start();
	}

	/**
	 * @param charset
	 * @param timeOut
	 * @param requestPropertys
	 * @param fileInfos
	 * @param replaceFile
	 *            是否替换文件
	 * @param onDownMultiFile
	 *            下载监听
	 */
	public void dcnAsyncHttpDownMultiFileWithProgressResponse(String charset, int timeOut, ArrayList<RequestProperty> requestPropertys, ArrayList<DownFileInfo> fileInfos, boolean replaceFile,
			OnDownMultiFile onDownMultiFile) {
		// Cleared before the batch starts, so a cancel flag left set after an earlier batch
		// finished cannot stop this one at its first file.
		isCancelMultiFileDown = false;
		setRequestMethod(RequestMethod.downMultiFileWithProgress);
		setCharset(charset);
		setTimeOut(timeOut);
		setRequestPropertys(requestPropertys);
		setFileInfos(fileInfos);
		setReplaceFile(replaceFile);
		setOnDownMultiFile(onDownMultiFile);
		Start();
	}

	/**
	 * 
	 * @param urlStr
	 * @param charset
	 * @param timeOut
	 * @param requestPropertys
	 * @param fileName
	 * @param replaceFile
	 *            是否替换文件
	 * @param onDownLoadListener
	 *            下载监听
	 */
	public void dcnAsyncHttpDownFileWithProgressResponse(String urlStr, String charset, int timeOut, ArrayList<RequestProperty> requestPropertys, String fileName, boolean replaceFile,
			OnDownLoadListener onDownLoadListener) {
		// onDownLoadListener is given to the download itself through HttpThread; completion still
		// goes to onDcnAsyncHttpResponseDownFile.
		setRequestMethod(RequestMethod.downFileWithProgress);
		setUrlStr(urlStr);
		setCharset(charset);
		setTimeOut(timeOut);
		setRequestPropertys(requestPropertys);
		setFileName(fileName);
		setReplaceFile(replaceFile);
		setOnDownLoadListener(onDownLoadListener);
		Start();
	}

	/**
	 * @param urlStr
	 * @param charset
	 * @param timeOut
	 * @param requestPropertys
	 * @param params
	 *            post参数
	 * @param fileField
	 * @param fileMIME
	 * @param fileName
	 */
	public void dcnAsyncHttpPostFileResponse(String urlStr, String charset, int timeOut, ArrayList<RequestProperty> requestPropertys, Map<String, String> params, String fileField, String fileMIME,
			String fileName) {
		// Uses the same HttpThread constructor as postFilePlusAutoReturn; the server's reply is
		// delivered as a string to onDcnAsyncHttpResponseStr.
		setRequestMethod(RequestMethod.postFile);
		setUrlStr(urlStr);
		setCharset(charset);
		setTimeOut(timeOut);
		setRequestPropertys(requestPropertys);
		setParams(params);
		setFileField(fileField);
		setFileName(fileName);
		setFileMIME(fileMIME);
		Start();
	}

	/**
	 * 上传文件后自动返回，结果以字符串回调
	 * 
	 * @param urlStr
	 * @param charset
	 * @param timeOut
	 * @param requestPropertys
	 * @param params
	 * @param fileField
	 * @param fileMIME
	 * @param fileName
	 */
	public void dcnAsyncHttpPostFilePlusAutoReturnResponse(String urlStr, String charset, int timeOut, ArrayList<RequestProperty> requestPropertys, Map<String, String> params, String fileField,
			String fileMIME, String fileName) {
		// Differs from dcnAsyncHttpPostFileResponse only in the RequestMethod, which makes run
		// call HttpPostFileForStr with an extra true argument.
		setRequestMethod(RequestMethod.postFilePlusAutoReturn);
		setUrlStr(urlStr);
		setCharset(charset);
		setTimeOut(timeOut);
		setRequestPropertys(requestPropertys);
		setParams(params);
		setFileField(fileField);
		setFileName(fileName);
		setFileMIME(fileMIME);
		Start();
	}

	/**
	 * @param urlStr
	 * @param charset
	 * @param timeOut
	 * @param requestPropertys
	 * @param params
	 *            post参数
	 * @param fileField
	 * @param fileMIME
	 * @param fileName
	 * @param onUploadListener
	 */
	public void dcnAsyncHttpPostFileWithProgressResponse(String urlStr, String charset, int timeOut, ArrayList<RequestProperty> requestPropertys, Map<String, String> params, String fileField,
			String fileMIME, String fileName, OnUploadListener onUploadListener) {
		// The upload listener is passed on to HttpPostFileForStr; the final string or error still
		// goes to onDcnAsyncHttpResponseStr.
		setRequestMethod(RequestMethod.postFileWithProgress);
		setUrlStr(urlStr);
		setCharset(charset);
		setTimeOut(timeOut);
		setRequestPropertys(requestPropertys);
		setParams(params);
		setFileField(fileField);
		setFileName(fileName);
		setFileMIME(fileMIME);
		setOnUploadListener(onUploadListener);
		Start();
	}

	/**
	 * 多文件传输
	 * 
	 * @param charset
	 * @param timeOut
	 * @param requestPropertys
	 * @param upFileInfos
	 * @param onUpMultiFile
	 */
	public void dcnAsyncHttpPostMultiFileWithProgressResponse(String charset, int timeOut, ArrayList<RequestProperty> requestPropertys, ArrayList<UpFileInfo> upFileInfos, OnUpMultiFile onUpMultiFile) {
		// Cleared for the same reason as the download flag. Each UpFileInfo carries its own url,
		// params, fileField, fileMIME and fileName, so urlStr is not set; charset, timeout and
		// request properties are shared by every file.
		isCancelPostMultiFile = false;
		setRequestMethod(RequestMethod.postMultiFileWithProgress);
		setCharset(charset);
		setTimeOut(timeOut);
		setRequestPropertys(requestPropertys);
		setUpFileInfos(upFileInfos);
		setOnUpMultiFile(onUpMultiFile);
		Start();
	}

	/**
	 * 取消多文件下载
	 */
	public void cancelMultiFileDown() {
		// Only sets a flag: the file in transfer finishes and the loop stops before starting the
		// next one. If another request has since changed requestMethod, the call does nothing.
		if (requestMethod == RequestMethod.downMultiFileWithProgress) {
			isCancelMultiFileDown = true;
		}
	}

	/**
	 * 取消多文件上传
	 */
	public void cancelPostMultiFile() {
		// Same rule as cancelMultiFileDown: it takes effect only between files and only while
		// requestMethod is still the multi-file upload.
		if (requestMethod == RequestMethod.postMultiFileWithProgress) {
			isCancelPostMultiFile = true;
		}
	}

	/**
	 * Created in the constructor; every worker posts its messages here and they are handled on the
	 * handler's thread.
	 */
	private Handler handler;

	public DcnAsyncHttpResponse() {
		// The no-argument Handler binds to the Looper of the constructing thread, so this object
		// must be built on a thread that has a Looper, and every callback then runs on that
		// thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// arg1 holds the ordinal of the sending request's own RequestMethod, so routing
				// follows that request even if the requestMethod field has changed since.
				switch (RequestMethod.values()[msg.arg1]) {
				case post:
				case get:
				case postFile:
				case postFileWithProgress:
				case postFilePlusAutoReturn:
					if (msg.what == ONDONE) {
						// For string requests obj is the HttpResponseStr the worker filled in, on
						// both success and failure.
						onDcnAsyncHttpResponseStr.onDone(((HttpResponseStr) msg.obj).str);
					} else if (msg.what == ONERROR) {
						onDcnAsyncHttpResponseStr.onError(((HttpResponseStr) msg.obj).errorCode, ((HttpResponseStr) msg.obj).ex);
					}
					break;
				case downFile:
				case downFileWithProgress:
					if (msg.what == ONDONE) {
						onDcnAsyncHttpResponseDownFile.onDone(((HttpResponseDownFile) msg.obj).isSucess);
					} else if (msg.what == ONERROR) {
						onDcnAsyncHttpResponseDownFile.onError(((HttpResponseDownFile) msg.obj).errorCode, ((HttpResponseDownFile) msg.obj).ex);
					}
					break;
				case getBitmap:
					if (msg.what == ONDONE) {
						onDcnAsyncHttpResponseBitmap.onDone(((HttpResponseBitmap) msg.obj).bitmap);
					} else if (msg.what == ONERROR) {
						onDcnAsyncHttpResponseBitmap.onError(((HttpResponseBitmap) msg.obj).errorCode, ((HttpResponseBitmap) msg.obj).ex);
					}
					break;
				case downMultiFileWithProgress:
					if (msg.what == ONDONE) {

						// arg2 is the number of loop iterations run, which counts failed files
						// too; for a 3-file list with no cancel it is 3.
						onDownMultiFile.onAllDone(msg.arg2);

					} else if (msg.what == SINGLE_ONDONE) {

						// obj here is the autoboxed isSucess flag from the download result, not
						// the result object.
						onDownMultiFile.onSingleDone(msg.arg2, (Boolean) msg.obj);

					}

					else if (msg.what == SINGLE_ONDERROE) {
						// Errors carry the whole HttpResponseDownFile so that errorCode and ex can
						// be read.
						onDownMultiFile.onError(msg.arg2, ((HttpResponseDownFile) msg.obj).errorCode, ((HttpResponseDownFile) msg.obj).ex);
					} else if (msg.what == ONSTART_DOWNLOAD) {
						onDownMultiFile.onStartDownload(msg.arg2);
					} else if (msg.what == ONCANCEL) {
						// arg2 is the index the loop reached when it stopped, which equals the
						// number of files attempted.
						onDownMultiFile.onCancel(msg.arg2);
					}
					break;

				case postMultiFileWithProgress:
					if (msg.what == ONDONE) {

						onUpMultiFile.onAllDone(msg.arg2);

					} else if (msg.what == SINGLE_ONDONE) {
						// Unlike the download branch, success and error both carry the
						// HttpResponseStr.
						onUpMultiFile.onSingleDone(msg.arg2, ((HttpResponseStr) msg.obj).str);

					}

					else if (msg.what == SINGLE_ONDERROE) {
						onUpMultiFile.onError(msg.arg2, ((HttpResponseStr) msg.obj).errorCode, ((HttpResponseStr) msg.obj).ex);
					} else if (msg.what == ONSTART_UPLOAD) {
						onUpMultiFile.onStartUpload(msg.arg2);
					} else if (msg.what == ONCANCEL) {
						onUpMultiFile.onCancel(msg.arg2);
					}
					break;
				}
			}

		};
	}

	/**
	 * Each call starts a new thread with a fresh HttpThread built from the current field values.
	 * The thread keeps those references, so setters called later do not reach it, although the
	 * lists and map themselves are shared, not copied.
	 */
	public void Start() {

		switch (requestMethod) {
		case post:
			new Thread(new HttpThread(handler, requestMethod, urlStr, params, charset, timeOut, requestPropertys)).start();
			break;
		case get:
			new Thread(new HttpThread(handler, requestMethod, urlStr, charset, timeOut, requestPropertys)).start();
			break;
		case downFile:
			new Thread(new HttpThread(handler, requestMethod, urlStr, charset, timeOut, requestPropertys, fileName, replaceFile)).start();
			break;
		case getBitmap:
			new Thread(new HttpThread(handler, requestMethod, urlStr, charset, timeOut, requestPropertys, maxWidth, maxHeight, tempPath)).start();
			break;
		case postFile:
			new Thread(new HttpThread(handler, requestMethod, urlStr, params, fileField, fileMIME, fileName, charset, timeOut, requestPropertys)).start();
			break;
		case downFileWithProgress:
			new Thread(new HttpThread(handler, requestMethod, urlStr, charset, timeOut, requestPropertys, fileName, replaceFile, getOnDownLoadListener())).start();
			break;
		case postFileWithProgress:
			new Thread(new HttpThread(handler, requestMethod, urlStr, params, fileField, fileMIME, fileName, charset, timeOut, requestPropertys, onUploadListener)).start();
			break;
		case downMultiFileWithProgress:

			new Thread(new HttpThread(handler, requestMethod, charset, timeOut, requestPropertys, fileInfos, replaceFile, onDownMultiFile)).start();
			break;
		case postMultiFileWithProgress:
			// upFileInfos comes before requestPropertys here; that argument order is what selects
			// the multi-upload constructor.
			new Thread(new HttpThread(handler, requestMethod, charset, timeOut, upFileInfos, requestPropertys, onUpMultiFile)).start();
			break;

		case postFilePlusAutoReturn:
			// Shares the plain file-upload constructor with postFile; run tells the two apart by
			// requestMethod.
			new Thread(new HttpThread(handler, requestMethod, urlStr, params, fileField, fileMIME, fileName, charset, timeOut, requestPropertys)).start();
			break;

		default:
			break;
		}
	}

	public RequestMethod getRequestMethod() {
		return requestMethod;
	}

	/**
	 * Only records the kind; nothing starts until Start. Calling Start after changing the kind
	 * reuses whatever the other fields still hold.
	 */
	public void setRequestMethod(RequestMethod requestMethod) {
		this.requestMethod = requestMethod;
	}

	public String getUrlStr() {
		return urlStr;
	}

	public void setUrlStr(String urlStr) {
		this.urlStr = urlStr;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public ArrayList<RequestProperty> getRequestPropertys() {
		return requestPropertys;
	}

	public void setRequestPropertys(ArrayList<RequestProperty> requestPropertys) {
		this.requestPropertys = requestPropertys;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileMIME() {
		return fileMIME;
	}

	public void setFileMIME(String fileMIME) {
		this.fileMIME = fileMIME;
	}

	public String getFileField() {
		return fileField;
	}

	public void setFileField(String fileField) {
		this.fileField = fileField;
	}

	public boolean isReplaceFile() {
		return replaceFile;
	}

	public void setReplaceFile(boolean replaceFile) {
		this.replaceFile = replaceFile;
	}

	public ArrayList<DownFileInfo> getFileInfos() {
		return fileInfos;
	}

	public void setFileInfos(ArrayList<DownFileInfo> fileInfos) {
		this.fileInfos = fileInfos;
	}

	public ArrayList<UpFileInfo> getUpFileInfos() {
		return upFileInfos;
	}

	public void setUpFileInfos(ArrayList<UpFileInfo> upFileInfos) {
		this.upFileInfos = upFileInfos;
	}

	public OnDcnAsyncHttpResponseStr getOnDcnAsyncHttpResponseStr() {
		return onDcnAsyncHttpResponseStr;
	}

	public void setOnDcnAsyncHttpResponseStr(OnDcnAsyncHttpResponseStr onDcnAsyncHttpResponseStr) {
		this.onDcnAsyncHttpResponseStr = onDcnAsyncHttpResponseStr;
	}

	public OnDcnAsyncHttpResponseBitmap getOnDcnAsyncHttpResponseBitmap() {
		return onDcnAsyncHttpResponseBitmap;
	}

	public void setOnDcnAsyncHttpResponseBitmap(OnDcnAsyncHttpResponseBitmap onDcnAsyncHttpResponseBitmap) {
		this.onDcnAsyncHttpResponseBitmap = onDcnAsyncHttpResponseBitmap;
	}

	public OnDcnAsyncHttpResponseDownFile getOnDcnAsyncHttpResponseDownFile() {
		return onDcnAsyncHttpResponseDownFile;
	}

	public void setOnDcnAsyncHttpResponseDownFile(OnDcnAsyncHttpResponseDownFile onDcnAsyncHttpResponseDownFile) {
		this.onDcnAsyncHttpResponseDownFile = onDcnAsyncHttpResponseDownFile;
	}

	public OnDownLoadListener getOnDownLoadListener() {
		return onDownLoadListener;
	}

	public void setOnDownLoadListener(OnDownLoadListener onDownLoadListener) {
		this.onDownLoadListener = onDownLoadListener;
	}

	public OnUploadListener getOnUploadListener() {
		return onUploadListener;
	}

	public void setOnUploadListener(OnUploadListener onUploadListener) {
		this.onUploadListener = onUploadListener;
	}

	public OnDownMultiFile getOnDownMultiFile() {
		return onDownMultiFile;
	}

	public void setOnDownMultiFile(OnDownMultiFile onDownMultiFile) {
		this.onDownMultiFile = onDownMultiFile;
	}

	public OnUpMultiFile getOnUpMultiFile() {
		return onUpMultiFile;
	}

	public void setOnUpMultiFile(OnUpMultiFile onUpMultiFile) {
		this.onUpMultiFile = onUpMultiFile;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public String getTempPath() {
		return tempPath;
	}

	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	/**
	 * Receives results for post, get, postFile, postFileWithProgress and postFilePlusAutoReturn on
	 * the handler's thread; onDone gets str and onError gets errorCode and ex from the same
	 * HttpResponseStr.
	 */
	public interface OnDcnAsyncHttpResponseStr {
		public void onDone(String str);

		public void onError(int iErrorCode, Exception ex);

	}

	/**
	 * Receives the getBitmap result; onDone gets the decoded Bitmap and onError gets the code and
	 * exception from the HttpResponseBitmap.
	 */
	public interface OnDcnAsyncHttpResponseBitmap {
		public void onDone(Bitmap bitmap);

		public void onError(int iErrorCode, Exception ex);
	}

	/**
	 * Receives the downFile and downFileWithProgress results; onDone is called whenever the result
	 * has no exception, even if isSucess is false.
	 */
	public interface OnDcnAsyncHttpResponseDownFile {
		public void onDone(boolean isSucess);

		public void onError(int iErrorCode, Exception ex);
	}

	/**
	 * 
	 * 多文件下文件回调
	 * 
	 */
	public interface OnDownMultiFile {

		/**
		 * 
		 * 全部下载完成
		 * 
		 * @param iFileCount
		 *            已完成的文件数
		 */
		public void onAllDone(int iFileCount);

		/**
		 * 
		 * 单个文件下载完成
		 * 
		 * @param iFileCount
		 *            文件序号
		 * @param isSucess
		 *            是否下载成功
		 */

		public boolean onSingleDone(int iFileCount, boolean isSucess);

		/**
		 * 文件下载开始
		 * 
		 * @param iFileCount
		 *            文件数量
		 */

		public void onStartDownload(int iFileCount);

		/**
		 * 
		 * 单个文件下载错误
		 * 
		 * @param iFileCount
		 *            当前文件序号
		 * @param iErrorCode
		 *            错误代码
		 * @param ex
		 *            错误信息
		 */

		public boolean onError(int iFileCount, int iErrorCode, Exception ex);

		/**
		 * 取消下载 在下载列表中调用 cancelMultiFileDown后进行回调
		 * 
		 * @param iFileCount
		 *            已下载的文件数
		 */
		public void onCancel(int iFileCount);

	}

	/**
	 * 
	 * 多文件上传回调
	 * 
	 */
	public interface OnUpMultiFile {

		/**
		 * 全部上传完成后回调
		 * 
		 * @param iFileCount
		 *            上传的文件数量
		 */

		public void onAllDone(int iFileCount);

		/**
		 * 
		 * 单独一个文件上传完成后回调
		 * 
		 * @param iFileCount
		 *            文件序号
		 * @param str
		 *            返回的数据
		 */

		public void onSingleDone(int iFileCount, String str);

		/**
		 * 
		 * 上传开始后回调
		 * 
		 * @param iFileCount
		 *            要上传的文件数量
		 */
		public void onStartUpload(int iFileCount);

		/**
		 * 单个文件上传错误时回调
		 * 
		 * @param iFileCount
		 *            正要上传的文件的序号
		 * @param iErrorCode
		 *            错误代码
		 * @param ex
		 *            Exception
		 */

		public boolean onError(int iFileCount, int iErrorCode, Exception ex);

		/**
		 * 
		 * 取消上传 在正在上传列表中使用 cancelPostMultiFile后回调
		 * 
		 * @param iFileCount
		 *            已完成的文件数量
		 */
		public void onCancel(int iFileCount);

	}

	/**
	 * Worker run on its own thread. Each constructor is keyed by its parameter list to one or two
	 * request kinds and stores just the fields that those kinds read in run.
	 */
	private class HttpThread implements Runnable {

		private Handler handle = null;
		private RequestMethod requestMethod = RequestMethod.get;
		private String urlStr;
		private String charset;
		private int timeOut;
		private ArrayList<RequestProperty> requestPropertys;
		private Map<String, String> params;
		private String fileName;
		private String fileMIME;
		private String fileField;
		private boolean replaceFile;
		/**
		 * Created only by the overloads whose kinds call instance methods of DcnHttpConnection;
		 * get, post and getBitmap use its static methods and leave it null.
		 */
		private DcnHttpConnection dcnHttpConnection = null;
		private OnDownLoadListener onDownLoadListener;
		private OnUploadListener onUploadListener;
		private ArrayList<DownFileInfo> fileInfos;
		private ArrayList<UpFileInfo> upFileInfos;
		private OnDownMultiFile onDownMultiFile;
		private OnUpMultiFile onUpMultiFile;
		private int maxWidth;
		private int maxHeight;
		private String tempPath;

		// 针对获取图片的Get
		public HttpThread(Handler handle, RequestMethod requestMethod, String urlstr, String charset, int timeOut, ArrayList<RequestProperty> requestPropertys, int maxWidth, int maxHeight,
				String tempPath) {
			this.handle = handle;
			this.requestMethod = requestMethod;
			this.urlStr = urlstr;
			this.charset = charset;
			this.timeOut = timeOut;
			this.requestPropertys = requestPropertys;
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
			this.tempPath = tempPath;

		}

		// 进度条下载
		public HttpThread(Handler handle, RequestMethod requestMethod, String urlstr, String charset, int timeOut, ArrayList<RequestProperty> requestPropertys, String fileName,
				boolean replaceFile, OnDownLoadListener onDownLoadListener) {
			super();
			this.handle = handle;
			this.requestMethod = requestMethod;
			this.urlStr = urlstr;
			this.charset = charset;
			this.timeOut = timeOut;
			this.requestPropertys = requestPropertys;
			this.fileName = fileName;
			this.replaceFile = replaceFile;
			this.onDownLoadListener = onDownLoadListener;
			dcnHttpConnection = new DcnHttpConnection();
		}

		// 普通下载
		public HttpThread(Handler handle, RequestMethod requestMethod, String urlstr, String charset, int timeOut, ArrayList<RequestProperty> requestPropertys, String fileName, boolean replaceFile) {
			super();
			this.handle = handle;
			this.requestMethod = requestMethod;
			this.urlStr = urlstr;
			this.charset = charset;
			this.timeOut = timeOut;
			this.requestPropertys = requestPropertys;
			this.fileName = fileName;
			this.replaceFile = replaceFile;
			dcnHttpConnection = new DcnHttpConnection();

		}

		// 普通Get
		public HttpThread(Handler handle, RequestMethod requestMethod, String urlstr, String charset, int timeOut, ArrayList<RequestProperty> requestPropertys) {
			super();
			this.handle = handle;
			this.requestMethod = requestMethod;
			this.urlStr = urlstr;
			this.charset = charset;
			this.timeOut = timeOut;
			this.requestPropertys = requestPropertys;
		}

		// 普通Post
		public HttpThread(Handler handle, RequestMethod requestMethod, String urlstr, Map<String, String> params, String charset, int timeOut, ArrayList<RequestProperty> requestPropertys) {
			super();
			this.handle = handle;
			this.requestMethod = requestMethod;
			this.urlStr = urlstr;
			this.charset = charset;
			this.timeOut = timeOut;
			this.requestPropertys = requestPropertys;
			this.params = params;
		}

		// 进度条
		public HttpThread(Handler handle, RequestMethod requestMethod, String urlstr, Map<String, String> params, String fileField, String fileMime, String fileName, String charset, int timeOut,
				ArrayList<RequestProperty> requestPropertys, OnUploadListener onUploadListener) {
			super();
			this.handle = handle;
			this.requestMethod = requestMethod;
			this.urlStr = urlstr;
			this.charset = charset;
			this.timeOut = timeOut;
			this.requestPropertys = requestPropertys;
			this.params = params;
			this.fileField = fileField;
			this.fileName = fileName;
			this.fileMIME = fileMime;
			this.onUploadListener = onUploadListener;
			dcnHttpConnection = new DcnHttpConnection();
		}

		// 普通
		public HttpThread(Handler handle, RequestMethod requestMethod, String urlstr, Map<String, String> params, String fileField, String fileMime, String fileName, String charset, int timeOut,
				ArrayList<RequestProperty> requestPropertys) {
			super();
			this.handle = handle;
			this.requestMethod = requestMethod;
			this.urlStr = urlstr;
			this.charset = charset;
			this.timeOut = timeOut;
			this.requestPropertys = requestPropertys;
			this.params = params;
			this.fileField = fileField;
			this.fileName = fileName;
			this.fileMIME = fileMime;
			dcnHttpConnection = new DcnHttpConnection();
		}

		// 进度条多文件下载
		public HttpThread(Handler handle, RequestMethod requestMethod, String charset, int timeOut, ArrayList<RequestProperty> requestPropertys, ArrayList<DownFileInfo> fileInfos,
				boolean replaceFile, OnDownMultiFile onDownMultiFile) {
			super();
			this.handle = handle;
			this.requestMethod = requestMethod;
			this.charset = charset;
			this.timeOut = timeOut;
			this.requestPropertys = requestPropertys;
			this.fileInfos = fileInfos;
			this.replaceFile = replaceFile;
			this.onDownMultiFile = onDownMultiFile;
			dcnHttpConnection = new DcnHttpConnection();
		}

		// 进度条多文件上传
		public HttpThread(Handler handle, RequestMethod requestMethod, String charset, int timeOut, ArrayList<UpFileInfo> upFileInfos, ArrayList<RequestProperty> requestPropertys,
				OnUpMultiFile onUpMultiFile) {
			super();
			this.handle = handle;
			this.requestMethod = requestMethod;
			this.charset = charset;
			this.timeOut = timeOut;
			this.requestPropertys = requestPropertys;
			this.upFileInfos = upFileInfos;
			this.onUpMultiFile = onUpMultiFile;
			dcnHttpConnection = new DcnHttpConnection();
		}

		@Override
		public void run() {
			// Obtained first and sent once at the end: for multi-file kinds it becomes the done or
			// cancel message, for the others the done or error message.
			Message msg = handle.obtainMessage();

			HttpResponseStr httpResponseStr = null;
			HttpResponseDownFile httpResponseDownFile = null;
			HttpResponseBitmap httpResponseBitmap = null;
			try {
				switch (requestMethod) {
				case post:
					httpResponseStr = DcnHttpConnection.HttpPostForStr(urlStr, charset, timeOut, requestPropertys, params);
					break;
				case get:
					httpResponseStr = DcnHttpConnection.HttpGetForStr(urlStr, charset, timeOut, requestPropertys);
					break;
				case downFile:
					httpResponseDownFile = dcnHttpConnection.HttpDownFile(urlStr, charset, timeOut, requestPropertys, fileName, replaceFile);
					break;
				case getBitmap:
					httpResponseBitmap = DcnHttpConnection.HttpGetForBitmap(urlStr, charset, timeOut, requestPropertys, maxWidth, maxHeight, tempPath);
					break;
				case postFile:
					httpResponseStr = dcnHttpConnection.HttpPostFileForStr(urlStr, charset, timeOut, requestPropertys, params, fileField, fileMIME, fileName);
					break;
				case downFileWithProgress:
					httpResponseDownFile = dcnHttpConnection.HttpDownFile(urlStr, charset, timeOut, requestPropertys, fileName, replaceFile, onDownLoadListener);
					break;
				case postFileWithProgress:
					httpResponseStr = dcnHttpConnection.HttpPostFileForStr(urlStr, charset, timeOut, requestPropertys, params, fileField, fileMIME, fileName, onUploadListener);
					break;

				case downMultiFileWithProgress:
					// Announces the batch size before any file is fetched.
					Message msgStart = handle.obtainMessage();
					msgStart.what = ONSTART_DOWNLOAD;
					msgStart.arg1 = requestMethod.ordinal();
					msgStart.arg2 = fileInfos.size();
					handle.sendMessage(msgStart);
					int iFileCount = 0;
					// The flag is checked before each file, so a cancel cannot interrupt a
					// transfer already under way. With 3 files and a cancel during file 1, file 1
					// completes, iFileCount becomes 2, the check fails and ONCANCEL reports 2.
					for (; iFileCount < fileInfos.size() && isCancelMultiFileDown != true; iFileCount++) {
						httpResponseDownFile = dcnHttpConnection.HttpDownFile(fileInfos.get(iFileCount).url, charset, timeOut, requestPropertys, fileInfos.get(iFileCount).fileName, replaceFile);
						// A result without ex counts as done even when isSucess is false; the flag
						// is passed on for the listener to judge.
						if (httpResponseDownFile.ex == null) {
							Message msgSingle = handle.obtainMessage();
							msgSingle.what = SINGLE_ONDONE;
							msgSingle.arg1 = requestMethod.ordinal();
							msgSingle.arg2 = iFileCount;
							msgSingle.obj = httpResponseDownFile.isSucess;
							handle.sendMessage(msgSingle);
						} else {
							Message msgSingle = handle.obtainMessage();
							msgSingle.what = SINGLE_ONDERROE;
							msgSingle.arg1 = requestMethod.ordinal();
							msgSingle.arg2 = iFileCount;
							msgSingle.obj = httpResponseDownFile;
							handle.sendMessage(msgSingle);
						}
					}
					// If cancel arrives after the last file has finished but before this check,
					// the batch still reports ONCANCEL, with arg2 equal to the list size.
					if (isCancelMultiFileDown) {
						// Reset here so the next batch on this object starts uncancelled.
						isCancelMultiFileDown = false;
						msg.what = ONCANCEL;
						msg.arg1 = requestMethod.ordinal();
						msg.arg2 = iFileCount;
					} else {
						msg.what = ONDONE;
						msg.arg1 = requestMethod.ordinal();
						msg.arg2 = iFileCount;
					}
					break;

				case postMultiFileWithProgress:
					Message msgMPost = handle.obtainMessage();
					msgMPost.what = ONSTART_UPLOAD;
					msgMPost.arg1 = requestMethod.ordinal();
					msgMPost.arg2 = upFileInfos.size();
					handle.sendMessage(msgMPost);
					int iPostCount = 0;
					for (; iPostCount < upFileInfos.size() && isCancelPostMultiFile != true; iPostCount++) {
						// Each file uses its own url and form settings along with the shared
						// charset, timeout and request properties.
						httpResponseStr = dcnHttpConnection.HttpPostFileForStr(upFileInfos.get(iPostCount).url, charset, timeOut, requestPropertys, upFileInfos.get(iPostCount).params,
								upFileInfos.get(iPostCount).fileField, upFileInfos.get(iPostCount).fileMIME, upFileInfos.get(iPostCount).fileName);
						// Both outcomes attach the HttpResponseStr; ex alone decides whether
						// onSingleDone or onError runs.
						if (httpResponseStr.ex == null) {
							Message msgSingle = handle.obtainMessage();
							msgSingle.what = SINGLE_ONDONE;
							msgSingle.arg1 = requestMethod.ordinal();
							msgSingle.arg2 = iPostCount;
							msgSingle.obj = httpResponseStr;
							handle.sendMessage(msgSingle);
						} else {
							Message msgSingle = handle.obtainMessage();
							msgSingle.what = SINGLE_ONDERROE;
							msgSingle.arg1 = requestMethod.ordinal();
							msgSingle.arg2 = iPostCount;
							msgSingle.obj = httpResponseStr;
							handle.sendMessage(msgSingle);
						}
					}
					// Same cancel rule as for downloads: arg2 is the number of files attempted,
					// and the flag is reset for the next batch.
					if (isCancelPostMultiFile) {
						isCancelPostMultiFile = false;
						msg.what = ONCANCEL;
						msg.arg1 = requestMethod.ordinal();
						msg.arg2 = iPostCount;
					} else {
						msg.what = ONDONE;
						msg.arg1 = requestMethod.ordinal();
						msg.arg2 = iPostCount;

					}
					break;

				case postFilePlusAutoReturn:
					// The extra true argument selects a different HttpPostFileForStr overload;
					// everything else matches postFile.
					httpResponseStr = dcnHttpConnection.HttpPostFileForStr(urlStr, charset, timeOut, requestPropertys, params, fileField, fileMIME, fileName, true);
					break;
				default:
					break;
				}

				// This second pass turns the single result into the final message; the multi-file
				// kinds already filled msg in the loop above and pass through here unchanged.
				switch (requestMethod) {
				case post:
				case get:
				case postFile:
				case postFileWithProgress:
				case postFilePlusAutoReturn:
					// ex decides success; the same result object is attached either way, so the
					// handler can read str or errorCode and ex.
					if (httpResponseStr.ex == null) {
						msg.what = ONDONE;
						msg.arg1 = requestMethod.ordinal();
						msg.obj = httpResponseStr;
					} else {
						msg.what = ONERROR;
						msg.arg1 = requestMethod.ordinal();
						msg.obj = httpResponseStr;
					}
					break;
				case downFile:
				case downFileWithProgress:
					if (httpResponseDownFile.ex == null) {
						msg.what = ONDONE;
						msg.arg1 = requestMethod.ordinal();
						msg.obj = httpResponseDownFile;
					} else {
						msg.what = ONERROR;
						msg.arg1 = requestMethod.ordinal();
						msg.obj = httpResponseDownFile;
					}
					break;
				case getBitmap:
					if (httpResponseBitmap.ex == null) {
						msg.what = ONDONE;
						msg.arg1 = requestMethod.ordinal();
						msg.obj = httpResponseBitmap;
					} else {
						msg.what = ONERROR;
						msg.arg1 = requestMethod.ordinal();
						msg.obj = httpResponseBitmap;
					}
					break;

				case downMultiFileWithProgress:
					break;

				case postMultiFileWithProgress:
					break;

				default:
					break;
				}
				// Sent for every kind that reaches this point, including the multi-file done or
				// cancel message.
				handle.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("DcnAsyncHttpReponse", "Run Error");

			}

		}
	}

}
