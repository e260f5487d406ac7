/*
 * Lets the user add a caption to a just-captured image, voice clip or video, then saves that entry
 * locally. onCreate reads the media type from the intent, shows a preview of the matching temp
 * file, and wires the preview and buttons. Save copies the temp file to a name built from the
 * activity's start time and stores a record through MediaDAO. uploadMedia and sendShareMedia form
 * a separate two-step server chain: the file upload, then a saveGrowth post that uses the file's
 * server id and name. These two share waitDialog.
 */
package com.evnevo.parent;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSResult;
import com.evnevo.parent.model.JSUploadFileResult;
import com.evnevo.parent.model.ShareMediaList;
import com.evnevo.parent.sql.MediaDAO;
import com.evnevo.parent.util.DateUtils;
import com.evnevo.parent.util.LrPlayer;
import com.evnevo.parent.util.ShareMediaUtil;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;
import dcn.libs.Utils.DcnBitmapUtils;
import dcn.libs.Utils.DcnFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaContentActivity extends MyBaseActivity {
	/**
	 * Preview area: a compressed photo, a video thumbnail or a fixed voice icon, depending on
	 * mediaType; clicking it opens the full media.
	 */
	ImageView iv_currentPhoto;
	// 2:image; 3:voice; 4:video
	private int mediaType = 1;
	private ImageView iv_play;
	/**
	 * Captured once in onCreate, so the saved copy and the local record are named after when the
	 * screen opened, not when Save was pressed.
	 */
	private Calendar now;
	private Button btnSave;
	private Button btnCanel;
	private EditText editText1;
	/**
	 * Shown by uploadMedia and dismissed by the callbacks of both uploadMedia and sendShareMedia,
	 * so sendShareMedia needs uploadMedia to have run first.
	 */
	AlertDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_content);
		// A missing extra gives 0, which matches no branch: there is no preview, the play icon is
		// hidden and saveMedia falls back to the image paths.
		mediaType = getIntent().getIntExtra("mediaType", 0);
		now = Calendar.getInstance();
		// Views must be looked up before doInitView and doBindEvent touch them.
		doInitViewHolder();
		doInitView();
		doBindEvent();

	}

	private void doInitViewHolder() {
		iv_currentPhoto = (ImageView) findViewById(R.id.iv_currentPhoto);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		btnSave = (Button) findViewById(R.id.button1);
		btnCanel = (Button) findViewById(R.id.btnLeft);
		editText1 = (EditText) findViewById(R.id.editText1);
		editText1.requestFocus();
		btnSave.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				saveMedia();
			}
		});

		btnCanel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MediaContentActivity.this.finish();
			}
		});
	}

	private void doInitView() {

		// Each branch reads the fixed temp file that its media type writes under the
		// ShareMediaUtil directories.
		if (mediaType == 2) {
			Bitmap bitmap = DcnBitmapUtils.getCompressImage(ShareMediaUtil
					.IMAGE_PATH()
					+ "temp.jpg", 500, 500, 100, false);
			iv_currentPhoto.setImageBitmap(bitmap);
		} else if (mediaType == 4) {
			// MICRO_KIND asks ThumbnailUtils for the smallest thumbnail size.
			iv_currentPhoto.setImageBitmap(ThumbnailUtils
					.createVideoThumbnail(ShareMediaUtil.VIDEO_PATH()
							+ "temp.3gp", MediaStore.Images.Thumbnails.MICRO_KIND));
		} else if (mediaType == 3) {
			iv_currentPhoto
					.setImageResource(R.drawable.voice_big);
		}
		// The play overlay marks only videos as playable.
		if (mediaType == 4) {
			iv_play.setVisibility(View.VISIBLE);
		} else {
			iv_play.setVisibility(View.GONE);
		}

	}

	private void doBindEvent() {
		iv_currentPhoto.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Images and videos open in their own viewer activities with the temp path; voice
				// plays in place through LrPlayer.
				if (mediaType == 2) {
					String path = ShareMediaUtil.IMAGE_PATH() + "temp.jpg";
					Intent intent = new Intent(MediaContentActivity.this,
							ImageViewActivity.class);
					intent.putExtra("image", path);
					startActivity(intent);
				} else if (mediaType == 4) {
					String path = ShareMediaUtil.VIDEO_PATH() + "temp.3gp";
					Intent intent = new Intent(MediaContentActivity.this,
							VideoActivity.class);
					intent.putExtra("filename", path);
					startActivity(intent);
				} else if (mediaType == 3) {
					String path = ShareMediaUtil.VOICE_PATH() + "temp.3gpp";
					LrPlayer.playVoice(path);
				}
			}
		});
	}

	private void saveMedia() {

		// A 14-digit yyyyMMddHHmmss stamp names both the copied file and the local record.
		String dateString = DateUtils.format(now.getTime(), "yyyyMMddHHmmss");
		// These image-path defaults make any type other than 3 or 4 copy the image temp file.
		String fromFile = ShareMediaUtil.IMAGE_PATH() + "temp.jpg";
		String toFile = ShareMediaUtil.IMAGE_PATH() + dateString + ".jpg";
		if (mediaType == 2) {

			fromFile = ShareMediaUtil.IMAGE_PATH() + "temp.jpg";
			toFile = ShareMediaUtil.IMAGE_PATH() + dateString + ".jpg";
		} else if (mediaType == 3) {
			fromFile = ShareMediaUtil.VOICE_PATH() + "temp.3gpp";
			toFile = ShareMediaUtil.VOICE_PATH() + dateString + ".3gpp";
		} else if (mediaType == 4) {
			fromFile = ShareMediaUtil.VIDEO_PATH() + "temp.3gp";
			toFile = ShareMediaUtil.VIDEO_PATH() + dateString + ".3gp";
		}
		// The temp file stays in place; if it is missing or unreadable, copyfile returns quietly
		// and the record below is still written.
		copyfile(new File(fromFile), new File(toFile), true);

		// The record's file name is the bare timestamp, without extension or directory.
		saveGrowData(mediaType, editText1.getText().toString(), dateString);
		Toast.makeText(getApplicationContext(), "新建的历程正在后台提交中，请耐心等待……",
				Toast.LENGTH_LONG).show();
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard so it does not stay up once the activity closes.
		imm.toggleSoftInput(0, 2);
		// Tells the caller that a new entry was created.
		setResult(RESULT_OK, new Intent());
		MediaContentActivity.this.finish();
	}

	// 复制文件
	// fromFile: 源文件
	// toFile:复制到的新文件
	// rewrite:是否覆盖
	public static void copyfile(File fromFile, File toFile, Boolean rewrite) {

		// Each failed check just returns with no copy and no error reported.
		if (!fromFile.exists()) {
			return;
		}

		if (!fromFile.isFile()) {
			return;
		}
		if (!fromFile.canRead()) {
			return;
		}
		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}
		// When rewrite is false the old file is not deleted, but a non-append FileOutputStream
		// still truncates it, so the target is replaced either way.
		if (toFile.exists() && rewrite) {
			toFile.delete();
		}

		FileInputStream fosfrom = null;
		FileOutputStream fosto = null;
		try {
			fosfrom = new FileInputStream(fromFile);
			fosto = new FileOutputStream(toFile);

			byte bt[] = new byte[1024];
			int c;
			// read returns -1 at end of file, which ends the loop. Each pass writes only the c
			// bytes actually read, so the last short chunk is not padded.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
			fosfrom.close();
			fosto.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the streams even when an exception skipped the closes in the try; closing a
			// stream a second time has no effect.
			DcnFileUtils.closeQuietly(fosfrom);
			DcnFileUtils.closeQuietly(fosto);
		}

	}

	@SuppressWarnings("unused")
	private void uploadMedia(int type, String filePath, final String content) {

		// Uploads filePath as the multipart field mediaContent, always declared as image/jpeg. On
		// success it passes the first returned row to sendShareMedia.
		waitDialog = Global.showWaitDlg(this, "正在保存，请耐心等待");
		Map<String, String> fileParams = new HashMap<String, String>();

		RequestParams rP = new RequestParams();
		final int ciType = type;
		DcnHttpConnection.AsyncHttpPostFileForStr(Global.serverAddr
				+ "action=uploadfile&Session="
				+ Global.sessionId + "&Time="
				+ rP.getTime() + "&Hash=" + rP.getHash()+"&ServerType=1&FileType="+String.valueOf(type),
				"utf-8", 100000, fileParams, "mediaContent", "image/jpeg",
				filePath, null, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					public void onError(int ErrorCode, Exception e) {
						CheckError
								.handleExceptionError(MediaContentActivity.this,
										ErrorCode, e);
						waitDialog.dismiss();
					}

					public void onDone(String Response) {
						Gson g = new Gson();
						JSUploadFileResult jsuploadFileResult = g.fromJson(
								Response, JSUploadFileResult.class);
						// A non-zero result is a server-side failure; it is reported and the chain
						// stops here.
						if (jsuploadFileResult.getResult() != 0) {
							CheckError.handleSvrErrorCode(
									MediaContentActivity.this,
									jsuploadFileResult.getResult(),
									jsuploadFileResult.getMsg());
							waitDialog.dismiss();
							return;
						}
						if (jsuploadFileResult.getRows() != null) {
							// The upload type is remapped for saveGrowth: upload type 2 becomes
							// iType 3, and every other type becomes 2.
							int type = 2;
							if(ciType == 2){
								type = 3;
							}
							sendShareMedia(type,jsuploadFileResult.getRows().get(0).getiServerID(),jsuploadFileResult.getRows().get(0).getcFileName(),content);
						}
					}
				});
	}

	private void sendShareMedia(int type, int iServerID, String fileName,
			String content) {

		// Location fields go out empty and bCollection is false, so the entry is saved with no
		// place and not as a favourite.
		Map<String, String> params = new HashMap<String, String>();
		params.put("iServerID", String.valueOf(iServerID));
		params.put("cFileName", fileName);
		params.put("bCollection", "false");
		params.put("fLongitude", "");
		params.put("fLatitude", "");
		params.put("cAddress", "");
		params.put("iType", String.valueOf(type));
		params.put("cContent", content);

		RequestParams rP = new RequestParams();
		DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr
				+ "action=saveGrowth&Session="
				+ Global.sessionId + "&Time="
				+ rP.getTime() + "&Hash=" + rP.getHash(),
				params, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					public void onError(int ErrorCode, Exception e) {
						CheckError
								.handleExceptionError(MediaContentActivity.this,
										ErrorCode, e);
						waitDialog.dismiss();
					}

					public void onDone(String Response) {
						Gson g = new Gson();
						JSResult jsResult = g.fromJson(Response,
								JSResult.class);
						// Only result 0 counts as success; that path confirms to the user and
						// closes the screen.
						if (jsResult.getResult() != 0) {
							CheckError.handleSvrErrorCode(
									MediaContentActivity.this,
									jsResult.getResult(), jsResult.getMsg());
							waitDialog.dismiss();
							return;
						} else {
							waitDialog.dismiss();
							Global.showMsgDlg(MediaContentActivity.this,
									"保存成功！");
							MediaContentActivity.this.finish();
						}

					}
				});

	}

	private void saveGrowData(int type, String content, String createDate) {
		// The creation time comes from a fresh Calendar, so it can differ from the activity-start
		// stamp used as cFileName.
		Calendar cal = Calendar.getInstance();
		List<ShareMediaList> downloadModels = new ArrayList<ShareMediaList>();
		ShareMediaList downloadModel = new ShareMediaList();
		// iGrowthID 0 and an empty cFileUrl mark a local record that has no server copy yet.
		downloadModel.setiGrowthID(0);
		downloadModel.setbCollection(false);
		downloadModel.setcAddress("");
		downloadModel.setcContent(content);
		downloadModel.setcFileName(createDate);
		downloadModel.setcFileUrl("");
		String date = DateUtils.format(cal.getTime(), "yyyy-MM-dd HH:mm:ss");
		downloadModel.setdCreationDt(date);
		downloadModel.setfLatitude(0);
		downloadModel.setfLongitude(0);
		downloadModel.setiType(type);

		downloadModels.add(downloadModel);
		MediaDAO.saveDownLoadMedia(downloadModels);
	}
}
