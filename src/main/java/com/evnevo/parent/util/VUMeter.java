/*
 * Maps the recorder's peak amplitude to a needle angle between MIN_ANGLE and MAX_ANGLE and keeps
 * the last drawn angle in mCurrentAngle, so a rise shows at once while a fall is limited each
 * frame. The needle is drawn from a pivot at the bottom centre.
 */
package com.evnevo.parent.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.gauss.recorder.SpeexRecorder;

/**
 * Needle meter of the recorder's loudness. While a recorder is set it redraws itself every
 * ANIMATION_INTERVAL ms; the needle falls back slowly after a peak.
 */
public class VUMeter extends View {
	private static final float PIVOT_RADIUS = 3.5f;
	private static final float DROPOFF_STEP = 0.18f;
	private static final long ANIMATION_INTERVAL = 70;
	private static final float MIN_ANGLE = (float) Math.PI / 8;
	private static final float MAX_ANGLE = (float) Math.PI * 7 / 8;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mCurrentAngle;
	private SpeexRecorder mRecorder;

	public VUMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(3);
	}

	/**
	 * Setting a recorder starts the redraw loop, one frame every 70 ms; setting null stops new
	 * frames from being scheduled.
	 */
	public void setRecorder(SpeexRecorder recorder) {
		mRecorder = recorder;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float angle = MIN_ANGLE;
		if (mRecorder != null) {
			// Amplitude is a 16-bit sample value, 0 to 32767.
			angle += (MAX_ANGLE - MIN_ANGLE) * mRecorder.getMaxAmplitude() / 32768;
		}
		// A fall from MAX_ANGLE to MIN_ANGLE (about 2.36 rad) takes 14 frames of 0.18 rad, roughly
		// one second.
		mCurrentAngle = Math.min(MAX_ANGLE,
				angle > mCurrentAngle ? angle : Math.max(angle, mCurrentAngle - DROPOFF_STEP));

		float w = getWidth();
		float h = getHeight();
		float pivotX = w / 2;
		float pivotY = h - PIVOT_RADIUS - 10;
		float l = Math.min(h * 4 / 5, w / 2);
		// The angle is measured from the leftward horizontal, so the needle sweeps left to right
		// as loudness rises; amplitude 16384 gives π/8 + 3π/4 × 0.5 = π/2, an upright needle.
		float x0 = pivotX - l * (float) Math.cos(mCurrentAngle);
		float y0 = pivotY - l * (float) Math.sin(mCurrentAngle);
		canvas.drawLine(x0, y0, pivotX, pivotY, mPaint);
		canvas.drawCircle(pivotX, pivotY, PIVOT_RADIUS, mPaint);

		if (mRecorder != null) {
			postInvalidateDelayed(ANIMATION_INTERVAL);
		}
	}
}
