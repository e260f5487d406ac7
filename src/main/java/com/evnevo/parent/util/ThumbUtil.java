package com.evnevo.parent.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.evnevo.parent.Global;

import java.io.FileOutputStream;

import dcn.libs.Utils.DcnBitmapUtils;

/**
 * 图片压缩
 */
public class ThumbUtil {

	/**
	 * Scales src to fit the screen; see the other compress.
	 */
	public static String compress(String src, Context context, String dest) {
		return compress(src, context, Global.getScreenWidth(context), Global.getScreenHeight(context), dest);
	}

	/**
	 * Scales src to fit maxWidth x maxHeight and writes it as JPEG to dest, or over src when dest
	 * is null. Returns the written path, or src when the image cannot be read or written.
	 */
	public static String compress(String src, Context context, int maxWidth, int maxHeight, String dest) {
		Bitmap bitmap = DcnBitmapUtils.getCompressImage(src, maxWidth, maxHeight, 100);
		if (bitmap == null) {
			return src;
		}
		String path = dest == null ? src : dest;
		try {
			FileOutputStream fos = new FileOutputStream(path);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			} finally {
				fos.close();
			}
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return src;
		}
	}

	/**
	 * Reads an image scaled to at most 480 x 800.
	 */
	public static Bitmap getimage(String path) {
		return DcnBitmapUtils.getCompressImage(path, 480, 800, 100);
	}
}
