package com.talrolia.ezgc.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Scales a loaded picture to width x height: CENTER_CROP fills the box and cuts the overflow,
 * FIT_XY stretches to it, and the other types fit it inside the box keeping its shape.
 */
public class ScaleImageProcessor implements ImageProcessor {

	private final int mWidth;
	private final int mHeight;
	private final ImageView.ScaleType mScaleType;

	public ScaleImageProcessor(int width, int height, ImageView.ScaleType scaleType) {
		mWidth = width;
		mHeight = height;
		mScaleType = scaleType;
	}

	@Override
	public Bitmap processImage(Bitmap bitmap) {
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return bitmap;
		}
		float scaleX = (float) mWidth / bitmap.getWidth();
		float scaleY = (float) mHeight / bitmap.getHeight();
		if (mScaleType == ImageView.ScaleType.FIT_XY) {
			return Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
		}
		if (mScaleType == ImageView.ScaleType.CENTER_CROP) {
			float scale = Math.max(scaleX, scaleY);
			int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			int cropWidth = Math.min(mWidth, width);
			int cropHeight = Math.min(mHeight, height);
			return Bitmap.createBitmap(scaled, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
		}
		float scale = Math.min(scaleX, scaleY);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}
