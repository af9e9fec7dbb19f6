/*
 * Serves as the application object. It creates a pool of five threads and an ImageCache the first
 * time each is asked for, then returns the same instance. It also passes the system's low-memory
 * callback on to every listener still alive. Listeners are held through weak references, so
 * registering does not keep them alive.
 */
package com.talrolia.ezgc;

import android.app.Application;

import com.talrolia.ezgc.image.ImageCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用程序类：提供后台线程池、图片缓存，并在内存不足时通知已注册的监听者
 */
public class BaseApplication extends Application {

	/**
	 * 内存不足时被通知的对象
	 */
	public interface OnLowMemoryListener {
		void onLowMemoryReceived();
	}

	private static final int CORE_POOL_SIZE = 5;

	private ExecutorService mExecutor;
	private ImageCache mImageCache;
	private final List<WeakReference<OnLowMemoryListener>> mLowMemoryListeners = new ArrayList<WeakReference<OnLowMemoryListener>>();

	public ExecutorService getExecutor() {
		// Created on the first call, then kept; later calls return the same pool.
		if (mExecutor == null) {
			mExecutor = Executors.newFixedThreadPool(CORE_POOL_SIZE);
		}
		return mExecutor;
	}

	public ImageCache getImageCache() {
		if (mImageCache == null) {
			mImageCache = new ImageCache(this);
		}
		return mImageCache;
	}

	public void registerOnLowMemoryListener(OnLowMemoryListener listener) {
		if (listener != null) {
			mLowMemoryListeners.add(new WeakReference<OnLowMemoryListener>(listener));
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Walking backwards lets remove(i) drop collected listeners without shifting entries not
		// yet visited. A listener registered twice is called twice.
		for (int i = mLowMemoryListeners.size() - 1; i >= 0; i--) {
			OnLowMemoryListener listener = mLowMemoryListeners.get(i).get();
			if (listener == null) {
				mLowMemoryListeners.remove(i);
			} else {
				listener.onLowMemoryReceived();
			}
		}
	}
}
