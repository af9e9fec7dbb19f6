/*
 * Decodes bitmaps from raw resources or byte arrays. The sampled decoders make two passes: the
 * first reads only the bounds, and the second decodes at the power-of-two sample size that
 * calculateInSampleSize picks from them, so the full-size picture is not held in memory.
 */
package com.dorraria.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap loading for the conference screens, sampled down to the size they are shown at.
 */
public class Util
{
	public static Bitmap readBitMap(Context context, int resId)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 takes two bytes a pixel instead of four and has no alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try
		{
			return BitmapFactory.decodeStream(is, null, opt);
		}
		finally
		{
			try
			{
				// Closed in finally, so the resource stream is released whether or not decoding
				// throws.
				is.close();
			}
			catch (IOException e)
			{
				// nothing further to release
			}
		}
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth,
			int reqHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	public static Bitmap decodeSampledBitmapFromData(byte[] data, int length, int reqWidth,
			int reqHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, length, options);
	}

	/**
	 * The largest power of two that keeps both sides at or above the requested size.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight)
	{
		int inSampleSize = 1;
		// Example: a 1600x1200 image asked for at 400x300 goes to 2, then 4, and stops because
		// 1600/8=200 is below 400. A zero or negative request leaves 1, the full size.
		while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight)
		{
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
