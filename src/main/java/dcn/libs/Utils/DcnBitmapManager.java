/*
 * Keeps images in a disk cache under cachePath, with one file per URL named by
 * MD5Util.createMD5(url), and uses a caller-supplied map of soft references as the memory layer.
 * getBitMapFromUrl downloads and overwrites the file, then decodes a scaled bitmap without
 * touching the map. getImgFromCache later finds that file and fills the map. writePic2SDCard
 * stores an already decoded bitmap under the same name, so every method given the same URL reads
 * or writes the same file.
 */
package dcn.libs.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class DcnBitmapManager {

	private Context ctx;
	/**
	 * File names are appended directly to this path, so it must end with a separator.
	 */
	private String cachePath;
	/**
	 * Owned by the caller and may be shared; an entry can hold a cleared reference once memory is
	 * reclaimed.
	 */
	private Map<String, SoftReference<Bitmap>> imgCache;

	public DcnBitmapManager(Map<String, SoftReference<Bitmap>> imgCache,
			Context ctx, String cachePath) {
		this.ctx = ctx;
		this.imgCache = imgCache;
		this.cachePath = cachePath;
	}

	/**
	 * Returns null on a connection or read error, on a cache file that cannot be deleted, on a
	 * failed decode, or when createNewFile reports that the file already exists.
	 */
	public Bitmap getBitMapFromUrl(String url, int hDelta, int wDelta, int mWh) {
		InputStream is = null;
		DataInputStream dis;
		String filename;
		DataOutputStream dos = null;
		Bitmap bmp = null;
		HttpURLConnection conn = null;
		try {
			URL url2 = new URL(url);
			conn = (HttpURLConnection) url2.openConnection();
			is = conn.getInputStream();
			if (is != null) {
				dis = new DataInputStream(is);
				filename = MD5Util.createMD5(url);
				File file = new File(cachePath + filename);
				try {
					// The old copy is removed first so that createNewFile can succeed and the
					// fresh download replaces it.
					if (file.exists()) {
						if (!file.delete())
							return null;
					}
					if (file.createNewFile()) {
						dos = new DataOutputStream(new FileOutputStream(file));
						byte[] buffer = new byte[4096];
						int count = 0;
						while ((count = dis.read(buffer)) > 0) {
							dos.write(buffer, 0, count);
						}
						dos.flush();
						dos.close();
						dis.close();
						try {
							// Decodes from the file just written rather than from the network
							// stream, using the same scaling call as the scaled disk read.
							bmp = DcnBitmapUtils.getCompressImage(cachePath
									+ filename, hDelta, wDelta,
									90);
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					DcnFileUtils.closeQuietly(dos);
					// The partial file is removed so that a later disk read does not decode
					// truncated data.
					file.delete();
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			DcnFileUtils.closeQuietly(dos);
			DcnFileUtils.closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bmp;
	}

	/**
	 * Decodes the cached file at full size; returns null when no file exists, and BitmapFactory
	 * also yields null for undecodable data.
	 */
	public Bitmap getBitMapFromSDCard(String url) throws Exception {
		Bitmap bmp = null;
		String filename = MD5Util.createMD5(url);
		File file = new File(cachePath + filename);
		if (file.exists()) {
			FileInputStream fis = new FileInputStream(cachePath + filename);
			try {
				bmp = BitmapFactory.decodeStream(fis);
			} finally {
				fis.close();
			}
		}
		return bmp;
	}

	/**
	 * Same lookup as above, but passed through the scaling call that a download uses, so the same
	 * hDelta and wDelta give the same result either way.
	 */
	public Bitmap getBitMapFromSDCard(String url, int hDelta, int wDelta, int mWh) throws Exception {
		Bitmap bmp = null;
		String filename = MD5Util.createMD5(url);
		File file = new File(cachePath + filename);
		if (file.exists()) {
			bmp = DcnBitmapUtils.getCompressImage(cachePath + filename, hDelta, wDelta, 90);
		}
		return bmp;
	}

	/**
	 * Looks in memory first, then on disk, and a disk hit, scaled as getBitMapFromUrl scales a
	 * download, is put back into the map; any disk error returns null.
	 */
	public Bitmap getImgFromCache(String url, int hDelta, int wDelta, int mWh) throws Exception {
		Bitmap bmp = null;
		// A key can be present with a cleared reference; that stale entry is removed, and it is
		// replaced only if the disk reload finds the file.
		if (imgCache.containsKey(url)) {
			SoftReference<Bitmap> ref;
			synchronized (imgCache) {
				ref = imgCache.get(url);
				bmp = ref != null ? ref.get() : null;
			}
			if (bmp == null) {
				try {
					imgCache.remove(url);
					bmp = getBitMapFromSDCard(url, hDelta, wDelta, mWh);
					if (bmp != null) {
						imgCache.put(url, new SoftReference<Bitmap>(bmp));
					}
				} catch (Exception e) {
					return null;
				}
			}
		} else {
			try {
				bmp = getBitMapFromSDCard(url, hDelta, wDelta, mWh);
				if (bmp != null) {
					imgCache.put(url, new SoftReference<Bitmap>(bmp));
				}
			} catch (Exception e) {
				return null;
			}
		}
		return bmp;
	}

	/**
	 * Re-encodes with DcnBitmapUtils.Bitmap2Bytes and overwrites the cache file for this URL; a
	 * null bitmap writes nothing.
	 */
	public void writePic2SDCard(Bitmap bmp, String url) throws Exception {
		if (bmp != null) {
			FileOutputStream fos;
			String filename = MD5Util.createMD5(url);
			fos = new FileOutputStream(cachePath + filename);
			byte[] bytes = DcnBitmapUtils.Bitmap2Bytes(bmp);
			ByteArrayInputStream is = new ByteArrayInputStream(bytes);
			// The buffer is sized to the whole encoded array, so the loop copies it in one pass:
			// for 5000 bytes, one read of 5000 and then -1.
			byte[] bytebfr = new byte[is.available()];
			int nread;
			try {
				while ((nread = is.read(bytebfr)) != -1) {
					fos.write(bytebfr, 0, nread);
				}
			} finally {
				fos.close();
			}
			if (is != null) {
				is.close();
			}
		}
	}
}
