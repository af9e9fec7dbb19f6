package com.talrolia.camera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding, shrinking, rotating and encoding of the camera's pictures.
 */
public class ImageUtil {

	/**
	 * The JPEG itself when it fits in maxBytes, else the picture re-encoded at falling quality
	 * (and then halved in size) until it fits.
	 */
	public static byte[] getData(byte[] jpeg, int maxBytes) {
		if (jpeg == null || jpeg.length <= maxBytes) {
			return jpeg;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		if (bitmap == null) {
			return jpeg;
		}
		byte[] out = jpeg;
		int quality = 90;
		while (true) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			out = baos.toByteArray();
			if (out.length <= maxBytes || bitmap.getWidth() < 2 || bitmap.getHeight() < 2) {
				break;
			}
			if (quality > 30) {
				quality -= 20;
			} else {
				Bitmap half = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
				bitmap.recycle();
				bitmap = half;
			}
		}
		bitmap.recycle();
		return out;
	}

	/** Reads the stream to its end. */
	public static byte[] getBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Decodes the picture sampled down by a power of two to at most maxNumOfPixels pixels. */
	public static Bitmap makeBitmap(byte[] jpeg, int maxNumOfPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxNumOfPixels) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
	}

	/** A copy turned by degrees, mirrored first if asked; the original is left as it is. */
	public static Bitmap rotateAndMirror(Bitmap b, int degrees, boolean mirror) {
		if (b == null || (degrees == 0 && !mirror)) {
			return b;
		}
		Matrix m = new Matrix();
		if (mirror) {
			m.postScale(-1, 1);
		}
		m.postRotate(degrees);
		try {
			return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
		} catch (OutOfMemoryError e) {
			return b;
		}
	}

	/** The picture as a JPEG. */
	public static byte[] bitmap2Bytes2(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/** The picture at uri, at most maxNumOfPixels pixels; null when it cannot be read. */
	public static Bitmap getBitmap(Context context, Uri uri, int maxNumOfPixels) {
		byte[] data = read(context, uri);
		return data == null ? null : makeBitmap(data, maxNumOfPixels);
	}

	/** The picture at uri sampled down to no less than width x height. */
	public static Bitmap getSmallBitmap(Context context, Uri uri, int width, int height) {
		return decodeSampled(context, uri, width, height);
	}

	/** The picture at uri sampled down to about width x height (for a large view). */
	public static Bitmap getBigBitmap(Context context, Uri uri, int width, int height) {
		return decodeSampled(context, uri, width, height);
	}

	private static Bitmap decodeSampled(Context context, Uri uri, int width, int height) {
		byte[] data = read(context, uri);
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] read(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return getBytes(in);
		} catch (Exception e) {
			return null;
		} finally {
			Util.closeSilently(in);
		}
	}
}
