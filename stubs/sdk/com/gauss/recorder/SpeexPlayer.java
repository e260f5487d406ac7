// Stand-in for the Speex recorder library's SpeexPlayer: plays the file through
// android.media.MediaPlayer without blocking, and calls completeListener once playback ends,
// fails or is stopped.
package com.gauss.recorder;

import android.media.MediaPlayer;

public class SpeexPlayer {

    public interface OnPlayCompleteListener {
        void complete();
    }

    public static OnPlayCompleteListener completeListener;

    private final String path;
    private MediaPlayer player;

    public SpeexPlayer(String path) {
        this.path = path;
    }

    public void startPlay() {
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish();
                return true;
            }
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            finish();
        }
    }

    public void stopPlay() {
        finish();
    }

    private void finish() {
        if (player == null) {
            return;
        }
        player.release();
        player = null;
        if (completeListener != null) {
            completeListener.complete();
        }
    }
}
