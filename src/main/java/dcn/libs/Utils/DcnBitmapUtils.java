package dcn.libs.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class DcnBitmapUtils {

	/**
	 * Decodes the file scaled down to fit maxWidth x maxHeight; null when it cannot be read.
	 * maxSize is the target size in KB, applied only when compress is true.
	 */
	public static Bitmap getCompressImage(String path, int maxWidth, int maxHeight, int maxSize, boolean compress) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / sample > maxWidth || opts.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap != null && compress) {
			bitmap = compressBitmapSize(bitmap, maxSize);
		}
		return bitmap;
	}

	public static Bitmap getCompressImage(String path, int maxWidth, int maxHeight, int maxSize) {
		return getCompressImage(path, maxWidth, maxHeight, maxSize, false);
	}

	/**
	 * Re-encodes as JPEG at falling quality until it is at most 100 KB.
	 */
	public static Bitmap compressBitmapSize(Bitmap bitmap) {
		return compressBitmapSize(bitmap, 100);
	}

	private static Bitmap compressBitmapSize(Bitmap bitmap, int maxKB) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		if (baos.size() / 1024 <= maxKB) {
			return bitmap;
		}
		while (baos.size() / 1024 > maxKB && quality > 10) {
			quality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] bytes = baos.toByteArray();
		Bitmap result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return result != null ? result : bitmap;
	}

	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
