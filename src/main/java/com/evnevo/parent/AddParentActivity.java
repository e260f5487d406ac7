/*
 * Lets a user add, edit or delete one parent record: a name, an 11-digit mobile number, a
 * relationship picked from three entries, and a photo. The photo comes from the gallery, the
 * camera, the rotate screen or, when editing, a download of the stored image. Each of these routes
 * ends in saveBitmapToFile, whose path lands in the static file field. Saving runs two requests in
 * order: uploadFile sends the image, and only the first row it gets back lets saveInfo post the
 * record. The shared waitDialog is opened before a request and dismissed in its callbacks, and
 * success returns RESULT_OK and finishes.
 */
package com.evnevo.parent;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSResult;
import com.evnevo.parent.model.JSUploadFileResult;
import com.evnevo.parent.util.ComUtil;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;
import dcn.libs.Utils.DcnBitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddParentActivity extends MyBaseActivity {

	Button buttonBack;
	Button buttonSave;
	Button buttonLivePhotograph;
	Button buttonSelectPhoto;
	EditText editTextName;
	EditText editTextPhone;
	ImageView imageViewPhoto;
	Spinner spinnerRelation;
	/**
	 * uploadFile or delParent sets this before its request starts, and their callbacks dismiss it.
	 * saveInfo dismisses the dialog that uploadFile opened, so saveInfo must run only from
	 * uploadFile's success path.
	 */
	AlertDialog waitDialog;
	Button buttonDel;

	private ArrayAdapter<String> adapterRelation;
	/**
	 * Position i in this list is sent as relationship i + 1, so the three entries map to 1, 2 and
	 * 3.
	 */
	private static final String[] str_relation= { "爸爸", "妈妈", "亲属"};

	InputMethodManager imm;
	public static final int PHOTO_REQCODE = 1202;// 拍摄图片请求码
	public static final int PICTURE_REQCODE = 1102;// 相册选择图片请求码
	/**
	 * Static, so the path outlives an instance recreated while the camera is open; a new screen
	 * starts without a photo. uploadFile refuses to run while it is empty. It always points to a
	 * re-saved copy under the note folder, never to the picked original.
	 */
	private static String file = "";
	/**
	 * Becomes "edit" once resolverUser sees a real id; while it is empty, saveInfo registers a new
	 * parent.
	 */
	private String type = "";
	/**
	 * Server id of the parent being edited. saveInfo sends it in edit mode and delParent sends it
	 * for deletion.
	 */
	private String pId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_parent);
		if (savedInstanceState == null)
			file = "";
		
		buttonBack = (Button)findViewById(R.id.buttonBack);
		buttonSave = (Button)findViewById(R.id.buttonRight);
		buttonLivePhotograph = (Button)findViewById(R.id.buttonParentPhotograph);
		buttonSelectPhoto = (Button)findViewById(R.id.buttonParentSelectImage);
		editTextName = (EditText)findViewById(R.id.editTextParentName);
		editTextPhone = (EditText)findViewById(R.id.editTextPhone);
		imageViewPhoto = (ImageView)findViewById(R.id.imageViewParentPhoto);
		spinnerRelation = (Spinner)findViewById(R.id.spinnerRelation);
		buttonDel = (Button)findViewById(R.id.buttonDel);
		
		adapterRelation = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, str_relation);
		adapterRelation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerRelation.setAdapter(adapterRelation);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The rotate screen opens only once a saved copy exists, and it reports back under request
		// code 1001.
		imageViewPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (file != null && !file.equals("")) {
					Intent intent = new Intent(AddParentActivity.this,
							RotaingActivity.class);
					intent.putExtra("path", file);
					startActivityForResult(intent, 1001);
				}
			}
		});
		
		buttonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		buttonSelectPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If storage permission is missing, requestStorage asks for it and returns false,
				// so this tap opens no picker.
				if (requestStorage(AddParentActivity.this)){
					Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i,PICTURE_REQCODE);
				}
			}
		});
		
		buttonLivePhotograph.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (requestCamera(AddParentActivity.this)){
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes to a fixed temp.jpg that each capture overwrites;
					// onActivityResult reads the same path back.
					i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ComUtil.IMAGE_PATH()+"temp.jpg")));
					startActivityForResult(i, PHOTO_REQCODE);
				}
			}
		});
		
		
		buttonSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uploadFile(file);
			}
		});
		
		buttonDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(AddParentActivity.this);
				builder.setMessage("确定要删除此家长吗？").setPositiveButton("确定", 
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								delParent();
							}
				});
				
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				
				builder.create();
				builder.show();
			}
		});
		// Runs after all views and listeners exist, because it fills the fields and may start a
		// photo download.
		resolverUser(getIntent());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_parent, menu);
		return true;
	}
	
	/**
	 * An id that is null or "0" keeps add mode. For example, id "57" with relation 2 gives edit
	 * mode, pId "57" and spinner position 1, the second entry. Without a relation extra the
	 * default -1 leaves the spinner at its first entry.
	 */
	private void resolverUser(Intent intent){
		String id = intent.getStringExtra("id");
		String name = intent.getStringExtra("name");
		String cImage_name = intent.getStringExtra("url");
		String phone = intent.getStringExtra("mobile");
		int relation = intent.getIntExtra("relation", -1);
		if (id != null && !id.equals("0")){
			type = "edit";
			pId = id;
			buttonSave.setText("修改");
			editTextName.setText(name);
			editTextPhone.setText(phone);
			buttonDel.setVisibility(View.VISIBLE);
		}
		
		if (relation != -1){
			spinnerRelation.setSelection(relation - 1);
		}
		if (cImage_name != null && !cImage_name.equals("")){
			getPhoto(cImage_name);
		}
	}
	
	/**
	 * Shows the image at path and replaces file with a re-saved copy. If that save fails, file
	 * becomes empty and Save asks for a photo again.
	 */
	private void setImagePath(String path) {
		Bitmap bitmap = DcnBitmapUtils.getCompressImage(path, 1024, 1024, 100, true);
		imageViewPhoto.setImageBitmap(bitmap);
		file = saveBitmapToFile(bitmap);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The rotate screen reports back with RESULT_CANCELED and a "path" extra, and that path is
		// loaded and re-saved. A missing intent throws inside the try and is only logged.
		if (resultCode == RESULT_CANCELED && requestCode == 1001) {
			try {
				file = data.getStringExtra("path");
				setImagePath(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICTURE_REQCODE:// 相册选择图片
				try {

					// The chosen content URI is resolved to a file path through the MediaStore
					// DATA column. The cursor is closed in finally even when reading fails, and
					// any exception leaves the previous photo in place.
					Uri uri = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = this.getContentResolver().query(uri, filePathColumn, null, null, null);
					String picturePath;
					try {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						picturePath = cursor.getString(columnIndex);
					} finally {
						cursor.close();
					}
					setImagePath(picturePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PHOTO_REQCODE:// 拍摄照片
				try {
					File file = new File(ComUtil.IMAGE_PATH()+ "temp.jpg");
					// If the camera app returned OK without writing temp.jpg, the current photo
					// stays.
					if (file.exists()) {
						setImagePath(ComUtil.IMAGE_PATH() + "temp.jpg");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The file name is a millisecond timestamp, for example 20240101120000123.jpg. Write errors
	 * are logged, and an empty path is returned when nothing was written.
	 */
	private String saveBitmapToFile(Bitmap bitmap) {
		String path = "";

		// Copies go to a "note" folder under Global.getDataPath(); mkdir creates only that last
		// folder.
		final File dir = new File(Global.getDataPath() + File.separator
				+ "note");
		if (!dir.exists()) {
			dir.mkdir();
		}
		
		final SimpleDateFormat mDateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmssSSS");

		String fileName = mDateFormat.format(new Date()) + ".jpg";

		path = dir + File.separator + fileName;

		File file = new File(path);
		// Two saves within the same millisecond get the same name, so the older file is deleted
		// and overwritten.
		if (file.exists()) {
			file.delete();
		}

		try {
			FileOutputStream stream = new FileOutputStream(file);
			try {
				// The bitmap passes through compressBitmapSize before it is written as JPEG at
				// quality 80.
				bitmap = DcnBitmapUtils.compressBitmapSize(bitmap);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				stream.flush();
			} finally {
				stream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}

		return path;
	}
	
	private void uploadFile(String path){
		String name = editTextName.getText().toString().trim();
		String phone = editTextPhone.getText().toString().trim();
		
		// The checks run in order: name, phone, then photo. The first failure shows its error,
		// focuses the field and opens the keyboard, and nothing is sent.
		if (name == null || name.equals("")){
			editTextName.setError(Html.fromHtml("<font color='black'>请输入家长姓名！</font>"));
			editTextName.requestFocus();
			imm.showSoftInput(editTextName, 0);
			return ;
		}
		
		if (phone == null || phone.equals("")){
			editTextPhone.setError(Html.fromHtml("<font color='black'>请输入联系电话！</font>"));
			editTextPhone.requestFocus();
			imm.showSoftInput(editTextPhone, 0);
			return ;
		}else{
			if (!isMobileNo(phone)){
				editTextPhone.setError(Html.fromHtml("<font color='black'>手机号码有误，请检查！</font>"));
				editTextPhone.requestFocus();
				imm.showSoftInput(editTextPhone, 0);
				return ;
			}
		}
		// This is reached only with a valid name and phone, so a missing photo is reported last.
		if (path == null || path.equals("")){
			Global.showMsgDlg(this, "请选择头像!");
			return;
		}
	    waitDialog = Global.showWaitDlg(this, "正在保存数据，请耐心等待");

		Map<String, String> newFormFields = new HashMap<String, String>();
		
		RequestParams rp = new RequestParams();

		// Session, time and hash come from a fresh RequestParams. The upload action and file type
		// travel in the query string, and the form fields stay empty.
		String strUrl = Global.serverAddr + "action=uploadfile&Session=" + Global.sessionId
				+ "&Time=" + rp.getTime() + "&Hash=" + rp.getHash()
				+ "&ServerType=1&FileType=1";
		
		// The image goes as multipart part "mediaContent" with type image/jpeg and a 100000
		// timeout, against 15000 for the text posts.
		DcnHttpConnection.AsyncHttpPostFileForStr(strUrl, "utf-8", 100000, newFormFields, 
				"mediaContent", "image/jpeg", path, null, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
					
					@Override
					public void onError(int errorCode, Exception err) {
						CheckError.handleExceptionError(AddParentActivity.this, errorCode, err);
						waitDialog.dismiss();
					}
					
					@Override
					public void onDone(String result) {
						Gson gson = new Gson();
		    			JSUploadFileResult jsFileResult = null;
		    			try {
		    				jsFileResult = gson.fromJson(result, JSUploadFileResult.class);
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    			}
		    			// A body that Gson cannot parse, or that parses to null, ends here with a
		    			// message.
		    			if (jsFileResult == null) {
		    				Global.showMsgDlg(AddParentActivity.this, "服务器解释失败，请重试！");
		    				waitDialog.dismiss();
		    				return;
		    			}
						// Result 0 with no rows counts as a failed upload. Only the first row's
						// server id and file name are passed on.
						if(jsFileResult.getResult()==0){
							if (jsFileResult.getRows() != null && jsFileResult.getRows().size() > 0){
								JSUploadFileResult.UploadFileList uploadFileList = jsFileResult.getRows().get(0);
								saveInfo(uploadFileList);
							}else{
								Toast.makeText(getApplicationContext(), "图片上传失败，请重试", Toast.LENGTH_LONG).show();
								waitDialog.dismiss();
							}

						}else{
							CheckError.handleSvrErrorCode(AddParentActivity.this, jsFileResult.getResult(), jsFileResult.getMsg());
							waitDialog.dismiss();
						}
						
					}
				
		});

	}

	private void saveInfo(JSUploadFileResult.UploadFileList uploadFileList){
		RequestParams rp = new RequestParams();
		Map<String, String> values = new HashMap<String, String>();
		String action = "regParent";
		// Edit mode switches the action and adds iParentID; add mode sends regParent without it.
		if (type.equals("edit")){
			action = "editParentInfo";
			values.put("iParentID", pId);
		}
		
		values.put("action", action);
		values.put("iUserID", Integer.toString(Global.iChildID));
		values.put("cParentName", editTextName.getText().toString().trim());
		values.put("cMobileNO", editTextPhone.getText().toString().trim());
		// Spinner position plus one, so the third entry (position 2) sends "3".
		values.put("iRelationship", String.valueOf((spinnerRelation.getSelectedItemPosition()+1)));
		values.put("iServerID", String.valueOf(uploadFileList.getiServerID()));
		values.put("cPhotoFileName", uploadFileList.getcFileName());
		
		// Unlike the upload URL, the action travels in the form body here.
		String urlStr = Global.serverAddr + "Session=" + Global.sessionId
				+ "&Time=" + rp.getTime() + "&Hash=" + rp.getHash()
				;
		
		DcnHttpConnection.AsyncHttpPostStr(urlStr, values, "utf-8", 15000, null, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
			
			@Override
			public void onError(int errorCode, Exception err) {
				Log.e("LoginAuth", String.valueOf(err.getMessage()));    			
    			Global.showMsgDlg(AddParentActivity.this, "网络通讯失败!");
    			CheckError.handleExceptionError(AddParentActivity.this, errorCode, err);
    			waitDialog.dismiss();
			}
			
			@Override
			public void onDone(String result) {
				try{
	    			//解析数据
	    			Gson gson = new Gson();
	    			// A body that fails parsing, or parses to null, throws into the catch below,
	    			// which reports the failure and dismisses the dialog.
	    			jsResult = gson.fromJson(result,JSResult.class);
	    			if(jsResult.getResult()==0){
	    				waitDialog.dismiss();;
                        Intent data = new Intent();
                        // The caller gets RESULT_OK with an empty intent, and no record data comes
                        // back.
                        AddParentActivity.this.setResult(RESULT_OK, data);
	                    finish();
	    			}else{
	    				Global.showMsgDlg(AddParentActivity.this, jsResult.getMsg());
	    				CheckError.handleSvrErrorCode(AddParentActivity.this, jsResult.getResult(), jsResult.getMsg());
	    				waitDialog.dismiss();;
	    			}
    			}catch(Exception e){
    				e.printStackTrace();
    				Global.showMsgDlg(AddParentActivity.this, "服务器解释失败，请重试！");
    				waitDialog.dismiss();
    			}
			}
	});

	}
	
	private JSResult jsResult;
	private void getPhoto(String cImage_name){
		try {
			// The media address and stored name are joined and then URL-decoded, so an escaped
			// name such as "a%20b.jpg" becomes "a b.jpg".
			String url = URLDecoder.decode(Global.mediaAddr
					+ cImage_name, "UTF-8");
			if (url != null && !url.equals("")) {
				// The download is requested at 500 by 500, with Global.getDataPath() passed as its
				// directory.
				DcnHttpConnection.AsyncHttpGetBitmap(url, 
						500, 500, Global.getDataPath(), new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseBitmap() {
							
					@Override
					public void onError(int errorCode, Exception err) {
						Log.e("GetNewInfo", String.valueOf(err.getMessage()));
						Toast.makeText(AddParentActivity.this, "因网络原因，图片加载失败，请稍后重试",
								Toast.LENGTH_LONG).show();
						CheckError.handleExceptionError(AddParentActivity.this, errorCode, err);
					}
					@Override
					public void onDone(Bitmap bm) {
						if( bm != null ) {
							imageViewPhoto.setImageBitmap(bm);
							// The downloaded image is re-saved locally, so an edit can be saved
							// without picking a new photo. A null bitmap leaves file unchanged.
							file = saveBitmapToFile(bm);
				        } 
					}
				});
			}else{
				Toast.makeText(this, "因网络原因，图片加载失败，请稍后重试",
						Toast.LENGTH_LONG).show();
			}
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
			Global.showMsgDlg(this, "数据解码失败!");
		}
	}
	
	private boolean isMobileNo(String mobiles) {
		// Accepts exactly 11 digits starting with 1, so "13800138000" passes. "23800138000",
		// "1380013800" and "+8613800138000" fail, because the anchors make find() test the whole
		// string.
		Pattern p = Pattern.compile("^[1][0-9]{10}$");
		Matcher m = p.matcher(mobiles);
		return m.find();
	}
	
	public void delParent(){
	    // Runs from the confirm dialog. pId is set only in edit mode, which is also when
	    // resolverUser makes the delete button visible.
	    waitDialog = Global.showWaitDlg(this, "正在提交数据，请耐心等待");

		RequestParams rp = new RequestParams();

		Map<String, String> values = new HashMap<String, String>();
		values.put("action", "delParent");
		values.put("iParentID", pId);

		String urlStr = Global.serverAddr + "Session=" + Global.sessionId
				+ "&Time=" + rp.getTime() + "&Hash=" + rp.getHash()
				;
		
		DcnHttpConnection.AsyncHttpPostStr(urlStr, values, "utf-8", 15000, null, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
			
			@Override
			public void onError(int errorCode, Exception err) {
    			Global.showMsgDlg(AddParentActivity.this, "网络通讯失败!");
    			CheckError.handleExceptionError(AddParentActivity.this, errorCode, err);
    			waitDialog.dismiss();
			}
			
			@Override
			public void onDone(String result) {
				try{
	    			//解析数据
	    			Gson gson = new Gson();
	    			jsResult = gson.fromJson(result,JSResult.class);
	    			if(jsResult.getResult()==0){
	    				waitDialog.dismiss();;
	    				Toast.makeText(AddParentActivity.this, "删除成功!",Toast.LENGTH_LONG).show();
	                    Intent data = new Intent();
                        AddParentActivity.this.setResult(RESULT_OK, data);
	                    finish();
	    			}else{
	    				waitDialog.dismiss();;
	    				Global.showMsgDlg(AddParentActivity.this, "删除失败"+jsResult.getMsg());
	    				CheckError.handleSvrErrorCode(AddParentActivity.this, jsResult.getResult(), jsResult.getMsg());
	    			}
    			}catch(Exception e){
    				e.printStackTrace();
    				Global.showMsgDlg(AddParentActivity.this, "服务器解释失败，请重试！");
    				waitDialog.dismiss();
    			}
			}
	});

	}
	
	/**
	 * Returns true at once below API 23. Otherwise, when camera permission is not granted, it
	 * starts the request and returns false, so the capture is not launched in this call.
	 */
	private boolean requestCamera(Activity context) {
		boolean isHave = true;
		if (afterM()) {
			final String requestCamera = Manifest.permission.CAMERA;
			int cameraCode = checkSelfPermission(requestCamera);
			if (cameraCode != PackageManager.PERMISSION_GRANTED) {
				isHave = false;
				requestPermissions(new String[] { Manifest.permission.CAMERA },
						REQUEST_CODE_ASK_PERMISSIONS);
			}
		}
		return isHave;
	}
	/**
	 * Both permission requests share this code.
	 */
	private final int REQUEST_CODE_ASK_PERMISSIONS = 100;

	/**
	 * Works like requestCamera but for write storage, checked and requested through the passed
	 * context.
	 */
	private boolean requestStorage(Activity context) {
		boolean isHave = true;
		if (afterM()) {
			final String requestStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			int storage = context.checkSelfPermission(requestStorage);
			if (storage != PackageManager.PERMISSION_GRANTED) {
				isHave = false;
				context.requestPermissions(
						new String[] { requestStorage },
						REQUEST_CODE_ASK_PERMISSIONS);
			}
		}
		return isHave;
	}
	
	/**
	 * Runtime permission checks apply only from API 23 (M) onward.
	 */
	private boolean afterM() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
