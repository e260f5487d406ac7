/*
 * Maps a URL to a downloaded file path under cachePath, naming each file by
 * MD5Util.createMD5(url), and keeps paths in a caller-supplied map of soft references.
 * writeFile2SDCard fetches the file if it is absent. getFileFromCache answers from the map or by
 * checking the disk. An existing file is never replaced, so a changed remote resource keeps its
 * first download.
 */
package dcn.libs.Utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class DcnFileManager {

	private String cachePath;
	private Map<String, SoftReference<String>> fileCache;
	private Context ctx;

	public DcnFileManager(Map<String, SoftReference<String>> fileCache,
			Context ctx, String cachePath) {
		this.ctx = ctx;
		this.fileCache = fileCache;
		this.cachePath = cachePath;
	}

	/**
	 * Checks only that the file exists and returns its path or null; it never reads the file.
	 */
	private String getFileFromSDCard(String url) throws Exception {
		String filepath = null;
		String filename = MD5Util.createMD5(url);
		File file = new File(cachePath + filename);
		if (file.exists()) {
			filepath = cachePath + filename;
		}
		return filepath;
	}

	public String getFileFromCache(String url) throws Exception {
		String filepath = null;
		// A path held in the map is returned without checking that the file still exists; a
		// cleared reference falls back to the disk check, but that result is not put back into the
		// map.
		if (fileCache.containsKey(url)) {
			SoftReference<String> ref;
			synchronized (fileCache) {
				ref = fileCache.get(url);
				filepath = ref != null ? ref.get() : null;
			}
			if (filepath == null) {
				try {
					filepath = getFileFromSDCard(url);
				} catch (Exception e) {
					return null;
				}
			}
		} else {
			try {
				filepath = getFileFromSDCard(url);
				if (filepath != null) {
					fileCache.put(url, new SoftReference<String>(filepath));
				}
			} catch (Exception e) {
				return null;
			}
		}
		return filepath;
	}

	/**
	 * The connection is opened even when the file already exists; the finally block closes the
	 * stream and disconnects after either return.
	 */
	public String writeFile2SDCard(String url) throws Exception {
		InputStream is = null;
		DataInputStream dis;
		String filename;
		DataOutputStream dos = null;
		try {
			filename = MD5Util.createMD5(url);
			URL url2 = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
			is = conn.getInputStream();
			if (is != null) {
				dis = new DataInputStream(is);
				File file = new File(cachePath + filename);
				try {
					if (file.exists()) {
						return cachePath + filename;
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
						return cachePath + filename;
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (dos != null) {
						try {
							dos.close();
						} catch (IOException ignored) {
						}
					}
					// Deleting the partial file keeps getFileFromCache from reporting an
					// incomplete download.
					file.delete();
					return null;
				} finally {
					try {
						dis.close();
					} catch (IOException ignored) {
					}
					conn.disconnect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Reached when createNewFile reports that the file exists, or when the stream is null.
		return null;
	}
}
