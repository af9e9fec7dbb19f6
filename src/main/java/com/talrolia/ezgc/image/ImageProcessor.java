/*
 * Takes a bitmap and returns a processed one; the image views hand it to ImageRequest.
 */
package com.talrolia.ezgc.image;

import android.graphics.Bitmap;

public interface ImageProcessor {
	public Bitmap processImage(Bitmap bitmap);
}
