/*
 * Maps URLs to soft references of bitmaps, so the garbage collector may reclaim images under
 * memory pressure. The cache empties itself when the application reports low memory. The
 * constructor registers with BaseApplication, and from returns the instance the application holds.
 */
package com.talrolia.ezgc.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.talrolia.ezgc.BaseApplication;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageCache implements BaseApplication.OnLowMemoryListener {

	private final HashMap<String, SoftReference<Bitmap>> mSoftCache;

	public ImageCache(Context context) {
		mSoftCache = new HashMap<String, SoftReference<Bitmap>>();

		((BaseApplication) context.getApplicationContext())
				.registerOnLowMemoryListener(this);
	}

	public static ImageCache from(Context context) {
		return ((BaseApplication) context.getApplicationContext())
				.getImageCache();
	}

	public boolean containsKey(String url) {
		return mSoftCache == null ? false : mSoftCache.containsKey(url);
	}

	/**
	 * An entry whose bitmap was reclaimed is removed and null is returned, the same as for an
	 * unknown URL.
	 */
	public Bitmap get(String url) {
		SoftReference<Bitmap> softReference = mSoftCache.get(url);
		Bitmap image;
		if (softReference == null) {
			image = null;
		} else {
			image = softReference.get();
			if (image == null) {
				mSoftCache.remove(url);
			}
		}
		return image;
	}
	
	/**
	 * 根据url清理单个图像缓存
	 * @param url
	 */
	public void clear(String url){
		// An entry whose bitmap was already reclaimed is left in the map; a later get removes it.
		SoftReference<Bitmap> softReference = mSoftCache.get(url);
		if (softReference != null) {
			Bitmap image;
			image = softReference.get();
			if (image != null) {
				mSoftCache.remove(url);
			}
		}
	}

	public void put(String url, Bitmap bitmap) {
		mSoftCache.put(url, new SoftReference<Bitmap>(bitmap));
	}

	public void flush() {
		mSoftCache.clear();
	}

	@Override
	public void onLowMemoryReceived() {
		flush();
	}
}
