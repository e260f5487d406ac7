/*
 * Lets the user edit a child's profile (name, mobile, birth date, sex and photo) and send the
 * changes to the server. When Global.status is online, onCreate calls userLogin, which either
 * re-authenticates and then fills the form through getChildInfo, or fills it straight from the
 * stored profile. Picking from the gallery, taking a camera shot or coming back from the rotate
 * screen all end in setImagePath, which writes a JPEG copy and stores its path in the static file
 * field. Saving runs uploadFile, then an optional photo upload, then saveInfo, each an async POST;
 * the shared waitDialog field is opened in uploadFile and dismissed by the callbacks.
 */
package com.evnevo.parent;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.Global.ClientStatus;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSAuthResult;
import com.evnevo.parent.model.JSUploadFileResult;
import com.evnevo.parent.sql.MsgServiceDAO;
import com.evnevo.parent.sql.SystemDAO;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr;
import dcn.libs.HttpConnection.DcnHttpConnection;
import dcn.libs.HttpConnection.DcnImageLoader;
import dcn.libs.HttpConnection.DcnImageLoader.OnImageCallback;
import dcn.libs.Utils.DcnBitmapUtils;
import dcn.libs.Utils.SystemInfo;

import pritevel.DCNEH.DCNEH;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditChildActivity extends MyBaseActivity {

	Button btnBack, buttonSave, buttonLivePhotograph, buttonSelectPhoto;
	EditText editTextName,editTextChildPhone;
	ImageView imageViewPhoto;
	Spinner spinnerSex;
	AlertDialog waitDialog;
	InputMethodManager imm;
	private DcnImageLoader dcnImageLoader;
	private ArrayAdapter<String> adapterSex;
	/**
	 * Request codes for the camera and gallery intents, matched in onActivityResult; the rotate
	 * screen uses the literal 1001 instead.
	 */
	public static final int PHOTO_REQCODE = 1202; 
	public static final int PICTURE_REQCODE = 1101; 
	/**
	 * Path of the local JPEG to send on save; an empty value means there is no photo. Being
	 * static, it keeps its value across instances of this activity.
	 */
	private static String file ="";
	/**
	 * Set by uploadFile and read back in saveInfo's success callback to update the stored profile.
	 */
	private String mobile = "";
	private final int REQUEST_CODE_ASK_PERMISSIONS = 100;
	
	JSAuthResult jsAuthResult;
	/**
	 * Parallel to mSexType: a spinner position indexes both, so position 0 shows "女" and sends
	 * "F", and position 1 shows "男" and sends "M".
	 */
	private static final String[] mSex = { "女","男"};
	private String[]mSexType = {"F","M"};
	private EditText editTextBirth;
	/**
	 * Set to the current time in onCreate and not changed afterwards, so the date picker opens on
	 * that date each time, not on the last date picked.
	 */
	private Calendar cal=Calendar.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_child);
		
		
		btnBack = (Button) findViewById(R.id.buttonBack);
		spinnerSex=(Spinner) findViewById(R.id.spinnerSex);
		buttonSave=(Button) findViewById(R.id.buttonRight);
		buttonLivePhotograph=(Button) findViewById(R.id.buttonLivePhotograph);
		buttonSelectPhoto=(Button) findViewById(R.id.buttonSelectPhoto);
		editTextName=(EditText) findViewById(R.id.editTextName);
		editTextChildPhone=(EditText) findViewById(R.id.editTextChildPhone);
		imageViewPhoto=(ImageView) findViewById(R.id.imageViewPhoto);
		editTextBirth=(EditText) findViewById(R.id.editTextBirth);
		
		adapterSex = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, mSex);
		
		adapterSex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSex.setAdapter(adapterSex);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		dcnImageLoader = new DcnImageLoader(this, Global.getDataPath());
		
		cal.setTimeInMillis(System.currentTimeMillis());
		// On ACTION_DOWN this opens the date dialog. Returning true consumes every touch, so the
		// field is not edited by typing.
		editTextBirth.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(EditChildActivity.this);
	                View view = View.inflate(EditChildActivity.this, R.layout.date_dialog, null);
                    final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
                    builder.setView(view);
                            
                    datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),null); 
                    // The input type is switched to TYPE_NULL for this one touch so the field can
                    // place its cursor without bringing up the soft keyboard, then it is restored.
                    int inType =  editTextBirth.getInputType(); 
                    editTextBirth.setInputType(InputType.TYPE_NULL); 
                    editTextBirth.onTouchEvent(event); 
                    editTextBirth.setInputType(inType); 
                    editTextBirth.setSelection(editTextBirth.getText().length());
    
                    builder.setTitle("选取起始时间");
                    builder.setPositiveButton("确  定",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    StringBuffer sb = new StringBuffer();
                                    // DatePicker months are zero-based, hence the +1; %02d pads
                                    // month and day, so month index 2 and day 5 come out as 03 and
                                    // 05 in year-MM-dd form.
                                    sb.append(String.format("%d-%02d-%02d", 
                                                    datePicker.getYear(), 
                                                    datePicker.getMonth() + 1,
                                                    datePicker.getDayOfMonth()));
                                    editTextBirth.setText(sb);
                                    dialog.cancel();
                                }
                            });
                    Dialog dialog = builder.create();
                    dialog.show();
                }
                return true;
            }
		});
		
		imageViewPhoto.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Rotation is offered only once a photo file exists; the result comes back under
				// request code 1001.
				if (file != null && !file.equals("")) {
					Intent intent = new Intent(EditChildActivity.this, RotaingActivity.class);
					intent.putExtra("path", file);
					startActivityForResult(intent, 1001);
				}
			}				
		});
		
		buttonSelectPhoto.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
            // The picker is started only when permission is already held; otherwise the permission
            // is requested and the user has to tap again.
            if(requestStorage(EditChildActivity.this)) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, PICTURE_REQCODE);
            }
            }});
		
		buttonLivePhotograph.setOnClickListener(new OnClickListener(){			
		@Override
		public void onClick(View arg0) {
			if(requestCamera(EditChildActivity.this)) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PHOTO_REQCODE);
				}
			}
		});

		btnBack.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v)
			{
				// Leaving always reports RESULT_OK, whether or not anything was saved.
				Intent intent = new Intent();				
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		buttonSave.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{				
				uploadFile(file);
			}
		}); 
		// Offline, neither userLogin nor getChildInfo runs, so the form stays empty.
		if (Global.status == ClientStatus.csOnline)
			userLogin();
		}
	
	/**
	 * Copies Global.userLoginInfo into the form and loads the current photo.
	 */
	private void getChildInfo() {
		editTextName.setText(Global.userLoginInfo.getUserName());
		editTextChildPhone.setText(Global.userLoginInfo.getcMobile());
		editTextBirth.setText(Global.userLoginInfo.getcBirth());
		// Any sex value other than "女" selects position 1; a null value would throw here.
		if(Global.userLoginInfo.getcSex().equals("女")) {
		spinnerSex.setSelection(0);
		}
		else spinnerSex.setSelection(1);
		try {
			// The media address and logo path are joined before decoding, so escapes in either
			// part are decoded.
			String imageFileName = URLDecoder.decode(Global.mediaAddr + Global.userLoginInfo.getLogoUrl(),
					"UTF-8");
			// The code handles both a bitmap returned at once and one delivered later through
			// refresh. In both cases it is also written to a file, so saving without picking a new
			// photo uploads the existing one again.
			Bitmap bitmap = dcnImageLoader.loadImage(imageFileName,
					new OnImageCallback() {

						@Override
						public void refresh(Bitmap bitmap, String url) {
							if (bitmap != null) {
								imageViewPhoto.setImageBitmap(bitmap);
								file = saveBitmapToFile(bitmap);
							} else {
								imageViewPhoto
										.setImageResource(R.drawable.d10_3);
							}
						}
					});
			if (bitmap != null) {
				imageViewPhoto.setImageBitmap(bitmap);				
				file = saveBitmapToFile(bitmap);	
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	private void setImagePath(String path) {
			// Every chosen picture is reloaded compressed, shown, and re-encoded into a new JPEG
			// whose path replaces file.
			Bitmap bitmap = DcnBitmapUtils.getCompressImage(path, 500, 500, 100, false);
			imageViewPhoto.setImageBitmap(bitmap);
			file = saveBitmapToFile(bitmap);

	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The rotate screen is handled on RESULT_CANCELED, not RESULT_OK, and its returned path is
		// read back through setImagePath. A null data intent throws and is caught here.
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
			case PICTURE_REQCODE:
				try {
					Uri selectedImage = data.getData();
					// The gallery Uri is resolved to a filesystem path through the MediaStore DATA
					// column, because setImagePath reads from a path.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					String path;
					try {
						cursor.moveToFirst();

						path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
					} finally {
						if (cursor != null)
							cursor.close();
					}
					setImagePath(path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PHOTO_REQCODE:
				try {
					// With no output Uri, the camera returns a small bitmap in the "data" extra.
					// It is written to a file first so setImagePath can read it, which leaves two
					// files, the raw one and the compressed copy.
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					setImagePath(saveBitmapToFile(bitmap));					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private String saveBitmapToFile(Bitmap bitmap) {
		// Images go to a "note" folder under the data path. mkdir creates only that last folder,
		// so the data path itself must already exist.
		File tmpDir = new File(Global.getDataPath() + File.separator + "note");
		if (!tmpDir.exists()) {
			tmpDir.mkdir();
		}
		// File names are timestamps to the millisecond, so two saves in the same millisecond share
		// a name, and the delete below lets the second one replace the first.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String filePath = tmpDir + File.separator + sdf.format(new Date()) + ".jpg";
		File fp = new File(filePath);
		if (fp.exists())
			fp.delete();
		try {
			FileOutputStream fos = new FileOutputStream(fp);
			try {
				// JPEG quality 90, compressed straight into the file stream.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		// The path is returned only when the write succeeded; otherwise an empty value is returned.
		return filePath;
	}
	
	private void uploadFile(String file) {
		// Checks run in this order: name present, mobile present, mobile format. The first failure
		// marks the field, focuses it, opens the keyboard and returns before any dialog or
		// request.
		String userName = editTextName.getText().toString();
		final String userMobile = editTextChildPhone.getText().toString();
		final String cBirth = editTextBirth.getText().toString();
		
		mobile = userMobile;
		if (userName == null || userName.trim().equals("")) {
			editTextName.setError(Html.fromHtml("<font color='black'>请输入幼儿姓名！</font>"));
			editTextName.requestFocus();
			imm.showSoftInput(editTextName, 0);
			return;
		}
		if (userMobile == null || userMobile.trim().equals("")) {
			editTextChildPhone.setError(Html.fromHtml("<font color='black'>请输入手机号码！</font>"));
			editTextChildPhone.requestFocus();
			imm.showSoftInput(editTextChildPhone, 0);
			return;
		}

		if (!isMobileNo(userMobile)) {
			editTextChildPhone.setError(Html.fromHtml("<font color='black'>手机号码不正确，请检查！</font>"));
			editTextChildPhone.requestFocus();
			imm.showSoftInput(editTextChildPhone, 0);
			return;
		}

		this.waitDialog = Global.showWaitDlg(this, "正在保存数据，请耐心等待");
		// With a photo, the file is posted first as multipart field "mediaContent" with a 100000
		// timeout, and the server's file name and id are passed on to saveInfo. Without a photo,
		// saveInfo gets an empty name and id 0.
		if (file != null && !file.equals("")) {
			HashMap heads = new HashMap();
			RequestParams param = new RequestParams();
			DcnHttpConnection.AsyncHttpPostFileForStr(Global.serverAddr + "action=uploadfile&"
					+ "Session=" + Global.sessionId + "&Time=" + param.getTime() + "&Hash=" + param.getHash()
					+ "&ServerType=1&" + "FileType=1",
					"utf-8", 100000, heads, "mediaContent", "image/jpeg", file,
					null, new OnDcnAsyncHttpResponseStr() {

						@SuppressLint("DefaultLocale")
						@Override
						public void onDone(String response) {
							try {
								Gson gson = new Gson();
								JSUploadFileResult jsUploadFileResult = gson.fromJson(response,
										JSUploadFileResult.class);
								// A non-zero result ends the chain here, so saveInfo is not
								// called.
								if (jsUploadFileResult.getResult() != 0) {
									waitDialog.dismiss();
									CheckError.handleSvrErrorCode(EditChildActivity.this,
											jsUploadFileResult.getResult(), jsUploadFileResult.getMsg());
								} else {
									if (jsUploadFileResult.getRows() != null) {
										// Only the first returned row is used; an empty list
										// throws and is caught below, which dismisses the dialog.
										saveInfo(jsUploadFileResult.getRows().get(0).getcFileName(), jsUploadFileResult.getRows().get(0)
												.getiServerID(), userMobile, cBirth);
									}
								}
							}catch (Exception e) {
								e.printStackTrace();
								waitDialog.dismiss();
							}
						}

						@Override
						public void onError(int errCode, Exception e) {
							CheckError.handleExceptionError(EditChildActivity.this, errCode, e);
							waitDialog.dismiss();
						}
					});
		} else {
			saveInfo("", 0, userMobile, cBirth);
		}
	}	
	
	/**
	 * Posts the editChild form, with the sex code taken from mSexType at the spinner position and
	 * the photo fields from the upload step, under a 15000 timeout.
	 */
	private void saveInfo(String picFileName, int serverID, final String mobile, final String cBirth) {
		
		RequestParams param = new RequestParams();
		Map map = new HashMap();
		map.put("action", "editChild");
		map.put("cNickname", editTextName.getText().toString());
		map.put("cSex", mSexType[spinnerSex.getSelectedItemPosition()]);
		map.put("iUserID", Global.userLoginInfo.getUserId());
		map.put("iServerID", String.valueOf(serverID));
		map.put("cPhotoFileName", picFileName);
		map.put("cPMobileNO", mobile);	
		map.put("cBirthday", cBirth);
		DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr + "Session=" + Global.sessionId
						+ "&Time=" + param.getTime() + "&Hash=" + param.getHash(), map, "utf-8",
				15000, null, new OnDcnAsyncHttpResponseStr() {
					@Override
					public void onError(int errCode, Exception e) {
						// On a network error the user sees a message, CheckError also handles the
						// code, and the wait dialog is closed.
						Log.e("LoginAuth", String.valueOf(e.getMessage()));
						Global.showMsgDlg(EditChildActivity.this, "网络通讯失败!");
						CheckError.handleExceptionError(EditChildActivity.this, errCode, e);
						waitDialog.dismiss();
					}

					@Override
					public void onDone(String response) {
						try {
							Gson gson = new Gson();
							jsAuthResult = gson.fromJson(response, JSAuthResult.class);
							if (jsAuthResult.getResult() == 0) {                            
								// The local profile is updated only on result 0. The mobile,
								// birth and sex values are what the user entered, not values
								// returned by the server.
								Global.userLoginInfo.setLogoUrl(jsAuthResult.getcPhotoUrl());
								Global.userLoginInfo.setUserName(jsAuthResult.getcUserChiName());
								Global.userLoginInfo.setcMobile(EditChildActivity.this.mobile);
								Global.userLoginInfo.setcBirth(cBirth);
								Global.userLoginInfo.setcSex(mSex[spinnerSex.getSelectedItemPosition()]);
								waitDialog.dismiss();
								// getRemind picks the wording for when the change takes effect.
								Global.showMsgDlg(EditChildActivity.this, "资料修改成功，更新资料将在" + getRemind() + "生效");
							} else {
								Global.showMsgDlg(EditChildActivity.this, "修改信息失败" + jsAuthResult.getMsg());
								CheckError.handleSvrErrorCode(EditChildActivity.this, jsAuthResult.getResult(),
										jsAuthResult.getMsg());
								waitDialog.dismiss();
							}

						} catch (Exception e) {
							e.printStackTrace();
							// Covers a response that Gson cannot parse or that parses to null.
							Global.showMsgDlg(EditChildActivity.this, "服务器解释失败，请重试！");
							waitDialog.dismiss();
						}
					}
				});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware Back key returns RESULT_OK and finishes, the same as btnBack.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(RESULT_OK, new Intent());
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	private boolean isMobileNo(String mobile) {
		// Accepts exactly 11 digits starting with 1, for example 13912345678. A 10-digit value or
		// one starting with 2 fails. Both anchors make find() require a full match.
		Pattern p = Pattern.compile("^[1][0-9]{10}$"); // mobile number pattern
		Matcher m = p.matcher(mobile);
		return m.find();
	}

	private String getRemind() {
		Calendar Cal = Calendar.getInstance();
		// From hour 16 on the next-day wording is used; through 15:59 the afternoon wording is
		// used.
		if (Cal.get(Calendar.HOUR_OF_DAY) > 15) {
			return "明天";
		} else {
			return "下午";
		}
	}
	
	private void userLogin() {
		
		// When autoLogin allows it, the stored login name and password are sent again and the
		// whole profile is refreshed before the form is filled. Otherwise the form is filled from
		// what is already stored.
		if (SystemDAO.autoLogin(this)) {
			String sysInfo = SystemInfo.getBriefSystemInfo(this);

			final String password = Global.userLoginInfo.getPassword();
			final String userName = Global.userLoginInfo.getUserLoginName();
			final int auto = Global.userLoginInfo.getAuto();
			RequestParams param = new RequestParams();
			Map map = new HashMap();
			
			map.put("action", "auth");
			map.put("cLogin", userName);
			map.put("iStudentID", Global.userLoginInfo.getUserId());
			// The password is encrypted together with the same request time that goes into the
			// URL.
			map.put("cPassword", DCNEH.getAESEncryptStr(password, param.getTime()));
			map.put("sysInfo", sysInfo);
			
			DcnHttpConnection.AsyncHttpPostStr(
					Global.serverAddr + "Session=" + Global.sessionId + "&Time=" + param.getTime() + "&Hash="
							+ param.getHash(),
					map, "utf-8", 15000, null, new OnDcnAsyncHttpResponseStr() {
						@Override
						public void onError(int errCode, Exception e) {
							CheckError.handleExceptionError(EditChildActivity.this, errCode, e);
						}

						@Override
						public void onDone(String response) {
							try {
								Gson gson = new Gson();
								jsAuthResult = gson.fromJson(response, JSAuthResult.class);
								// On a non-zero result, an error or a parse failure, the form is
								// not filled at all.
								if (jsAuthResult.getResult() == 0) {
									Global.userLoginInfo.setUserId(jsAuthResult.getiUserID());
									Global.userLoginInfo.setUserName(jsAuthResult.getcUserChiName());
									Global.userLoginInfo.setLogoUrl(jsAuthResult.getcPhotoUrl());
									Global.userLoginInfo.setKindName(jsAuthResult.getcOrgName());
									Global.userLoginInfo.setClassName(jsAuthResult.getcClassName());
									Global.userLoginInfo.setcSex(jsAuthResult.getcSex());
									Global.userLoginInfo.setcAddr(jsAuthResult.getcAddr());
									Global.userLoginInfo.setcBirth(jsAuthResult.getcBirth());
									Global.userLoginInfo.setcMobile(jsAuthResult.getcMobile());
									Global.userLoginInfo.setcCode(jsAuthResult.getcCode());
									Global.userLoginInfo.setPassword(password);
									Global.userLoginInfo.setAuto(auto);
									Global.userLoginInfo.setUserLoginName(userName);
									Global.userLoginInfo.setiCityID(jsAuthResult.getiCityID());
									Global.userLoginInfo.setiDistrictID(jsAuthResult.getiDistrictID());
									Global.userLoginInfo.setiProvinceID(jsAuthResult.getiProvinceID());
									Global.userLoginInfo.setiClassID(jsAuthResult.getiClassID());
									Global.studentDataList = jsAuthResult.getStudentList();
									// A non-numeric user id throws and is caught below, after the
									// profile setters above have already run, and getChildInfo is
									// skipped.
									Global.iChildID = Integer.parseInt(jsAuthResult.getiUserID());
									Global.menuDataList = jsAuthResult.getMenuList();
									Global.userLogin = 1;
									
									// Region ids are also kept through MsgServiceDAO, apart from
									// the in-memory profile.
									MsgServiceDAO.setParams("iCityID", String.valueOf(jsAuthResult.getiCityID()));
									MsgServiceDAO.setParams("iDistrictID", String.valueOf(jsAuthResult.getiDistrictID()));
									MsgServiceDAO.setParams("iProvinceID", String.valueOf(jsAuthResult.getiProvinceID()));
									SystemDAO.bindingUser(EditChildActivity.this);
																							
									Global.status = ClientStatus.csOnline;
									getChildInfo();																																								
								}

							} catch (Exception e) {
								e.printStackTrace();
							} 

						}
					});
		} else {
			getChildInfo();	
		}
	}
	
	/**
	 * Like requestCamera and requestStorage, this returns true when the permission is held or the
	 * device is below API 23. Otherwise it requests the permission and returns false, so the
	 * caller should not go on at once.
	 */
	private boolean requestAudio(Activity activity) {
		if (afterM()) {
			if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				activity.requestPermissions(new String[] {
						Manifest.permission.RECORD_AUDIO },
						REQUEST_CODE_ASK_PERMISSIONS);
				return false;
			} 
			return true;
		} else {
			return true;
		}
	}
	private boolean requestCamera(Activity activity) {
		if (afterM()) {
			if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				this.requestPermissions(new String[] {
						Manifest.permission.CAMERA },
						REQUEST_CODE_ASK_PERMISSIONS);
				return false;
			}
			return true;
		} else {
			return true;
		}
	}
	private boolean requestStorage(Activity activity) {
		if (afterM()) {
			if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				activity.requestPermissions(new String[] {
						Manifest.permission.WRITE_EXTERNAL_STORAGE },
						REQUEST_CODE_ASK_PERMISSIONS);
				return false;
			}
			return true;
		} else {
			return true;
		}
	}
	/**
	 * Runtime permission checks apply from API 23 (M) onward.
	 */
	private boolean afterM() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
