package com.evnevo.parent.util;

import android.media.MediaPlayer;

/**
 * Plays one voice file at a time; a new call stops the previous one.
 */
public class LrPlayer {
	private static MediaPlayer mPlayer;

	public static void playVoice(String path) {
		stop();
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(path);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			stop();
		}
	}

	private static void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
