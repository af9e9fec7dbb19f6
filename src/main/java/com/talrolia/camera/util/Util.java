package com.talrolia.camera.util;

import android.hardware.Camera;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.util.List;

/**
 * Camera helpers: quiet closing, free space of the picture folder and the best size for the
 * screen.
 */
public class Util {

	/** No external storage. */
	private static final long UNAVAILABLE = -1L;
	/** External storage is being checked. */
	private static final long PREPARING = -2L;
	/** The folder cannot be read. */
	private static final long UNKNOWN_SIZE = -3L;

	public static void closeSilently(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Throwable t) {
			// do nothing
		}
	}

	/**
	 * Free bytes in the folder dir, or UNAVAILABLE / PREPARING when dir lies on external storage
	 * that is missing or being checked, or UNKNOWN_SIZE when it cannot be read.
	 */
	public static long getAvailableSpace(String dir) {
		if (dir.startsWith(Environment.getExternalStorageDirectory().getPath())) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_CHECKING.equals(state)) {
				return PREPARING;
			}
			if (!Environment.MEDIA_MOUNTED.equals(state)) {
				return UNAVAILABLE;
			}
		}
		try {
			File file = new File(dir);
			file.mkdirs();
			if (!file.isDirectory() || !file.canWrite()) {
				return UNAVAILABLE;
			}
			return file.getUsableSpace();
		} catch (Exception e) {
			return UNKNOWN_SIZE;
		}
	}

	/**
	 * The size whose aspect ratio is nearest to w:h (either way round, as camera sizes are
	 * landscape), of those the one whose short side is nearest to the short side of w x h.
	 */
	public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		double targetRatio = (double) Math.max(w, h) / Math.max(Math.min(w, h), 1);
		int targetShort = Math.min(w, h);
		Camera.Size optimal = null;
		double bestRatioDiff = Double.MAX_VALUE;
		int bestShortDiff = Integer.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double ratio = (double) Math.max(size.width, size.height) / Math.max(Math.min(size.width, size.height), 1);
			double ratioDiff = Math.round(Math.abs(ratio - targetRatio) * 20) / 20.0;
			int shortDiff = Math.abs(Math.min(size.width, size.height) - targetShort);
			if (ratioDiff < bestRatioDiff || (ratioDiff == bestRatioDiff && shortDiff < bestShortDiff)) {
				optimal = size;
				bestRatioDiff = ratioDiff;
				bestShortDiff = shortDiff;
			}
		}
		return optimal;
	}
}
