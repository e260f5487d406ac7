/*
 * Turns a picked image Uri into a file path. File Uris give their own path, media-provider
 * document Uris are looked up by image id in MediaStore, and other content Uris are queried for
 * their data column directly.
 */
package com.evnevo.parent.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * File path of a picked image Uri (file, content or media document Uri); null when unknown.
 */
public class GetImageAbsolutePath {

	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Document Uris also use the content scheme, so they are checked before the plain content
		// branch; DocumentsContract exists from API 19.
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			// A document id such as "image:42" splits into a type and a row id, and "42" becomes
			// the _ID filter.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// The finally block closes the cursor even when reading from it throws.
		Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
