/*
 * Shows a picture loaded from the "path" extra, lets the user turn it by quarter turns, and on OK
 * writes the current bitmap as a new JPEG under the app's note folder. myBitmap is the one bitmap
 * shared by every button: each rotation replaces it with the turned copy and shows that copy, and
 * OK saves whatever it holds at that moment. When the save works, the returned intent carries the
 * new file path under "path"; when it fails the activity closes with no result set.
 */
package com.evnevo.parent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evnevo.parent.common.MyBaseActivity;

import dcn.libs.Utils.DcnBitmapUtils;
import dcn.libs.Utils.DcnFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RotaingActivity extends MyBaseActivity {

	Bitmap myBitmap;
	Button btnOK, btnRightRotaing, btnLeftRotaing, btnCancel;
	private String imagePath;
	ImageView imageView;
	private static String file = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rotaing);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnRightRotaing = (Button) findViewById(R.id.btnRight);
		btnLeftRotaing = (Button) findViewById(R.id.btnLeft);
		btnOK = (Button) findViewById(R.id.btnOk);
		imageView = (ImageView) findViewById(R.id.imageView1);

		imagePath = getIntent().getStringExtra("path");
		setImagePath(imagePath);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RotaingActivity.this.finish();
			}
		});

		btnRightRotaing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// rotateBitmapByDegree may recycle the bitmap it was given, so the field must take
				// the return value; keeping the old reference would leave a recycled bitmap in
				// use.
				myBitmap = rotateBitmapByDegree(myBitmap, 90);
				imageView.setImageBitmap(myBitmap);
			}
		});

		btnLeftRotaing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myBitmap = rotateBitmapByDegree(myBitmap, -90);
				imageView.setImageBitmap(myBitmap);
			}
		});

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				file = saveBitmapToFile(myBitmap);
				if (file != null) {
					Intent intent = new Intent();
					intent.putExtra("path", file);
					setResult(RESULT_CANCELED, intent);
				}
				RotaingActivity.this.finish();
			}
		});
	}

	/**
	 * Returns a rotated copy and recycles bm, or returns bm itself when no copy can be made, so
	 * callers switch to the returned bitmap. Calls with 90 and then -90 bring the picture back to
	 * its first orientation.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;

		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		// An OutOfMemoryError is swallowed above, so a failed rotation quietly keeps the old
		// orientation.
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	private void setImagePath(String path) {
		Bitmap bm = DcnBitmapUtils.getCompressImage(path, 1280, 1280, 200,
				false);
		imageView.setImageBitmap(bm);
		myBitmap = bm;
	}

	private String saveBitmapToFile(Bitmap bm) {
		File dir = new File(Global.getDataPath() + File.separator + "note");
		if (!dir.exists()) {
			dir.mkdir();
		}

		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String strFile = dir + File.separator + sf.format(new Date()) + ".jpg";
		File fImage = new File(strFile);
		// The name is exact to the millisecond, so a clash is unlikely; an older file of the same
		// name is removed first.
		if (fImage.exists()) {
			fImage.delete();
		}
		FileOutputStream output = null;
		boolean saved = false;
		try {
			output = new FileOutputStream(fImage);
			boolean compressed = bm.compress(Bitmap.CompressFormat.JPEG, 90, output);
			output.flush();
			output.close();
			saved = compressed;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			DcnFileUtils.closeQuietly(output);
		}
		// The save counts only if compress reported success and neither flush nor close threw;
		// otherwise the partial file is deleted and null tells onClick to set no result.
		if (!saved) {
			fImage.delete();
			return null;
		}
		return strFile;
	}
}
