/*
 * Builds a file name from the "path" extra, gives the recorder and the level meter that file, and
 * lets Start run recording on its own thread. Stop, Cancel and onDestroy each switch the
 * recorder's recording flag off.
 */
package com.evnevo.parent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.gauss.recorder.SpeexRecorder;
import com.evnevo.parent.util.VUMeter;

/**
 * Records Speex audio to a new file and returns its name as "path". Cancelling sets no result.
 */
public class SoundHandActivity extends Activity implements View.OnClickListener {

	private Button btnStart;
	private Button btnStop;
	private Button btnCancle;
	private String fileName;
	private VUMeter mVUMeter;
	private SpeexRecorder mRecorder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sound_main);
		// The extra is used as a plain prefix, with the current time in milliseconds and ".spx"
		// appended, so a directory prefix needs its trailing separator; getExtras() must not be
		// null here.
		fileName = getIntent().getExtras().getString("path")
				+ System.currentTimeMillis() + ".spx";
		setupViews();
		Window w = this.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// Assigning flags replaces every flag the window had with keep-screen-on alone, and alpha
		// 0.9 makes the window slightly see-through.
		lp.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		lp.alpha = 0.9f;
		w.setAttributes(lp);
	}

	public void setupViews() {
		mRecorder = new SpeexRecorder(fileName);
		mVUMeter = (VUMeter) findViewById(R.id.uvMeter);
		mVUMeter.setRecorder(mRecorder);
		btnStart = (Button) findViewById(R.id.btnStart);
		btnStop = (Button) findViewById(R.id.btnStop);
		btnCancle = (Button) findViewById(R.id.btnCancleRec);
		btnStart.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnStart:
			mRecorder.setRecording(false);
			// Only one thread may record into the file, so Start works once.
			btnStart.setEnabled(false);
			new Thread(mRecorder).start();
			mRecorder.setRecording(true);
			updateUi();
			break;
		case R.id.btnStop:
			if (mRecorder != null) {
				mRecorder.setRecording(false);
			}
			Intent intent = new Intent();
			intent.putExtra("path", fileName);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.btnCancleRec:
			if (mRecorder != null) {
				mRecorder.setRecording(false);
			}
			finish();
			break;
		default:
			break;
		}
	}

	private void updateUi() {
		mVUMeter.invalidate();
	}

	/**
	 * Turning the flag off here also covers leaving by the Back key, which goes through neither
	 * Stop nor Cancel.
	 */
	@Override
	protected void onDestroy() {
		if (mRecorder != null) {
			mRecorder.setRecording(false);
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touches that reach the activity itself unconsumed.
		return false;
	}
}
