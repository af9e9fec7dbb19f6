package com.talrolia.ezgc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;

import com.talrolia.ezgc.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pictures: the addresses of the photos on the file server, loading them from there or from the
 * phone (shrunk to a size that is shown), and turning them into bytes to store or upload.
 */
public class ImageUtil {

	/** Width that the small pictures (thumbnails, previews) are shrunk to at most. */
	private static final int SMALL_WIDTH = 480;
	/** Width that the pictures to upload are shrunk to at most. */
	private static final int UPLOAD_WIDTH = 800;
	private static final String DOWNLOAD_URL = "http://files.example/download.do?";

	/**
	 * The address of a photo: a stored value that is no address (the file server's reply to its
	 * upload, "...file=NAME") is fetched through the file server's download.
	 */
	public static String getPhotoURL(String photo) {
		if (StringUtil.isEmpty(photo)) {
			return photo;
		}
		return Constants.server(photo.contains("://") ? photo : DOWNLOAD_URL + photo);
	}

	/**
	 * The address of a photo to show small. The server keeps one size, so it is the photo's own
	 * address; loadSmallBitmap shrinks it.
	 */
	public static String getShrinkPhotoURL(String photo) {
		return getPhotoURL(photo);
	}

	/** The picture as PNG, to store. */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/** The picture as JPEG, to upload. */
	public static byte[] bitmap2Bytes2(Bitmap bitmap) {
		return com.talrolia.camera.util.ImageUtil.bitmap2Bytes2(bitmap);
	}

	public static Bitmap bytes2Bitmap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** The picture decoded, shrunk to at most SMALL_WIDTH wide. */
	public static Bitmap bytes2Bitmap2(byte[] data) {
		return decodeSampled(data, SMALL_WIDTH);
	}

	/** The picture decoded and scaled to width x height. */
	public static Bitmap bytes2Bitmap2(byte[] data, int width, int height) {
		Bitmap bitmap = bytes2Bitmap(data);
		if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** The picture scaled down (keeping its shape) to at most width wide. */
	public static Bitmap bitmapCompress(Bitmap bitmap, int width) {
		if (bitmap == null || bitmap.getWidth() <= width) {
			return bitmap;
		}
		return zoomImage(bitmap, width, (double) bitmap.getHeight() * width / bitmap.getWidth());
	}

	public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postScale((float) (newWidth / bitmap.getWidth()), (float) (newHeight / bitmap.getHeight()));
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** The picture in shades of grey (for a colleague who is offline). */
	public static Bitmap grayBitmap(Bitmap bitmap) {
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
		return gray;
	}

	/** The sample size that brings the picture's width down to about reqWidth. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
		int inSampleSize = 1;
		if (options.outWidth > reqWidth) {
			inSampleSize = Math.round((float) options.outWidth / (float) reqWidth);
		}
		return inSampleSize;
	}

	public static boolean isJPEG(String path) {
		return path != null && (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg"));
	}

	public static boolean isPNG(String path) {
		return path != null && path.toLowerCase().endsWith(".png");
	}

	public static boolean isBMP(String path) {
		return path != null && path.toLowerCase().endsWith(".bmp");
	}

	/** The picture at the address; null when it can't be fetched. */
	public static Bitmap getBitmapFromUrl(String url) {
		return bytes2Bitmap(download(url));
	}

	/** The picture at the address; null when it can't be fetched. */
	public static Bitmap getBitmap(String url) {
		return getBitmapFromUrl(url);
	}

	/** The picture at the address, shrunk to at most SMALL_WIDTH wide; null when it can't be had. */
	public static Bitmap loadSmallBitmap(String url) {
		return decodeSampled(download(url), SMALL_WIDTH);
	}

	/** The picture file on the phone, shrunk to at most SMALL_WIDTH wide; null when unreadable. */
	public static Bitmap loadPictureFromSDPath(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, SMALL_WIDTH);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The picture at the phone's uri (content: or file:) as a JPEG to upload, shrunk to at most
	 * UPLOAD_WIDTH wide; null when it can't be read.
	 */
	public static byte[] getJPEGImgBytesByUri(Context context, String uri) {
		byte[] data = null;
		try {
			InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
			if (in != null) {
				data = readAll(in);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jpeg(decodeSampled(data, UPLOAD_WIDTH));
	}

	/**
	 * As getJPEGImgBytesByUri, for a picture that may also be on the web (an http address).
	 */
	public static byte[] getWebJPEGImgBytesByUri(Context context, String uri) {
		if (uri != null && uri.startsWith("http")) {
			return jpeg(decodeSampled(download(uri), UPLOAD_WIDTH));
		}
		return getJPEGImgBytesByUri(context, uri);
	}

	/**
	 * The size of the file at the address as the server gives it (-1 when it gives none), 0 when
	 * it can't be reached.
	 */
	public static long getUrlContentLength(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Constants.server(url)).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return 0;
			}
			return conn.getContentLength();
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] jpeg(Bitmap bitmap) {
		return bitmap == null ? null : bitmap2Bytes2(bitmap);
	}

	private static Bitmap decodeSampled(byte[] data, int width) {
		if (data == null || data.length == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options, width);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] download(String url) {
		if (StringUtil.isEmpty(url)) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Constants.server(url)).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readAll(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
