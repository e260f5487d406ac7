/*
 * Runs the startup screen: once the runtime permissions are granted, it syncs the clock with the
 * server, opens a device-level session, checks for a newer client build and, when saved
 * credentials allow, signs the user in. Each step starts the next from its asynchronous callback,
 * so the order is server time, session login, version check, then user authentication. Two int
 * flags shared by those callbacks and a five-second timer control leaving the screen. gotoPage
 * navigates only when both the timer has fired and the login chain has ended, and jumpToPage picks
 * the main screen or the login screen.
 */
package com.evnevo.parent;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.AuthParams;
import com.dorteren.commpv1.DcnParams.DcnGlobalVar;
import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.common.AdvertisementHelper;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.im.IMInit;
import com.evnevo.parent.model.JSADResult;
import com.evnevo.parent.model.JSAuthResult;
import com.evnevo.parent.model.JSLoginResult;
import com.evnevo.parent.model.JSUpdateResult;
import com.evnevo.parent.model.SvrTime;
import com.evnevo.parent.sql.MsgServiceDAO;
import com.evnevo.parent.sql.MySqliteHelper;
import com.evnevo.parent.sql.SystemDAO;
import com.evnevo.parent.util.ADUtil;
import com.evnevo.parent.util.SyncTime;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;
import dcn.libs.Utils.SystemInfo;
import dcn.libs.Utils.XsAppUtils;

import pritevel.DCNEH.DCNEH;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

public class InitActivity extends MyBaseActivity
{

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; its
     * constant initializer lets it serve as a switch case label.
     */
    private final int REQUEST_PHONE_PERMISSIONS = 0;
    GifImageView mGifImageView;
    /**
     * Set to 1 by the five-second timer, so the splash stays up at least five seconds before
     * gotoPage can navigate.
     */
    int isTimeOut = 0;
    /**
     * Set to 1 wherever the login chain ends, on success or failure, just before gotoPage is
     * called; a forced update never sets it, so the screen stays while the package downloads.
     */
    int isLogin = 0;
    JSLoginResult jsLoginResult;
    JSAuthResult jsAuthResult;
    JSUpdateResult jsUpdateResult;
    List<JSADResult.ADList> ad;
    /**
     * "Index" after a successful auth; any other value leads to LoginActivity, and the default
     * sends failure paths there.
     */
    String jumpToPage = "Login";
    /**
     * Screen width in pixels, used to stretch the advertisement image to full width.
     */
    private int sWidth = 0;

    /**
     * Kept in a field so the retry button in its own error dialog can hand the same callback back
     * to syncTime.
     */
    SyncTime.OnSyncTime syncTimeObj;

