package com.talrolia.ezgc.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 图片下载管理类
 *
 */
public class BitmapManager {
	
	private HashMap<String, SoftReference<Bitmap>> bitMap = null;
	private Bitmap defaultBmp;
	
	public BitmapManager() {
		bitMap = new HashMap<String , SoftReference<Bitmap>>();
	}
	
	public BitmapManager(Bitmap def) {
		this();
		defaultBmp = def;
	}
	
	/**
	 * 默认图片
	 * @param bmp
	 */
	public void setDefaultBmp(Bitmap bmp) {
		defaultBmp = bmp;
	}
	
	/**
	 * 加载图片
	 * @param url
	 * @param imageView
	 */
	public void loadBitmap(String url, ImageView imageView) {
		loadBitmap(url, imageView, defaultBmp, null, 0, 0);
	}
	
	/**
	 * 加载图片
	 * @param url
	 * @param imageView
	 * @param defaultBmp 默认的图片
	 */
	public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp) {
		loadBitmap(url, imageView, defaultBmp, null, 0, 0);
	}
	
	/**
	 * 加载图片
	 * @param url
	 * @param imageView
	 * @param defaultBmp 默认的图片
	 * @param failBmp 错误的图片
	 */
	public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp, Bitmap failBmp) {
		loadBitmap(url, imageView, defaultBmp, failBmp, 0, 0);
	}
	
	/**
	 * 加载图片
	 * @param url
	 * @param imageView
	 * @param defaultBmp 默认的图片
	 * @param failBmp 错误的图片
	 * @param width 缩放图片的宽
	 * @param height 缩放图片的高
	 */
	public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp, Bitmap failBmp, int width, int height)
	{
		// Each call starts a separate task; onPreExecute shows the default image on the UI thread
		// before the download begins.
		AsyncDisplayBitmap adb = new AsyncDisplayBitmap(url, imageView, defaultBmp, failBmp, width, height);
	    adb.execute();
	}
	
	/**
	 * 异步多线程下载图片
	 *
	 */
	public class AsyncDisplayBitmap extends AsyncTask<Void, Void, Bitmap> {

		private String url;
		private ImageView imageView;
		private Bitmap defaulBitmap;
		private Bitmap failBitmap;
		private int width;
		private int height;

		public AsyncDisplayBitmap(String url, ImageView imageView,
				Bitmap defaultBmp, Bitmap failBmp, int width, int height) {
			this.url = url;
			this.imageView = imageView;
			this.defaulBitmap = defaultBmp;
			this.failBitmap = failBmp;
			this.width = width;
			this.height = height;
		}

		@Override
		protected void onPreExecute() {
			if (defaulBitmap != null) {
				imageView.setImageBitmap(defaulBitmap);
			}
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return downloadBitmap(url, failBitmap, width, height);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// downloadBitmap returns failBmp instead of null, so with no failure bitmap the view
			// keeps the default image.
			if (result != null) {
				imageView.setImageBitmap(result);
			}
		}

	}

	/**
	 * 下载图片
	 * @param url
	 * @param failBmp 错误的图片
	 * @param width 缩放图片的宽
	 * @param height 缩放图片的高
	 * @return
	 */
	private Bitmap downloadBitmap(String url, Bitmap failBmp, int width, int height) {
		// An empty URL returns the failure bitmap without any lookup.
		if (!StringUtil.isEmpty(url)) {
			Bitmap bitmap;
			synchronized (bitMap) {
				bitmap = null == bitMap.get(url) ? null : bitMap.get(url).get();
			}
			if (bitmap == null) {
				bitmap = ImageUtil.loadSmallBitmap(url);
			}
			if (bitmap != null) {
				// The unscaled bitmap is cached under the URL; scaling happens only when both
				// sizes are positive and the scaled copy is returned without being cached.
				synchronized (bitMap) {
					bitMap.put(url, new SoftReference<Bitmap>(bitmap));
				}
				if (width > 0 && height > 0) {
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				}
				return bitmap;
			} else {
				return failBmp;
			}
		}

		return failBmp;
	}

	/**
	 * 释放内存
	 */
	public void clear() {
		// Bitmaps still alive are recycled, so no ImageView may draw them after this call.
		synchronized (bitMap) {
			Iterator<Map.Entry<String, SoftReference<Bitmap>>> it = bitMap.entrySet().iterator();
			while (it.hasNext()) {
				SoftReference<Bitmap> tmSfBitmap = it.next().getValue();
				Bitmap tmBitmap = tmSfBitmap.get();
				if (tmBitmap != null && !tmBitmap.isRecycled()) {
					tmBitmap.recycle();
				}
				it.remove();
			}
		}
	}
}
