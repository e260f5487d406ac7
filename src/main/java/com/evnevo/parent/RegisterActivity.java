/*
 * Lets a user create an account with a child name, phone number and password, and on success opens
 * RegChildActivity with the new user id. The save button checks the four fields in order, stopping
 * at the first problem, then posts a "PRegister" form in the background, and the callbacks close
 * the wait dialog and move on. The two photo buttons open the gallery picker or the camera only
 * once a runtime permission is granted on API 23 and above. onActivityResult turns either result
 * into an image path, and setImagePath compresses it, shows it and saves it as a JPEG. The path of
 * that saved file is kept in the static file field.
 */
package com.evnevo.parent;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSRegNameResult;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;
import dcn.libs.Utils.DcnBitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends MyBaseActivity {
    /**
     * The two request codes let onActivityResult tell a gallery pick from a camera shot; they must
     * differ.
     */
    public static final int PICTURE_REQCODE = 1101;
    public static final int PHOTO_REQCODE = 1202;
    Button buttonBack;

    Button buttonSave;
    Button buttonLivePhotograph;
    Button buttonSelectPhoto;
    EditText editTextName;
    EditText editTextChildPhone;
    EditText editTextChildPwd;
    ImageView imageViewPhoto;
    /**
     * Static, so the last saved photo path is shared by every instance of this activity and
     * outlives any one of them.
     */
    private static String file = "";
    EditText editTextConfirmPwd;
    InputMethodManager imm;
    AlertDialog waitDialog;
    /**
     * Both the camera and the storage permission requests use this one code.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;
    JSRegNameResult jsRegNameResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Keeps the keyboard hidden when the screen opens and resizes the layout when it appears,
        // so the fields stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        buttonSave = (Button) findViewById(R.id.buttonSave);
        buttonBack = (Button) findViewById(R.id.buttonBack);
        buttonLivePhotograph = (Button) findViewById(R.id.buttonLivePhotograph);
        buttonSelectPhoto = (Button) findViewById(R.id.buttonSelectPhoto);
        editTextName = (EditText) findViewById(R.id.editTextName);
        editTextChildPhone = (EditText) findViewById(R.id.editTextPhone);
        editTextChildPwd = (EditText) findViewById(R.id.editTextPwd);
        editTextConfirmPwd = (EditText) findViewById(R.id.editTextConfirmPwd);
        imageViewPhoto = (ImageView) findViewById(R.id.imageViewPhoto);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buttonSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When storage permission is missing, this only asks for it and returns false, so
                // the picker opens only on a tap made after the permission is granted.
                if (requestStorage(RegisterActivity.this)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, PICTURE_REQCODE);
                }

            }
        });

        buttonLivePhotograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for the camera: no permission means a request is made and no
                // capture starts on this tap.
                if (requestCamera(RegisterActivity.this)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, PHOTO_REQCODE);
                }
            }
        });
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cName = editTextName.getText().toString();
                String cMobile = editTextChildPhone.getText().toString();
                String cPassword = editTextChildPwd.getText().toString();
                String confirmPwd = editTextConfirmPwd.getText().toString();
                // The checks run in field order and stop at the first failure, so with both name
                // and phone empty only the name error is shown.
                if (cName == null || cName.trim().equals("")) {
                    editTextName.setError(Html.fromHtml("<font color='black'>请输入幼儿姓名！</font>"));
                    editTextName.requestFocus();
                    imm.showSoftInput(editTextName, 0); //显示键盘
                    buttonSave.setClickable(true);
                    return;
                }
                if (cMobile == null || cMobile.trim().equals("")) {
                    editTextChildPhone.setError(Html.fromHtml("<font color='black'>请输入手机号码！</font>"));
                    editTextChildPhone.requestFocus();
                    imm.showSoftInput(editTextChildPhone, 0); //显示键盘
                    buttonSave.setClickable(true);
                    return;
                }
                if (cPassword == null || cPassword.trim().equals("")) {
                    editTextChildPwd.setError(Html.fromHtml("<font color='black'>请输入密码！</font>"));
                    editTextChildPwd.requestFocus();
                    imm.showSoftInput(editTextChildPwd, 0); //显示键盘

                    return;
                }
                if (confirmPwd == null || confirmPwd.trim().equals("")) {
                    editTextConfirmPwd.setError(Html.fromHtml("<font color='black'>请输入确认密码！</font>"));
                    editTextConfirmPwd.requestFocus();
                    imm.showSoftInput(editTextConfirmPwd, 0); //显示键盘

                    return;
                }
                // The raw texts are compared, so a trailing space in one box gives a mismatch even
                // though the sent password has spaces removed.
                if (!editTextChildPwd.getText().toString().equals(editTextConfirmPwd.getText().toString())) {
                    Global.showMsgDlg(RegisterActivity.this,"两次输入密码不一致，请确认！");
                    return;

                }
                waitDialog = Global.showWaitDlg(RegisterActivity.this, "正在提交，请耐心等待");
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "PRegister");
                // Name and phone are sent exactly as typed; only the password is trimmed and
                // stripped of spaces.
                params.put("cUserChiName", editTextName.getText().toString());
                params.put("cMobileNO",editTextChildPhone.getText().toString());
                params.put("cPassword",editTextChildPwd.getText().toString().trim().replaceAll(" ", ""));

                RequestParams rp = new RequestParams();
                String destUrl = Global.serverAddr + "Session=" + Global.sessionId
                        + "&Time=" + rp.getTime() + "&Hash=" + rp.getHash();

                DcnHttpConnection.AsyncHttpPostStr(destUrl,params,"utf-8",15000,null,
                        new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

                    @Override
                    public void onError(int errCode, Exception e) {
                        Log.e("LoginAuth",String.valueOf(e.getMessage()));
                        Global.showMsgDlg(RegisterActivity.this,
                                "网络通讯失败!" + e.getMessage()
                        );
                        CheckError.handleExceptionError(RegisterActivity.this,errCode,e);
                        waitDialog.dismiss();
                    }

                    @Override
                    public void onDone(String strContent) {
                        Gson gson = new Gson();
                        try {
                            // Only JsonParseException is turned into null here; a null reply also
                            // ends in the "server data error" dialog below.
                            jsRegNameResult = gson.fromJson(strContent, JSRegNameResult.class);
                        } catch (JsonParseException ex) {
                            jsRegNameResult = null;
                        }
                        if (jsRegNameResult == null) {
                            waitDialog.dismiss();
                            Global.showMsgDlg(RegisterActivity.this,"服务器返回数据错误!");
                            return;
                        }
                        // Result 0 means success: the new user id goes to RegChildActivity under
                        // the key "userId", and this screen finishes.
                        if (jsRegNameResult.getResult() == 0) {
                            waitDialog.dismiss();
                            Global.showMsgDlg(RegisterActivity.this,"注册成功!");
                            Intent intent = new Intent(RegisterActivity.this, RegChildActivity.class);
                            intent.putExtra("userId",jsRegNameResult.getiUserID());
                            startActivity(intent);

                            finish();
                        } else {
                            Global.showMsgDlg(RegisterActivity.this,jsRegNameResult.getMsg());
                            // The server message is shown and then passed with its code to
                            // CheckError before the dialog closes.
                            CheckError.handleSvrErrorCode(RegisterActivity.this,jsRegNameResult.getResult(),jsRegNameResult.getMsg());
                            waitDialog.dismiss();
                        }
                    }
                });

            }
        });

    }

    /**
     * Loads the image at imagePath through DcnBitmapUtils, shows it, and writes that bitmap to a
     * new JPEG whose path replaces the static file field.
     */
    private void setImagePath(String imagePath) {
        Bitmap bitmap = DcnBitmapUtils.getCompressImage(imagePath, 500, 500, 200, false);
        imageViewPhoto.setImageBitmap(bitmap);
        file = saveBitmapToFile(bitmap); //返回图片本地路径
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled pick or capture leaves the current image and path
        // as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICTURE_REQCODE:
                    try {
                        // The gallery returns a content Uri, so a query for the MediaStore DATA
                        // column gets the file system path that setImagePath needs.
                        Uri photo = data.getData();
                        //返回的是Uri 需要转换成String
                        //将 URi 转换成真实路径
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(photo, proj, null, null, null);
                        String imagePath;
                        try {
                            cursor.moveToFirst();
                            //获得用户选择的照片的路径
                            imagePath = cursor.getString(cursor.getColumnIndex(proj[0]));
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        setImagePath(imagePath);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;
                case PHOTO_REQCODE:
                    try {
                        // With no output Uri given, the camera returns a small bitmap in the
                        // "data" extra. It is saved once here and saved again by setImagePath, so
                        // each shot writes two files.
                        Bitmap mPhoto = (Bitmap) data.getExtras().get("data");
                        String imagePath = saveBitmapToFile(mPhoto);
                        setImagePath(imagePath);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;

            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes photo as a JPEG at quality 90 into a "note" folder under Global.getDataPath() and
     * returns the new path.
     */
    private String saveBitmapToFile(Bitmap photo) {
        File file = new File(Global.getDataPath() + File.separator + "note");
        if (!file.exists()) { //如果目录不存在
            // mkdir creates only the last folder, so the data path itself must already exist.
            file.mkdir(); //创建文件夹
        }
        // The name is a timestamp down to the millisecond plus ".jpg". Two saves in the same
        // millisecond get the same name, and the older file is deleted first.
        String filePath = file + File.separator + new SimpleDateFormat("yyyyMMddHHmmssSSS").
                format(new Date()) + ".jpg";

        File f = new File(filePath);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(f);
            try {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            } finally {
                fos.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The path is returned even when writing failed and only a stack trace was printed, so
        // callers may get a path to a missing or partial file.
        return filePath;


    }

    /**
     * Returns true when the camera may be used now: below API 23, or when the permission is
     * already granted. Otherwise it requests the permission and returns false.
     */
    private boolean requestCamera(Activity context) {
        if (afterM()) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_ASK_PERMISSIONS);
                return false;

            }
        }
        return true;
    }

    /**
     * Same contract as requestCamera, for WRITE_EXTERNAL_STORAGE, and the check and request go
     * through the given activity.
     */
    private boolean requestStorage(Activity context) {
        if (afterM()) {
            if (context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                context.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
                return false;

            }
        }
        return true;
    }

    /**
     * Runtime permissions exist from API 23 (M), so on older versions both checks pass straight
     * through.
     */
    private boolean afterM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

}