    /**
     * Set in onStartDownload; the later download callbacks update and dismiss it after that.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_init);
        // Creates the data directory before anything uses the data path, including the APK
        // download target.
        initPath();
        Display mDisplay = this.getWindowManager().getDefaultDisplay();
        sWidth = mDisplay.getWidth();


        // The database helper is shared through Global and created here only if it does not exist
        // yet.
        if (null == Global.myDBHelper)
            Global.myDBHelper = new MySqliteHelper(this, "htbbparent.db", null, 2);
        // Device id, app id and key go into the shared DcnGlobalVar before init() starts any
        // request.
        DcnGlobalVar.setAndroidId(Global.getAndroid_Id(this));
        DcnGlobalVar.setAppId(Global.appId);
        DcnGlobalVar.setKey(Global.key);
        List<String> permissionList = new ArrayList<>();
        // Runtime permissions exist only from API 23; older devices got them at install, so they
        // go straight to init().
        if (Build.VERSION.SDK_INT >= 23)
        {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // Nothing missing starts the flow at once; otherwise init() waits for
            // onRequestPermissionsResult.
            if (permissionList.size() == 0)
            {
                init();
                IMInit.initIM(this);
            } else
            {
                requestPermissions(permissionList.toArray(new String[permissionList.size()]), REQUEST_PHONE_PERMISSIONS);
            }
        } else
        {
            init();
            IMInit.initIM(this);
        }
    }

    private void init()
    {
        syncTimeObj = new SyncTime.OnSyncTime()
        {
            @Override
            public void onSyncSuccess(Date svrDate)
            {
                // syncTime has already stored the offset; it is stored again here, then the
                // session login starts.
                updateTime(svrDate);
                login();
            }

            @Override
            public void onSyncError(final int errorCode, final Exception e)
            {
                // Shown for HTTP failures and for the -998 and -999 parse codes. The positive
                // button closes the activity; the negative one reruns syncTime with this same
                // callback, so the user can retry as often as needed.
                new AlertDialog.Builder(InitActivity.this).setTitle("网络不给力").setMessage("在离线模式下使用？").setPositiveButton("是", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        InitActivity.this.finish();
                    }
                }).setNegativeButton("重新登录", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        syncTime(syncTimeObj);
                    }
                }).show();
            }
        };
        syncTime(syncTimeObj);
        mGifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The timer runs its task on a background thread, so setting the flag and navigating are
        // posted to the UI thread, where activities are started.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                // Cancelling inside the task ends the timer's thread after this single run.
                timer.cancel();
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        isTimeOut = 1;
                        gotoPage();
                    }
                });
            }
        };
        // Whichever of the timer and the login chain finishes second triggers the navigation.
        timer.schedule(task, 5000L);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_PHONE_PERMISSIONS:
                if (allGranted(grantResults))
                {
                    init();
                    IMInit.initIM(this);
                } else
                {
                    // A refusal of any of the requested permissions stops the screen; confirming
                    // the dialog closes the activity.
                    Toast.makeText(this, getString(R.string.need_permission), Toast.LENGTH_SHORT).show();
                    new AlertDialog.Builder(this).setTitle("提示").setMessage("您需要到应用权限管理界面开启相关权限,然后重启应用").setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                        }
                    }).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private boolean allGranted(int[] grantResults)
    {
        // An empty array means the request ended with no answer, which counts as a refusal.
        if (grantResults.length == 0)
            return false;
        for (int result : grantResults)
        {
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    private void initAdvertisement()
    {
        new AdvertisementHelper(this, "Testing3", mGifImageView, new AdvertisementHelper.OnImageloadEvent()
        {
            @Override
            public void OnDone(GifImageView imageView, Drawable d)
            {

                // The loaded drawable is resized to the full screen width through getLayoutParams.
                imageView.setLayoutParams(getLayoutParams(d, sWidth));
            }
        });
    }

    private void initPath()
    {
        File dataFile = new File(Global.getDataPath());
        if (!dataFile.exists())
        {
            // mkdirs creates any missing parent directories too.
            dataFile.mkdirs();
        }

        ADUtil.initPath();
    }

    private void syncTime(final SyncTime.OnSyncTime onSyncTime)
    {
        // GETs the server time from the serverAddrdf address; the callback receives either a
        // parsed Date or an error code.
        DcnHttpConnection.AsyncHttpGetStr(Global.serverAddrdf + "action=getSvrTime", new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr()
        {
            @Override
            public void onError(int errorID, Exception e)
            {
                e.printStackTrace();
                // Network and HTTP failures pass the library's error id through unchanged.
                if (onSyncTime != null)
                    onSyncTime.onSyncError(errorID, e);
            }

            @Override
            public void onDone(String result)
            {
                Log.i("time=", result);
                try
                {
                    Gson gson = new Gson();

                    SvrTime svrTime = gson.fromJson(result, SvrTime.class);
                    // Global.getDateTime turns the server's time value into a Date; null means it
                    // could not be parsed and is reported as -998.
                    Date newDate = Global.getDateTime(svrTime.getTime());
                    if (null != newDate)
                    {
                        // The offset is stored before the callback runs, so the clock is adjusted
                        // even when no callback is given.
                        updateTime(newDate);
                        if (onSyncTime != null)
                        {
                            onSyncTime.onSyncSuccess(newDate);
                        }
                    } else
                    {
                        if (onSyncTime != null)
                            onSyncTime.onSyncError(-998, new Exception("Date Formate Error!"));
                    }

                } catch (Exception e)
                {
                    // Any exception while parsing, such as malformed JSON, is reported as -999.
                    e.printStackTrace();
                    if (onSyncTime != null)
                        onSyncTime.onSyncError(-999, e);
                }
            }
        });
    }

    private void login() {
        // The offset is handed to DcnGlobalVar again before AuthParams is built; the time and hash
        // of AuthParams go into the query string.
        DcnGlobalVar.setTimeDiff(Global.timeDiff);
        AuthParams ap = new AuthParams();

        // Device-level login: version, client version code, app id and encrypted device info are
        // sent as a GET query with the AuthParams time and hash.
        DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr + "action=login&Ver=" + Global.ver + "&ClientVer=" + String.valueOf(Global.getVerCode(this)) + "&AppId=" + String.valueOf(Global.appId) + "&Data=" + ap.getEncryptDeviceInfo() + "&Time=" + ap.getTime() + "&Hash=" + ap.getHash(), new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
            @Override
            public void onDone(String result) {
                try {
                    Gson gson = new Gson();
                    jsLoginResult = gson.fromJson(result, JSLoginResult.class);
                    // The session is stored in DcnGlobalVar and, as a string, in Global.sessionId,
                    // which userLogin puts into its auth URL.
                    DcnGlobalVar.setSession(jsLoginResult.getSession());
                    Global.sessionId = Integer.toString(jsLoginResult.getSession());

                    // Only a parsed session goes on to the version check; any exception here,
                    // including a null result, ends on the login screen.
                    updateApplication();

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    isLogin = 1;
                    jumpToPage = "Login";
                    gotoPage();
                }
            }

            @Override
            public void onError(int errorID, Exception e) {
                // A failed session request skips the version check and user auth; the login screen
                // opens once the timer has also fired.
                Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_LONG).show();
                isLogin = 1;
                jumpToPage = "Login";
                gotoPage();
            }
        });
    }

    private void userLogin()
    {
        // When autoLogin returns false, the saved credentials are not used and the user goes
        // straight to the login screen.
        if (SystemDAO.autoLogin(this))
        {
            String sysInfo = SystemInfo.getBriefSystemInfo(this);
            // Password, login name and auto flag are captured before the request because the
            // success branch writes them back into Global.userLoginInfo after copying the server's
            // profile.
            final String cPassword = Global.userLoginInfo.getPassword();
            final String cLogin = Global.userLoginInfo.getUserLoginName();
            final int cAuto = Global.userLoginInfo.getAuto();

            RequestParams rp = new RequestParams();
            Map<String, String> POSTData = new HashMap<String, String>();

            POSTData.put("action", "auth");
            POSTData.put("cLogin", cLogin);
            POSTData.put("iStudentID", Global.userLoginInfo.getUserId());
            // The password is AES-encrypted with the same time value that goes into the URL with
            // the hash, so both come from one RequestParams instance.
            POSTData.put("cPassword", DCNEH.getAESEncryptStr(cPassword, rp.getTime()));
            POSTData.put("sysInfo", sysInfo);

            DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr + "Session=" + Global.sessionId + "&Time=" + rp.getTime() + "&Hash=" + rp.getHash(), POSTData, "utf-8", 15000, null, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr()
            {
                @Override
                public void onError(int errorID, Exception e)
                {
                    // Error handling is delegated to CheckError, then the flow falls back to the
                    // login screen.
                    CheckError.handleExceptionError(InitActivity.this, errorID, e);
                    isLogin = 1;
                    jumpToPage = "Login";
                    gotoPage();
                }

                @Override
                public void onDone(String result)
                {
                    try
                    {
                        Gson gson = new Gson();
                        jsAuthResult = gson.fromJson(result, JSAuthResult.class);

                        // Result 0 means the credentials were accepted; any other value sends the
                        // user to the login screen with no message.
                        if (jsAuthResult.getResult() == 0)
                        {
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
                            // The plain password captured earlier is stored back, not the
                            // encrypted form sent in the request.
                            Global.userLoginInfo.setPassword(cPassword);
                            Global.userLoginInfo.setAuto(cAuto);
                            Global.userLoginInfo.setUserLoginName(cLogin);
                            Global.userLoginInfo.setiCityID(jsAuthResult.getiCityID());
                            Global.userLoginInfo.setiDistrictID(jsAuthResult.getiDistrictID());
                            Global.userLoginInfo.setiProvinceID(jsAuthResult.getiProvinceID());
                            Global.userLoginInfo.setiClassID(jsAuthResult.getiClassID());
                            Global.studentDataList = jsAuthResult.getStudentList();
                            // A non-numeric user id throws NumberFormatException here, which the
                            // catch below turns into the credential-failure message and the login
                            // screen.
                            Global.iChildID = Integer.parseInt(jsAuthResult.getiUserID());
                            Global.menuDataList = jsAuthResult.getMenuList();
                            Global.userLogin = 1;
                            // Region ids are also saved through MsgServiceDAO as strings.
                            MsgServiceDAO.setParams("iCityID", String.valueOf(jsAuthResult.getiCityID()));
                            MsgServiceDAO.setParams("iDistrictID", String.valueOf(jsAuthResult.getiDistrictID()));
                            MsgServiceDAO.setParams("iProvinceID", String.valueOf(jsAuthResult.getiProvinceID()));
                            SystemDAO.bindingUser(InitActivity.this);
                            // Online status is set only after the profile, student list and menu
                            // list are in place; jumpToPage "Index" then makes gotoPage run the IM
                            // login.
                            Global.status = Global.ClientStatus.csOnline;
                            isLogin = 1;
                            jumpToPage = "Index";
                            gotoPage();
                        } else
                        {
                            isLogin = 1;
                            jumpToPage = "Login";
                            gotoPage();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Global.showMsgDlg(InitActivity.this, "用户名密码验证失败，请重新输入！");
                        isLogin = 1;
                        jumpToPage = "Login";
                        gotoPage();
                    }
                }
            });
        } else
        {
            isLogin = 1;
            jumpToPage = "Login";
            gotoPage();
        }
    }

    /**
     * Runs after the session login. A newer server build with forceUpdate 1 starts the download at
     * once. Without that flag, a dialog lets the user update or continue. An equal or older server
     * build goes straight to user auth and the advertisement. Example: local 12, server 13 and
     * forceUpdate 0 show the dialog.
     */
    private void updateApplication() {
        String updateContent = "";

        try {
            if (null != jsLoginResult.getUpdateContent()) {
                // The update notes arrive Base64-encoded and are decoded as UTF-8 text for the
                // dialog; without them the dialog shows only its fixed prompt.
                updateContent = new String(Base64.decode(jsLoginResult.getUpdateContent(), Base64.DEFAULT), "UTF-8");
            }
            Global.svrClientVer = jsLoginResult.getClientVer();
            // The download URL arrives URL-encoded; a null value makes decode throw, and the catch
            // below turns that into the login screen.
            Global.clientUrl = URLDecoder.decode(jsLoginResult.getClientUrl(), "UTF-8");

            if (Global.getVerCode(this) < Global.svrClientVer) {
                if (jsLoginResult.getForceUpdate() == 1) {
                    // A forced update calls neither userLogin nor gotoPage, so isLogin stays 0 and
                    // this screen remains during the download.
                    update();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    // setCancelable(false) means back or an outside tap cannot dismiss the dialog,
                    // so one of the two buttons must be chosen.
                    builder.setCancelable(false).setMessage("有新版本，是否现在升级？\n" + updateContent).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            update();

                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            userLogin();
                            initAdvertisement();
                        }
                    });
                    AlertDialog dlg = builder.create();
                    dlg.show();
                }
            } else {
                userLogin();
                initAdvertisement();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isLogin = 1;
            jumpToPage = "Login";
            gotoPage();
        }
    }

    private void update() {
        // Downloads the package to new.apk in the data directory and, on success, hands that file
        // to XsAppUtils.updateApk.
        DcnHttpConnection.AsyncHttpDownFileWithProgress(Global.clientUrl, Global.getDataPath() + "new.apk", true, new DcnHttpConnection.OnDownLoadListener()
        {
            @Override
            public void onStartDownload(String aGetUrl, long aTotalSize)
            {
                // The casts bind before the divisions, so sizes are truncated integers: 5,500,000
                // bytes shows as 5 M with a progress maximum of 5371 KB.
                progressDialog = Global.showProgressDlg(InitActivity.this, "正在下载最新版客户端,共" + (int) aTotalSize / (1024 * 1024) + "M，请稍等...", (int) aTotalSize / 1024, 0);
            }

            @Override
            public void onFinishDownload(long aTotalSize)
            {
                // Progress is kept in KB to match the maximum set at start.
                progressDialog.setProgress((int) aTotalSize / 1024);
                progressDialog.dismiss();
            }

            @Override
            public void onDownloading(long aCurrentRxSize)
            {
                progressDialog.setProgress((int) aCurrentRxSize / 1024);
            }
        }, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseDownFile()
        {
            @Override
            public void onError(int errorID, Exception e)
            {
                e.printStackTrace();
                Global.showMsgDlg(InitActivity.this, "无法获取升级包" + e.getMessage());
                CheckError.handleExceptionError(InitActivity.this, errorID, e);
            }

            @Override
            public void onDone(boolean result)
            {
                // A false result only shows a message; no install is attempted.
                if (!result)
                {
                    Global.showMsgDlg(InitActivity.this, "无法获取升级包");
                    return;
                }
                XsAppUtils.updateApk(InitActivity.this, Global.getDataPath() + "new.apk");
            }
        });

    }

    private void updateTime(Date newDate)
    {
        // The offset is server minus local time in ms: a server at 10:00:05 and a phone at
        // 10:00:00 give +5000.
        Global.timeDiff = newDate.getTime() - new Date().getTime();
        DcnGlobalVar.setTimeDiff(Global.timeDiff);
    }

    private void gotoPage()
    {
        // The first of the timer and the login chain to arrive returns here without navigating;
        // the second one leaves the screen.
        if (isTimeOut == 1 && isLogin == 1)
        {
            if (jumpToPage.equals("Index"))
            {
                // The main screen opens from the IM login success callback, which then closes this
                // activity.
                IMInit.imLogin(this, new IMInit.IMLoginCallBack()
                {
                    @Override
                    public void onSuccess()
                    {
                        Intent intent = new Intent(InitActivity.this, IndexActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError()
                    {

                    }
                });

            } else
            {
                // Any jumpToPage other than "Index" opens LoginActivity.
                Intent intent = new Intent(InitActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Scales the drawable to width sWidth and keeps its aspect ratio; both branches give the same
     * height. Example: a 200x100 image with sWidth 1080 gives 1080x540, and so does a 2000x1000
     * one. A null drawable gives 0x0 params.
     */
    public static LinearLayout.LayoutParams getLayoutParams(Drawable d, int sWidth)
    {
        float w = 0, h = 0;
        if (null != d)
        {
            w = d.getIntrinsicWidth();
            h = d.getIntrinsicHeight();
            if (w > sWidth)
            {
                h = h / w * sWidth;
                w = sWidth;
            } else
            {
                h = h * sWidth / w;
                w = sWidth;
            }
        }
        // The int casts truncate, so a height of 540.9 becomes 540.
        return new LinearLayout.LayoutParams((int) w, (int) h);
    }

}
