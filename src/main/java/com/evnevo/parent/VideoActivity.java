/*
 * Plays a local media file, whose path comes in the "filename" extra, in a VideoView with standard
 * playback controls; a missing path or absent file shows a long toast and closes the screen.
 */
package com.evnevo.parent;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.evnevo.parent.common.MyBaseActivity;

import java.io.File;

/**
 * 播放本地的视频或语音文件(extra "filename")。
 */
public class VideoActivity extends MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);

		String fileName = getIntent().getStringExtra("filename");
		// 视频在打开前不一定已下载
		if (fileName == null || !new File(fileName).exists()) {
			Toast.makeText(this, "文件不存在，无法播放", Toast.LENGTH_LONG).show();
			finish();
			// The return keeps onCreate from setting up the player after finish() was called.
			return;
		}
		VideoView videoView = (VideoView) findViewById(R.id.videoPlayer);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(fileName);
		videoView.requestFocus();
		videoView.start();
	}
}
