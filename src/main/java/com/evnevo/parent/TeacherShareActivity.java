/*
 * Fetches the teacher's shared items once and keeps only types 2 and 3 for the grid.
 * openShareStudy opens a tapped item: a picture goes to the image viewer with its cached thumbnail
 * as a placeholder. Audio is fetched through a file loader rooted at the app data folder and then
 * played on the player screen. The loader is created in onCreate, so openShareStudy can only run
 * after it.
 */
package com.evnevo.parent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.adapter.ShareAllGridAdapter;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSShareStudyResult;
import com.evnevo.parent.model.ShareStudyList;
import com.evnevo.parent.util.ShareMediaUtil;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnFileLoader;
import dcn.libs.HttpConnection.DcnHttpConnection;

import xs.Utils.MD5Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师的分享学习：图片、语音和视频的网格，点开查看或播放。
 */
public class TeacherShareActivity extends MyBaseActivity {

	private GridView gridView;
	/**
	 * Downloads are stored under Global.getDataPath(), so audio fetched once can be served from
	 * disk later.
	 */
	private DcnFileLoader shareFileLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_share);

		Button btnBack = (Button) findViewById(R.id.shareBtnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridView = (GridView) findViewById(R.id.shareGrid);
		shareFileLoader = new DcnFileLoader(this, Global.getDataPath());

		getShareStudy();
	}

	private void getShareStudy() {
		RequestParams requestParams = new RequestParams();
		// The query asks for one page of up to 30 items with the fixed type and ID values shown.
		DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr
				+ "action=getShareList&Session=" + Global.sessionId + "&Time="
				+ requestParams.getTime() + "&Hash=" + requestParams.getHash()
				+ "&isCollection=0&rows=30&page=1&type=1&ID=0",
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int error, Exception e) {
						Toast.makeText(TeacherShareActivity.this, "网络不给力",
								Toast.LENGTH_LONG).show();
						CheckError.handleExceptionError(TeacherShareActivity.this, error, e);
					}

					@Override
					public void onDone(String result) {
						try {
							JSShareStudyResult jsResult = new Gson().fromJson(result,
									JSShareStudyResult.class);
							// A result of 0 is success; any other code shows a toast and goes to
							// CheckError.
							if (jsResult.getResult() == 0) {
								// 网格只显示图片和语音
								List<ShareStudyList> shareList = new ArrayList<ShareStudyList>();
								for (ShareStudyList share : jsResult.getRows()) {
									// Items with any other iType, such as 1, are left out, so the
									// grid can hold fewer than 30 items.
									if (share.getiType() == 2 || share.getiType() == 3) {
										shareList.add(share);
									}
								}
								gridView.setAdapter(new ShareAllGridAdapter(
										TeacherShareActivity.this, shareList));
							} else {
								Toast.makeText(TeacherShareActivity.this, "网络不给力",
										Toast.LENGTH_LONG).show();
								CheckError.handleSvrErrorCode(TeacherShareActivity.this,
										jsResult.getResult(), jsResult.getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 2 图片，3 语音(先下载再播放)。
	 */
	public void openShareStudy(ShareStudyList shareStudy) {
		if (shareStudy.getiType() == 2) {
			Intent intent = new Intent(this, ImageViewActivity.class);
			// The viewer gets the full-size URL: mediaAddr, file path and file name with no size
			// segment.
			intent.putExtra("image", Global.mediaAddr + shareStudy.getcFileUrl()
					+ shareStudy.getcFileName());
			// 网格里已缓存的缩略图先显示
			String md5Image = MD5Util.createMD5(Global.mediaAddr
					+ shareStudy.getcFileUrl() + "150/" + shareStudy.getcFileName());
			intent.putExtra("showImage", ShareMediaUtil.IMAGE_PATH_M() + md5Image);
			intent.putExtra("type", "http");
			startActivity(intent);
		} else if (shareStudy.getiType() == 3) {
			// A non-null return path is played at once, and a path delivered later to the callback
			// is played when it is non-null.
			String filePath = shareFileLoader.loadFile(Global.mediaAddr
					+ shareStudy.getcFileUrl() + shareStudy.getcFileName(),
					new DcnFileLoader.OnFileDoneCallback() {
						@Override
						public void refresh(String filePath, String url) {
							if (filePath != null)
								playMedia(filePath);
						}
					});
			if (filePath != null)
				playMedia(filePath);
		}
	}

	private void playMedia(String filePath) {
		Intent intent = new Intent(this, VideoActivity.class);
		// The local file path goes to the player as the "filename" extra.
		intent.putExtra("filename", filePath);
		startActivity(intent);
	}
}
