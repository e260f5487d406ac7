/*
 * Plays one voice clip at a time and animates the speaker icon of the bubble being played. Paths
 * ending in .3gpp play through a shared MediaPlayer, .spx paths through a SpeexPlayer, and any
 * other extension is ignored. All playback state is static, so starting a clip first stops
 * whatever clip and animation were running. The context field is cast to Context when an error
 * dialog is shown.
 */
package com.evnevo.parent.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageView;

import com.gauss.recorder.SpeexPlayer;
import com.evnevo.parent.Global;
import com.evnevo.parent.R;

import dcn.libs.Utils.DcnFileUtils;

import java.io.File;
import java.io.FileInputStream;

public class VoiceUtil implements SpeexPlayer.OnPlayCompleteListener {
	private static AnimationDrawable animationDrawable;
	static ImageView lastIv;
	static boolean lastIsLeft;
	static MediaPlayer mMediaPlayer;
	/**
	 * True while no MediaPlayer clip is playing; it becomes false once preparation finishes and
	 * true again on completion.
	 */
	static boolean isfinish = true;
    static SpeexPlayer spxPlayer;
	static Handler handler;
	public static Object context;
	boolean lock = false;
    /**
     * Posted to the handler when a Speex clip ends, so the animation stops on the handler's
     * thread.
     */
    Runnable playStop = new Runnable() {
		
		@Override
		public void run() {
			stopAnima();

		}
	};
    
	
	public static void playVoice(ImageView iv, boolean isLeft,
			String path) {
		
		if(path==null || "".equals(path))
			return;
		if(".3gpp".equals(ComUtil.getEx(path))){
			//停止媒体播放
			if (mMediaPlayer != null && !isfinish) {
				stopPlay();
			}
			 
			if(spxPlayer!=null)
				spxPlayer.stopPlay();
			play(iv, isLeft, path);
		}else if(".spx".equals(ComUtil.getEx(path))){
			// A Handler created this way binds to the calling thread's looper, so .spx playback
			// expects to be started from a thread that has one, such as the UI thread.
			handler = new Handler();
			//停止动画
			stopAnima();
			startAnima(iv, isLeft);
			
			//停止媒体播放
			if (mMediaPlayer != null && !isfinish) {
				stopPlay();
			}
			if(spxPlayer!=null)
				spxPlayer.stopPlay();
			spxPlayer = new SpeexPlayer(path);
			// A new listener instance is set on the static field for each clip, and its complete
			// callback posts playStop.
			SpeexPlayer.completeListener = new VoiceUtil(); 
			spxPlayer.startPlay();
			
		}
	}

	private static void play(ImageView iv, boolean isLeft,
			String path) {


		// 停止动画
		stopAnima();
		// 播放动画
		startAnima(iv, isLeft);

		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}
		mMediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			 
					@Override
					public void onCompletion(MediaPlayer mp) {
						stopAnima();
						// Reset returns the player to idle, so the next play can set a new data
						// source.
						mMediaPlayer.reset();
						isfinish = true;

					}
				});

		mMediaPlayer
				.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer player, int what,
							int extra) {

						mMediaPlayer.reset();
						return false;
					}

				});

		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
 
			@Override
			public void onPrepared(MediaPlayer player) {
				mMediaPlayer.start();
				isfinish = false;
			}

		});
		 
 
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(path));
			// setDataSource needs an idle player, so the player is reset first, even if a
			// previous clip is still preparing.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(fis.getFD());
			mMediaPlayer.prepareAsync();
 
		} catch (Exception e) {
			// A failure while opening the file or setting the data source shows this dialog and
			// clears the animation.
			Global.showMsgDlg((Context) context, "播放录音出错，录音文件已损坏");

			stopAnima();
		} finally {
			DcnFileUtils.closeQuietly(fis);
		}

	}

	private static void stopPlay() {

		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();

		}

	}

	private static void startAnima(ImageView iv, boolean isLeft) {
		lastIv = iv;
		lastIsLeft = isLeft;
		if (isLeft) {
			iv.setBackgroundResource(R.anim.soundl);
		} else {
			iv.setBackgroundResource(R.anim.soundr);
		}
		// Kept in a static field so stopAnima can stop whichever clip's animation is running.
		animationDrawable = (AnimationDrawable) iv.getBackground();
		animationDrawable.setOneShot(false);
		animationDrawable.start();

		
	}

	private static void stopAnima() {
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
			// lastIsLeft picks the still icon that matches the side used when the animation
			// started.
			if (lastIsLeft) {
				lastIv.setBackgroundResource(R.drawable.z20_3);
			} else {
				lastIv.setBackgroundResource(R.drawable.z20_6);
			}
		}
	}

	//播放完毕回调 用于spx播放后，恢复动画
	@Override
	public void complete() {
		handler.post(playStop);
	}
}
