/*
 * Turns press-and-hold touches into voice recordings. It uses hint layouts found in the Activity
 * and a SoundMeter that records to a temporary .spx file. A press inside the touched view creates
 * the file, tells the listener and starts recording. It also starts a 50 ms amplitude poll that
 * swaps the volume image. A release stops recording. If the recording is long enough it completes,
 * otherwise it is rejected as too short. It is cancelled instead when the release lands on del_re
 * or the gesture is cancelled. isRecording and isShort are shared between the touch handling and
 * the tasks posted to mHandler. setVoiceRecordEvent must be called before any touch, because every
 * branch calls the listener.
 */
package com.evnevo.parent.chat;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evnevo.parent.R;

import java.io.File;
import java.io.IOException;

public class VoiceRecordView {
	/**
	 * Delay in milliseconds between amplitude polls while recording.
	 */
	private static final int POLL_INTERVAL = 50;

	Activity context;
	private boolean isShort = false;// 是否录音过短

	private LinearLayout voice_rcd_hint_rcding;
	private LinearLayout voice_rcd_hint_loading;
	private LinearLayout voice_rcd_hint_tooshort;
	private LinearLayout del_re;
	private ImageView img1, sc_img1;
	private ImageView volume;// 显示声音大小

	private File mSampleFile;
	private VoiceRecordEvent voiceRecordEvent;

	private long startVoiceT, endVoiceT;
	private SoundMeter mSensor;
	private View recordView;

	/**
	 * Directory for temporary recordings. Each press replaces it with the directory actually used.
	 */
	private String recordTempPath;

	/** 避免触摸过程中重入事件的发生, 假定一开始没有手指按下 */
	private boolean isRecording = false;

