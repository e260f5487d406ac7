// Stand-in for the Aliyun player SDK's AliVcMediaPlayer: renders nothing; a stream with a URL
// counts as prepared right away (reported on the main thread), an empty URL as an error.
package com.alivc.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;

public class AliVcMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer.MediaPlayerPreparedListener preparedListener;
    private MediaPlayer.MediaPlayerErrorListener errorListener;
    private MediaPlayer.MediaPlayerCompletedListener completedListener;
    private MediaPlayer.MediaPlayerSeekCompleteListener seekCompleteListener;
    private MediaPlayer.MediaPlayerStoppedListener stoppedListener;
    private boolean started;

    public AliVcMediaPlayer(Context context, SurfaceView view) {
    }

    public void setPreparedListener(MediaPlayer.MediaPlayerPreparedListener listener) {
        preparedListener = listener;
    }

    public void setErrorListener(MediaPlayer.MediaPlayerErrorListener listener) {
        errorListener = listener;
    }

    public void setCompletedListener(MediaPlayer.MediaPlayerCompletedListener listener) {
        completedListener = listener;
    }

    public void setSeekCompleteListener(MediaPlayer.MediaPlayerSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setStoppedListener(MediaPlayer.MediaPlayerStoppedListener listener) {
        stoppedListener = listener;
    }

    // There is no native player whose log could be switched on.
    public void enableNativeLog() {
    }

    // Nothing is rendered, so the surface and its geometry are not used.
    public void setVideoSurface(Surface surface) {
    }

    public void setSurfaceChanged() {
    }

    public void prepareAndPlay(final String url) {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                if (TextUtils.isEmpty(url)) {
                    started = false;
                    if (errorListener != null) {
                        errorListener.onError(1, "播放地址为空");
                    }
                } else if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
    }

    // No frames are produced, so pausing and resuming change nothing.
    public void pause() {
    }

    public void play() {
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        if (stoppedListener != null) {
            stoppedListener.onStopped();
        }
    }

    public void destroy() {
        stop();
        handler.removeCallbacksAndMessages(null);
        preparedListener = null;
        errorListener = null;
        completedListener = null;
        seekCompleteListener = null;
        stoppedListener = null;
    }
}
