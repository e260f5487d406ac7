package com.evnevo.parent;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The phone's media store: a picked picture answers the query with the columns asked for, its file
 * path as "_data" (column 1 when all are asked for), and a file handed to the camera is scanned
 * into a content URI, as the platform does for an app of this target SDK (or, installed to keep
 * file URIs, keeps its file URI).
 */
public class MediaStoreFake extends ContentProvider {
	private static String pickedPath;
	private static File scanned;
	private static boolean keepFileUris;

	public static void install() {
		install(false);
	}

	public static void install(boolean keepFileUris) {
		MediaStoreFake.keepFileUris = keepFileUris;
		Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
	}

	/** The gallery hands back this picture. */
	public static Uri picked(File picture) {
		pickedPath = picture.getPath();
		return Uri.parse("content://media/external/images/media/7");
	}

	/** The camera takes a photo (this picture) into the output the app asked for. */
	public static void shoot(Intent capture, File picture) throws IOException {
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File target = "file".equals(out.getScheme()) ? new File(out.getPath()) : scanned;
		Files.copy(picture.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if ("scan_file".equals(method)) {
			scanned = new File(arg);
			out.putParcelable(Intent.EXTRA_STREAM,
					keepFileUris ? Uri.fromFile(scanned) : Uri.parse("content://media/external/images/media/8"));
		}
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {"_id", "_data"});
		cursor.newRow().add("_id", 7).add("_data", pickedPath);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
