/*
 * Sets up the Tencent IM SDK and runs an asynchronous login chain for the app's user. initIM
 * configures logging, TLS, status and connection listeners, event hooks and a new-message listener
 * on TIMManager; the login chain does not call it. imLogin posts CreateUser to the app server,
 * then getIMSig fetches a user signature and stores it with the user id in UserInfo. getIMSig then
 * polls network status every second before imDoLogin signs in, registers vendor push, updates the
 * profile and finally loads the friend list into Global. Each failing step reports through the
 * caller's IMLoginCallBack, and onSuccess is reached only after the friend list loads.
 */
package com.evnevo.parent.im;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.CheckError;
import com.evnevo.parent.Global;
import com.evnevo.parent.R;
import com.evnevo.parent.im.model.CustomMessage;
import com.evnevo.parent.im.model.Message;
import com.evnevo.parent.im.model.MessageFactory;
import com.evnevo.parent.im.model.UserInfo;
import com.evnevo.parent.im.ui.customview.DialogActivity;
import com.evnevo.parent.im.utils.PushUtil;
import com.evnevo.parent.model.JSResult;
import com.evnevo.parent.model.JSSigResult;
import com.evnevo.parent.model.JSUser;
import com.evnevo.parent.util.ComUtil;
import com.huawei.android.pushagent.PushManager;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMNetworkStatus;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.qcloud.presentation.business.InitBusiness;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.event.FriendshipEvent;
import com.tencent.qcloud.presentation.event.GroupEvent;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.tencent.qcloud.tlslibrary.service.TlsBusiness;
import com.tencent.qcloud.ui.NotifyDialog;
import com.xiaomi.mipush.sdk.MiPushClient;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class IMInit {

    /**
     * Receives the outcome of the imLogin chain. Every failure branch calls onError, and only
     * getFriendList's success path calls onSuccess.
     */
    public interface IMLoginCallBack{
        public void onSuccess();
        public void onError();
    }

    /**
     * Counts one-second network polls in getIMSig. It is only incremented, never reset here, so
     * its value carries over from one login attempt to the next.
     */
    public static int tryCount;
    //设置聊天的身份标识
    public static String chatingIdentify = "";

    //IM初始化，初始化QAL
    public static void initIM(final AppCompatActivity context) {
        SharedPreferences pref = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // The stored int is treated as a TIMLogLevel ordinal and defaults to DEBUG's ordinal when
        // the "data" preferences have no "loglvl" key.
        int logLevel = pref.getInt("loglvl", TIMLogLevel.DEBUG.ordinal());
        //初始化IMSDK，第二个参数为log的级别
        InitBusiness.start(context.getApplicationContext(), logLevel);

        //初始化腾讯云
        TlsBusiness.init(context.getApplicationContext());

        // All listeners and event hooks are attached to this config before it is bound with
        // setUserConfig, so hooks added after binding would not be part of what is bound.
        TIMUserConfig config = new TIMUserConfig();
        //监听IM 强制下线
        config.setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                Log.e("iMLogin", "receive force offline message");
                // Forced offline opens DialogActivity from the activity that was passed to initIM.
                Intent intent = new Intent(context, DialogActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onUserSigExpired() {
                // On signature expiry the dialog only informs the user; its button handler is
                // empty, so no re-login is triggered here.
                new NotifyDialog().show(context.getString(R.string.tls_expire), context.getSupportFragmentManager(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        });
        config.setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
                Log.e("iMLogin","onConnected");
            }

            @Override
            public void onDisconnected(int i, String s) {
                Log.e("iMLogin","onDisconnected");
            }

            @Override
            public void onWifiNeedAuth(String s) {
                Log.e("iMLogin","onWifiNeedAuth");
            }
        });

        //打开刷新监听
        RefreshEvent.getInstance().init(config);

        // Each init's return value replaces the local config, so setUserConfig receives whatever
        // the friendship, group and message hooks produce.
        config = FriendshipEvent.getInstance().init(config);
        config = GroupEvent.getInstance().init(config);
        config = MessageEvent.getInstance().init(config);

        //将用户配置与通讯管理器进行绑定
        TIMManager.getInstance().setUserConfig(config);
        Log.e("TIMManager","NetworkStatus:" + TIMManager.getInstance().getNetworkStatus());
        TIMManager.getInstance().addMessageListener(new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> list) {
                // Only the first message of each batch is examined. A null conversion is ignored,
                // and custom messages trigger nothing further here.
                Message mMsg = MessageFactory.getMessage(list.get(0));
                if (null == mMsg) {

                } else {
                    if (mMsg instanceof  CustomMessage) {
                        CustomMessage.Type type = ((CustomMessage) mMsg).getType();
                        switch (type) {
                        }
                    }else {
                        // Ordinary messages vibrate without sound, and only while chatingIdentify
                        // is non-empty.
                        if (IMInit.chatingIdentify.length() > 0)
                            IMInit.playNotification(context, false, true);
                    }
                }
                // Returning false leaves the batch available to the other message listeners.
                return false;
            }
        });
    }

    //创建IM用户，成功后获取用户签名
    public static void imLogin(final AppCompatActivity context, final IMLoginCallBack imLoginCallBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "CreateUser");
        // A fresh RequestParams supplies the Time and Hash pair appended to the query alongside
        // the session id.
        RequestParams p = new RequestParams();
        DcnHttpConnection.AsyncHttpPostStr(Global.webAddr + "Ajax/DcCdTencentCloudImManage.ashx?action=CreateUser" +
                        "&Session=" + Global.sessionId + "&Time=" + p.getTime() + "&Hash=" + p.getHash(),
                params, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
                    @Override
                    public void onDone(String s) {
                        try{
                            JSResult result = new Gson().fromJson(s, JSResult.class);
                            // A non-zero result ends the chain after reporting; imLoginCallBack.onError
                            // is called after reporting.
                            if (result.getResult() != 0){
                                CheckError.handleSvrErrorCode(context, result.getResult(), result.getMsg());
                                Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                                imLoginCallBack.onError();
                            }else {
                                // Only a zero result moves the chain on to fetching the signature.
                                getIMSig(context, imLoginCallBack);
                            }
                        }catch (Exception e){
                            // Any exception, including a JSON parse failure or a null result, ends
                            // the chain with onError.
                            e.printStackTrace();
                            imLoginCallBack.onError();
                        }
                    }

                    @Override
                    public void onError(int errCode, Exception e) {
                        // Transport failures are passed to CheckError, shown as a short toast and
                        // reported to the caller.
                        CheckError.handleExceptionError(context, errCode, e);
                        Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
                        imLoginCallBack.onError();
                    }
                });
    }

    //获取用户签名，等待网络连接后登录IM
    public static void getIMSig(final AppCompatActivity context, final IMLoginCallBack imLoginCallBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "GetUserSig");
        RequestParams p = new RequestParams();
        DcnHttpConnection.AsyncHttpPostStr(Global.webAddr + "Ajax/DcCdTencentCloudImManage.ashx?action=GetUserSig" +
                        "&Session=" + Global.sessionId + "&Time=" + p.getTime() + "&Hash=" + p.getHash(),
                params, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
                    @Override
                    public void onDone(String s) {
                        try{
                            JSSigResult result = new Gson().fromJson(s, JSSigResult.class);
                            // This response uses getDcCode and getDcMessage rather than getResult
                            // and getMsg; zero means success.
                            if (result.getDcCode() != 0){
                                CheckError.handleSvrErrorCode(context, result.getDcCode(), result.getDcMessage());
                                Toast.makeText(context, result.getDcMessage(), Toast.LENGTH_SHORT).show();
                                imLoginCallBack.onError();
                            }else {
                                String userSig = result.getSig();
                                // Strips one surrounding quote from each end, for example
                                // "\"abc\"" becomes "abc". A signature without quotes passes
                                // through both checks unchanged.
                                if (userSig.indexOf("\"") == 0) userSig = userSig.substring(1, userSig.length());
                                if (userSig.lastIndexOf("\"") == userSig.length() - 1) userSig = userSig.substring(0, userSig.length() - 1);
                                // imDoLogin later reads the id and signature back from UserInfo,
                                // so both must be set before the timer fires.
                                UserInfo.getInstance().setId(String.valueOf(Global.userLoginInfo.getUserId()));
                                UserInfo.getInstance().setUserSig(userSig);

                                // The one-element array gives the anonymous tasks a final
                                // reference through which they can cancel the timer.
                                final Timer[] timer = {new Timer()};
                                            // The first tick runs after 1000 ms and then every
                                            // 1000 ms on the Timer thread; each tick hops to the
                                            // UI thread before touching tryCount and TIMManager.
                                            timer[0].schedule(new TimerTask() {

                                                @Override
                                                public void run() {
                                                    context.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            tryCount++;
                                                            // Login proceeds once the SDK reports CONNECTED, or
                                                            // without it when the counter passes 10. Starting
                                                            // from 0, that is the 11th tick, about 11 seconds
                                                            // after scheduling.
                                                            if ((TIMManager.getInstance().getNetworkStatus() == TIMNetworkStatus.TIM_NETWORK_STATUS_CONNECTED)
                                                                    || (tryCount > 10)) {
                                                                Log.e("TIMManager", "NetworkStatus:" + TIMManager.getInstance().getNetworkStatus());
                                                                Log.e("iMLogin", "QAL init Done");
                                                                // Cancelling before calling imDoLogin stops further
                                                                // ticks, so this timer starts the login only once.
                                                                timer[0].cancel();
                                                                timer[0].purge();
                                                                imDoLogin(context, imLoginCallBack);

                                                            } else {
                                                                Log.e("iMLogin", "QAL init Not Done");
                                                            }
                                                        }
                                                    });

                                                }
                                            }, 1000, 1000);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            imLoginCallBack.onError();
                        }
                    }

                    @Override
                    public void onError(int errCode, Exception e) {
                        CheckError.handleExceptionError(context, errCode, e);
                        Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
                        imLoginCallBack.onError();
                    }
                });
    }

    private static void imDoLogin(final AppCompatActivity context, final IMLoginCallBack imLoginCallBack){
        LoginBusiness.loginIm(UserInfo.getInstance().getId(), UserInfo.getInstance().getUserSig(), new TIMCallBack() {
            @Override
            public void onSuccess() {
                // Both singletons are created only after a successful login.
                PushUtil.getInstance();
                MessageEvent.getInstance();
                String manufacturer = Build.MANUFACTURER;
                // Xiaomi push registers only when shouldMiInit confirms the code runs in the main
                // process; Huawei devices request a push token instead.
                if (manufacturer.equals("Xiaomi") && shouldMiInit(context)) {
                    //注册小米Push服务
                    MiPushClient.registerPush(context.getApplicationContext(), "MIPUSH_APP_ID", "MIPUSH_APP_KEY");
                } else if (manufacturer.equals("HUAWEI")) {
                    PushManager.requestToken(context);
                }

                Log.d("imloginsuccess","imsdk env " +  TIMManager.getInstance().getEnv());
                //修改名称和头像
                TIMFriendshipManager.ModifyUserProfileParam param = new TIMFriendshipManager.ModifyUserProfileParam();
                // The avatar URL is the media host joined directly to the user's logo path, with
                // no separator added.
                param.setFaceUrl(Global.mediaAddr + Global.userLoginInfo.getLogoUrl());
                param.setNickname(Global.userLoginInfo.getUserName());
                TIMFriendshipManager.getInstance().modifyProfile(param, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc){
                        //错误码code和错误描述desc，可用于定位请求失败原因
                        Log.e("immodifyprofileerror","modifyProfile Fail. code: " + code + " errmsg: " + desc);
                        // A failed profile update is only logged; the chain still continues to the
                        // friend list.
                        getFriendList(context, imLoginCallBack);
                    }

                    @Override
                    public void onSuccess(){
                        Log.i("immodifyprofilesuccess", "modifyProfile Success");
                        // The friend list is fetched once the profile update completes. If
                        // modifyProfile fails, it is fetched from onError instead.
                        getFriendList(context, imLoginCallBack);
                    }
                });

            }

            @Override
            public void onError(int code, String desc) {
                Log.e("imloginError", "login error : code " + code + " " + desc);
                // Code 6200 shows the timeout text, and 6208 shows a dialog whose button restarts
                // the whole chain from imLogin. Any other code shows the generic login error.
                switch (code){
                    case 6200:
                        Toast.makeText(context, context.getString(R.string.login_error_timeout), Toast.LENGTH_SHORT).show();
                        break;
                    case 6208:
                        new NotifyDialog().show(context.getString(R.string.kick_logout), context.getSupportFragmentManager(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        imLogin(context, imLoginCallBack);
                                    }
                                });
                        break;
                    default:
                        Toast.makeText(context, context.getString(R.string.login_error), Toast.LENGTH_SHORT).show();
                        break;
                }
                // onError is reported for every code, including 6208, so after a restarted login
                // the same callback can later also receive onSuccess.
                imLoginCallBack.onError();
            }
        });
    }

    private static void getFriendList(final Context context, final IMLoginCallBack imLoginCallBack){
        RequestParams params = new RequestParams();
        // Requests a single page of up to 1000 rows for the logged-in user's class.
        DcnHttpConnection.AsyncHttpGetStr(ComUtil.USER_DATA_URL +
                        "&Session=" + Global.sessionId + "&Time=" + params.getTime() + "&Hash=" + params.getHash() +
                        "&rows=1000&page=1&iClassID=" + Global.userLoginInfo.getiClassID(),
                new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
                    @Override
                    public void onDone(String s) {
                        // This parse has no try/catch, so a malformed response throws out of this
                        // callback instead of reaching onError.
                        JSUser result = new Gson().fromJson(s, JSUser.class);
                        if (result.getResult() != 0){
                            CheckError.handleSvrErrorCode(context, result.getResult(), result.getMsg());
                            imLoginCallBack.onError();
                        }else{
                            List<JSUser.Group> groupList = result.getRows();
                            List<JSUser.Group.User> userList = new ArrayList<>();
                            // Flattens every group's users into the global friends map keyed by
                            // the user id as a string, with the avatar built from the media host,
                            // photo path and file name.
                            for (JSUser.Group g : groupList){
                                List<JSUser.Group.User> us = g.getRows();
                                for (JSUser.Group.User u : us){
                                    FriendInfo info = new FriendInfo();
                                    info.setUserId(u.getiUserID() + "");
                                    info.setNickName(u.getcUserChiName());
                                    info.setLogoUrl(Global.mediaAddr + u.getcPhotoUrl() + u.getcPhotoFileName());
                                    Global.getIMFriendsInfo().put("" + u.getiUserID(), info);
                                }
                            }
                            // This is the only place in the chain that reports success.
                            imLoginCallBack.onSuccess();
                        }
                    }

                    @Override
                    public void onError(int errCode, Exception e) {
                        // A failed request ends the chain with onError and, unlike the earlier
                        // steps, shows no toast.
                        CheckError.handleExceptionError(context, errCode, e);
                        imLoginCallBack.onError();
                    }
                });
    }

    private static boolean shouldMiInit(final AppCompatActivity context) {
        // Returns true only if a running process has this process's pid and is named exactly as
        // the package, meaning the code runs in the app's main process.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }

        return false;
    }

    public static void playNotification(AppCompatActivity context,boolean isPlaySound,boolean isVibrate){
        if(isPlaySound){
            // Plays the user's default notification sound once, since looping is turned off.
            MediaPlayer mediaPlayer = MediaPlayer.create(context, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION));
            mediaPlayer.setLooping(false);
            try {
                mediaPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.start();
        }
        if(isVibrate){
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern waits 0 ms, vibrates 300 ms, pauses 300 ms and vibrates 300 ms; the
            // repeat index -1 plays it once.
            vibrator.vibrate(new long[]{0, 300, 300, 300}, -1);
        }
    }
}
