/*
 * Plays one live stream given by the "url" extra and limits how long it may be watched. onCreate
 * reads the extras, registers surface callbacks, builds the player, calls prepareAndPlay and
 * starts a ten-minute countdown. Each tick asks the server's CanPlay action whether the room may
 * still be watched, and a nonzero code or the end of the countdown stops playback with a toast.
 * Player events reach the activity through static listeners that hold it only weakly. Lifecycle
 * methods pause on onStop, play on onResume, and on onDestroy stop and destroy the player, null
 * mPlayer and cancel the timer; later callbacks check for that null.
 */
package com.evnevo.parent.alilive;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.Global;
import com.evnevo.parent.R;
import com.evnevo.parent.alilive.model.IsCanPlayJson;
import com.evnevo.parent.chatuidemo.ui.BaseActivity;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.lang.ref.WeakReference;

public class AliLiveActivity extends BaseActivity {
    private final static String TAG = AliLiveActivity.class.getSimpleName();
    private Button buttonBack;
    private String url;
    private int iClassID;
    /**
     * Both IDs default to -1 when the extra is absent and are passed unchanged to every CanPlay
     * request.
     */
    private int iID;

    private AliVcMediaPlayer mPlayer;
    private SurfaceView mSurfaceView;
    private boolean isCompleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_live);

        buttonBack = (Button) findViewById(R.id.button1);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The loading indicator stays up until onPrepared or onError dismisses it.
        showLoading("");
        url = getIntent().getStringExtra("url");
        iClassID = getIntent().getIntExtra("iClassID", -1);
        iID = getIntent().getIntExtra("iID", -1);

        mSurfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // This also runs when the surface is rebuilt, for example after returning to the
                // activity, so the new surface is handed to the existing player; the null check
                // skips it once destroyPlayer has run.
                holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
                holder.setKeepScreenOn(true);
                Log.d(TAG, "AlivcPlayer onSurfaceCreated." + mPlayer);
                if (mPlayer != null) {
                    mPlayer.setVideoSurface(mSurfaceView.getHolder().getSurface());
                }
                Log.d(TAG, "AlivcPlayeron SurfaceCreated over.");
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d(TAG, "onSurfaceChanged is valid ? " + holder.getSurface().isValid());
                // The player is told the surface geometry changed so it can adjust its output.
                if (mPlayer != null) {
                    mPlayer.setSurfaceChanged();
                }

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.d(TAG, "onSurfaceDestroy.");
            }
        });

        //初始化视频播放
        initVodPlayer();
        //播放资源
        start();

        // Android's CountDownTimer calls onTick once right at start, so the first CanPlay check is
        // sent while the stream may still be preparing.
        countDownTimer.start();
    }

    /**
     * This must run before start(), because start() does nothing while mPlayer is null; the player
     * is bound to mSurfaceView when it is constructed.
     */
    private void initVodPlayer() {
        // 创建player对象
        mPlayer = new AliVcMediaPlayer(this, mSurfaceView);

        // 注册准备成功事件
        mPlayer.setPreparedListener(new MyPreparedListener(this));
        // 注册出错事件
        mPlayer.setErrorListener(new MyErrorListener(this));
        // 注册播放完成事件
        mPlayer.setCompletedListener(new MyPlayerCompletedListener(this));
        // 注册seek完成事件
        mPlayer.setSeekCompleteListener(new MySeekCompleteListener(this));
        // 注册主动停止播放完成事件
        mPlayer.setStoppedListener(new MyStoppedListener(this));
        mPlayer.enableNativeLog();
    }

    /**
     * The spinner is hidden and the player's message is shown, but the player is neither stopped
     * nor released here; that waits for onDestroy.
     */
    private void onError(int arg1, String msg) {
        dismissLoading();
        // 提示用户播放失败
        Toast.makeText(getApplicationContext(), "播放失败! " + "原因:" + msg,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * This is the only success path that hides the loading indicator.
     */
    void onPrepared() {
        dismissLoading();
    }

    void onSeekCompleted() {
    }

    void onStopped() {
    }

    private void onCompleted() {
        Log.d(TAG, "onCompleted--- ");

        isCompleted = true;
    }

    /**
     * The url comes straight from the intent extra, so a missing extra passes null to
     * prepareAndPlay.
     */
    private void start() {
        if (mPlayer != null) {
            mPlayer.prepareAndPlay(url);
        }
    }

    /**
     * onStop uses this so playback can continue from the same player when resume() calls play().
     */
    private void pause() {
        if (mPlayer != null)
            mPlayer.pause();
    }

    private void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    private void resume() {
        if (mPlayer != null)
            mPlayer.play();
    }

    /**
     * The player is stopped before it is destroyed, so destroyPlayer() always acts on a stopped player.
     */
    private void destroyPlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.destroy();
            mPlayer = null;
        }
    }

    /**
     * The class is static so it holds no implicit reference to the activity. The weak reference
     * lets the activity be collected while the player still holds the listener, and once that
     * happens the callback is dropped. The four listener classes below use the same forwarding for
     * their own events.
     */
    private static class MyStoppedListener implements MediaPlayer.MediaPlayerStoppedListener {
        private WeakReference<AliLiveActivity> activityWeakReference;

        public MyStoppedListener(AliLiveActivity activity) {
            activityWeakReference = new WeakReference<AliLiveActivity>(activity);
        }

        @Override
        public void onStopped() {
            AliLiveActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onStopped();
            }
        }
    }

    private static class MyPlayerCompletedListener implements MediaPlayer.MediaPlayerCompletedListener {
        private WeakReference<AliLiveActivity> activityWeakReference;

        public MyPlayerCompletedListener(AliLiveActivity activity) {
            activityWeakReference = new WeakReference<AliLiveActivity>(activity);
        }

        @Override
        public void onCompleted() {
            AliLiveActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onCompleted();
            }
        }
    }

    private static class MySeekCompleteListener implements MediaPlayer.MediaPlayerSeekCompleteListener {
        private WeakReference<AliLiveActivity> activityWeakReference;

        public MySeekCompleteListener(AliLiveActivity activity) {
            activityWeakReference = new WeakReference<AliLiveActivity>(activity);
        }

        @Override
        public void onSeekCompleted() {
            AliLiveActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onSeekCompleted();
            }
        }
    }

    private static class MyErrorListener implements MediaPlayer.MediaPlayerErrorListener {
        private WeakReference<AliLiveActivity> activityWeakReference;

        public MyErrorListener(AliLiveActivity activity) {
            activityWeakReference = new WeakReference<AliLiveActivity>(activity);
        }

        @Override
        public void onError(int what, String extra) {
            AliLiveActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onError(what, extra);
            }
        }
    }

    private static class MyPreparedListener implements MediaPlayer.MediaPlayerPreparedListener {
        private WeakReference<AliLiveActivity> activityWeakReference;

        /**
         * Instantiates a new My prepared listener.
         *
         * @param activity the activity
         */
        public MyPreparedListener(AliLiveActivity activity) {
            activityWeakReference = new WeakReference<AliLiveActivity>(activity);
        }

        @Override
        public void onPrepared() {
            AliLiveActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onPrepared();
            }
        }
    }


    /**
     * This also runs right after onCreate, so play() follows the prepareAndPlay call made there.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resume();
    }

    /**
     * The activity pauses rather than stops, so the prepared stream is kept while it is in the
     * background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        pause();
    }

    /**
     * 当Activity被销毁的时候被调用,释放播放器资源
     */
    @Override
    protected void onDestroy() {
        // The stop here is followed by another stop inside destroyPlayer before the player is
        // released.
        stop();
        destroyPlayer();
        // Cancelling keeps ticks and onFinish from running against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    // 每两分钟检查一次能否继续播放，十分钟后停止播放
    private CountDownTimer countDownTimer = new CountDownTimer(10 * 60 * 1000, 2 * 60 * 1000) {
        // The timer runs 10 × 60 × 1000 = 600000 ms in total with a 2 × 60 × 1000 = 120000 ms
        // interval, so the server is asked about every two minutes until the ten minutes run out.
        @Override
        public void onTick(long millisUntilFinished) {
            isCanPlay(iClassID, iID);
        }

        @Override
        public void onFinish() {
            // Playback is only stopped; the player object stays alive until onDestroy releases it.
            stop();
            Toast.makeText(getApplicationContext(), "播放时间已超过最大时间，请从播放列表重新进入观看", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * The parameters shadow the fields of the same names, and the timer passes the fields in.
     */
    private void isCanPlay(int iClassID, int iID) {
        RequestParams arg = new RequestParams();
        // Time and Hash come from a new RequestParams for each request, and the session ID comes
        // from Global.
        DcnHttpConnection.AsyncHttpGetStr(Global.webAddr + "/CI/ajax/DcCdVideoRoomManage.ashx?action=CanPlay&bIsParent=true"
                        + "&iID=" + iID
                        + "&iClassID=" + iClassID
                        + "&Session=" + Global.sessionId
                        + "&Time=" + arg.getTime()
                        + "&Hash=" + arg.getHash(),
                new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

                    @Override
                    public void onError(int httpResponseErrorCode, Exception innerEx) {
                        // A network failure is only logged, and playback continues until the next
                        // tick or the end of the timer.
                        Log.e("GetNewInfo", String.valueOf(innerEx.getMessage()));
                    }

                    @Override
                    public void onDone(String responseData) {
                        // A reply that arrives after onDestroy finds mPlayer null and is ignored.
                        if (mPlayer == null) {
                            return;
                        }
                        try {
                            Gson gson = new Gson();
                            IsCanPlayJson result = gson.fromJson(responseData, IsCanPlayJson.class);
                            // Code 0 leaves playback running. Any other code stops it and cancels
                            // the timer, so no further checks run and the time-limit toast in
                            // onFinish is never shown.
                            if (result.getDcCode() == 0) {

                            } else {

                                stop();
                                countDownTimer.cancel();
                                Toast.makeText(getApplicationContext(), "现在不是直播时间，请直播时间再进入观看", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // A malformed or empty reply lands here, since Gson yields null for
                            // empty input, and it is only printed, leaving playback running.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
