/*
 * Records audio to a named file through a SpeexRecorder and turns its peak amplitude into a level,
 * either raw or smoothed by an exponential moving average. start(name) acts only when external
 * storage is mounted and no recorder exists. It then runs the recorder on a new thread and resets
 * the average. stop and pause both end recording and drop the recorder.
 */
package com.evnevo.parent.chat;

import android.os.Environment;

import com.gauss.recorder.SpeexRecorder;

public class SoundMeter {
	private SpeexRecorder mRecorder = null;
	private static final double EMA_FILTER = 0.6;
	private double mEMA = 0.0;

	public void start(String name) {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return;
		}
		if (mRecorder == null) {
			mRecorder = new SpeexRecorder(name);
			try {
				mRecorder.setRecording(false);
				new Thread(mRecorder).start();
				mRecorder.setRecording(true);
				mEMA = 0.0;
			} catch (IllegalStateException e) {
				System.out.print(e.getMessage());

			}
		}
	}
	
	public void stop() {
		if (mRecorder != null) {
			mRecorder.setRecording(false);
			mRecorder = null;
		}
	}
	
	public void pause() {
		if (mRecorder != null) {
			mRecorder.setRecording(false);
			mRecorder = null;
	    }
	}
	
	/**
	 * Needs a recorder left by start(name); after stop or pause it is null and this throws
	 * NullPointerException.
	 */
	public void start() {
			mRecorder.setRecording(false);
			new Thread(mRecorder).start();
			mRecorder.setRecording(true);
	}

	/**
	 * Returns 0 without a recorder. For example, a max amplitude of 5400 gives 2.0.
	 */
	public double getAmplitude() {
		return (mRecorder != null) ? (mRecorder.getMaxAmplitude() / 2700.0)
				: 0;
	}

	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		// The new reading gets weight 0.6 and the old average 0.4. From 0, two readings of 2.0
		// give 1.2, then 1.68.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}

}