	public VoiceRecordView(Activity context, View recordView) {
		super();
		this.context = context;
		this.recordView = recordView;
		// All hint views are looked up in the Activity's layout, so they must exist there and not
		// only inside recordView.
		volume = (ImageView) context.findViewById(R.id.volume);
		img1 = (ImageView) context.findViewById(R.id.img1);
		sc_img1 = (ImageView) context.findViewById(R.id.sc_img1);
		del_re = (LinearLayout) context.findViewById(R.id.del_re);
		voice_rcd_hint_rcding = (LinearLayout) context
				.findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) context
				.findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) context
				.findViewById(R.id.voice_rcd_hint_tooshort);
		mSensor = new SoundMeter();
	}

	public void recordViewTouchEvent(View view, final MotionEvent event) {

		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(context, "No SDCard",
					Toast.LENGTH_LONG).show();
			return;
		}
		int[] location = new int[2];
		view.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
		int[] ll = new int[2];
		del_re.getLocationInWindow(ll); // 获取在当前窗口内的绝对坐标
		// del_re's top-left in window coordinates; it bounds the cancel area.
		int delTop = ll[1];
		int delLeft = ll[0];

		// Top-left of the touched view in window coordinates, used for the press bounds and the
		// upward-move check.
		int y = location[1];
		int x = location[0];

		// A press acts only when idle and a release only when recording, so repeated presses never
		// start a second recording.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !isRecording) {

			if (!Environment.getExternalStorageDirectory().exists()) {
				Toast.makeText(context,
						"No SDCard", Toast.LENGTH_LONG).show();
				return;
			}

			if (event.getY() > y && event.getY() < y + view.getHeight()
					&& event.getX() > x
					&& event.getX() < x + view.getWidth()) {
				System.out.println("onPressed");
				voiceRecordEvent.onPressed(view);

				recordView.setVisibility(View.VISIBLE);
				voice_rcd_hint_loading.setVisibility(View.VISIBLE);
				voice_rcd_hint_rcding.setVisibility(View.GONE);
				voice_rcd_hint_tooshort.setVisibility(View.GONE);
				// After 50 ms the loading hint becomes the recording hint, unless a too-short
				// release has already set isShort.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						if (!isShort) {

							voice_rcd_hint_loading.setVisibility(View.GONE);
							voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
						}
					}
				}, 50);

				img1.setVisibility(View.VISIBLE);
				del_re.setVisibility(View.GONE);

				// Start and end times both use the elapsed-realtime clock, so speakTime is a
				// difference on that clock.
				startVoiceT = SystemClock.elapsedRealtime();

				// Creates the configured directory if it is missing, so the writability check
				// below can pass.
				if (recordTempPath != null
						&& recordTempPath.trim().length() > 0) {

					File file = new File(recordTempPath);
					if (!file.exists()) {
						file.mkdirs();
					}
				}

				File dir = recordTempPath != null ? new File(recordTempPath) : null;
				// Falls back to /mnt/sdcard when no directory is set or the directory cannot be
				// written.
				if (dir == null || !dir.canWrite()) {
					dir = new File("/mnt/sdcard"); // Local directory to save
													// file
				}

				try {
					recordTempPath = dir.getAbsolutePath();
					// createTempFile adds a unique part between the prefix and the suffix, so each
					// press gets its own file.
					mSampleFile = File.createTempFile("recording", ".spx", dir);

					voiceRecordEvent.onBeforeStartRecordVoice(mSampleFile
							.getAbsolutePath());

					start(mSampleFile.getAbsolutePath());
					// isRecording is set only after recording starts. On IOException the press is
					// undone and a later press can try again.
					isRecording = true;
				} catch (IOException e) {

					e.printStackTrace();
					voiceRecordEvent.onUnPressed(view);
					recordView.setVisibility(View.GONE);
				}
			}
		} else if ((event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) && isRecording) {
			System.out.println("onUnPressed");
			voiceRecordEvent.onUnPressed(view);
			// A release outside the del_re bounds completes the recording, and a release inside
			// cancels it. A cancelled gesture also cancels it.
			if (event.getAction() != MotionEvent.ACTION_CANCEL
					&& !(event.getY() >= delTop && event.getY() <= delTop + del_re.getHeight()
					&& event.getX() >= delLeft && event.getX() <= delLeft
					+ del_re.getWidth())){

				voice_rcd_hint_rcding.setVisibility(View.GONE);
				stop();
				// End time is read after stop(), so it includes the time spent stopping.
				endVoiceT = SystemClock.elapsedRealtime();
				isRecording = false;
				long speakTime = endVoiceT - startVoiceT;

				Log.i("speak time", String.valueOf(speakTime));

				// Under 50 ms counts as too short. isShort keeps the pending 50 ms task from
				// showing the recording hint and is cleared when the 500 ms hint ends.
				if (speakTime < 50) {
					isShort = true;
					voice_rcd_hint_loading.setVisibility(View.GONE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
					mHandler.postDelayed(new Runnable() {
						public void run() {
							voice_rcd_hint_tooshort
									.setVisibility(View.GONE);
							recordView.setVisibility(View.GONE);
							isShort = false;
						}
					}, 500);

					voiceRecordEvent.onRecordTimeTooShort(speakTime);
					if (mSampleFile.exists()) {
						mSampleFile.delete();
					}
					return;

				} else {
					voiceRecordEvent.onCompleteRecordVoice(
							mSampleFile.getAbsolutePath(), speakTime);
					// The file is deleted as soon as the listener returns, so
					// onCompleteRecordVoice must read or copy it before then.
					if (mSampleFile.exists()) {
						mSampleFile.delete();
					}
					recordView.setVisibility(View.GONE);
				}
			}else{
				// Cancel path: the same as the release path, but nothing is reported as completed.
				recordView.setVisibility(View.GONE);
				img1.setVisibility(View.VISIBLE);
				del_re.setVisibility(View.GONE);
				stop();
				isRecording = false;
				if (mSampleFile.exists()) {
					mSampleFile.delete();
				}

				// By now the file at this path has already been deleted.
				voiceRecordEvent.onCancelRecord(mSampleFile.getAbsolutePath());
			}
		}
		// This check runs for every action, including moves. While the finger is above the view's
		// top, del_re is shown, and it is highlighted when the finger is inside its bounds.
		// Otherwise img1 comes back.
		if (event.getY() < y) {
			Animation mLitteAnimation = AnimationUtils.loadAnimation(context,
					R.anim.cancel_rc);
			Animation mLitteAnimation1 = AnimationUtils.loadAnimation(context,
					R.anim.cancel_rc2);
			img1.setVisibility(View.GONE);
			del_re.setVisibility(View.VISIBLE);

			del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);

			if (event.getY() >= delTop && event.getY() <= delTop + del_re.getHeight()
					&& event.getX() >= delLeft && event.getX() <= delLeft + del_re.getWidth()) {

				del_re
						.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
				sc_img1.startAnimation(mLitteAnimation);
				// Starting the second animation on the same view replaces the first one.
				sc_img1.startAnimation(mLitteAnimation1);

				/** 对于手指移动到上部区域的动画表示 */
				System.out.println("On Voice Cancel View");
			}
		} else {

			/** 手指从上部区域移入录音区域后的动画表示 */
			img1.setVisibility(View.VISIBLE);
			del_re.setVisibility(View.GONE);
			del_re.setBackgroundResource(0);
		}
	}

	/**
	 * Bound to the looper of the thread that builds this object, so posted tasks run on that
	 * thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Stops recording when run. stop() removes it from the queue.
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	/**
	 * Re-posts itself every POLL_INTERVAL ms until stop() removes it. It feeds the raw amplitude,
	 * not the smoothed one, to updateDisplay.
	 */
	private Runnable mPollTask = new Runnable() {  

        public void run() { 

            double amp = mSensor.getAmplitude();  

            updateDisplay(amp);  

            mHandler.postDelayed(mPollTask, POLL_INTERVAL);  

        }  

    };  
    
	private void start(String name) {

		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	private void stop() {
		// Pending tasks are removed first, so no poll can change the image after it is reset to
		// amp1.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.amp1);
	}

	private void updateDisplay(double signalEMA) {

		// The level is truncated, and each pair of whole values maps to one of seven images. A max
		// amplitude of 5400 gives 2.0, which selects amp2. Values of 12 and above fall to amp7.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	public VoiceRecordEvent getVoiceRecordEvent() {
		return voiceRecordEvent;
	}

	public void setVoiceRecordEvent(VoiceRecordEvent voiceRecordEvent) {
		this.voiceRecordEvent = voiceRecordEvent;
	}

	public String getRecordTempPath() {
		return recordTempPath;
	}

	/**
	 * Takes effect at the next press, where it is checked, created if missing, and may be
	 * replaced.
	 */
	public void setRecordTempPath(String recordTempPath) {
		this.recordTempPath = recordTempPath;
	}
}
