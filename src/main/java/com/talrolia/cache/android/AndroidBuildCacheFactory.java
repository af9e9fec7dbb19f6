/*
 * Lazily builds one shared, string-keyed file cache for the app. A static initializer picks the
 * cache root once per class load and creates it if it is missing. The root is on external storage
 * when that is mounted, and an absolute path otherwise. getFileCacheInstance then creates a
 * filecache subdirectory under the root. It wires an HttpClientLoadResource into a
 * UriSuffixCacheKeyFactory and hands both, with the size constant, to StringKeyMixCacheControl.
 */
package com.talrolia.cache.android;

import android.os.Environment;

import com.talrolia.cache.CacheControl;
import com.talrolia.cache.CacheInstanceException;
import com.talrolia.cache.CacheLogger;
import com.talrolia.cache.StringKeyMixCacheControl;
import com.talrolia.cache.download.HttpClientLoadResource;
import com.talrolia.cache.download.LoadResource;
import com.talrolia.cache.factory.CacheKeyFactory;
import com.talrolia.cache.factory.CacheLoggerFactory;
import com.talrolia.cache.factory.UriSuffixCacheKeyFactory;

import java.io.File;

public class AndroidBuildCacheFactory {
	private static final CacheLogger Logger = CacheLoggerFactory
			.getLogger(AndroidBuildCacheFactory.class);

	private static CacheControl<String> mFileCache = null;

	private static File APPSD_CACHEROOT_PATH = null;

	private static final int FILE_CACHE_SIZE = 30;

	static {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			APPSD_CACHEROOT_PATH = new File(
					Environment.getExternalStorageDirectory(), "/ezguan/cache/");
		} else {
			APPSD_CACHEROOT_PATH = new File("/ezguan/cache/");
		}
		if (!APPSD_CACHEROOT_PATH.exists()) {
			if(!APPSD_CACHEROOT_PATH.mkdirs())
				Logger.info("Create /ezguan/cache/ directory is error!");
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance. If construction throws,
	 * the error is logged and null is returned, and the next call tries again because mFileCache
	 * is still null.
	 */
	public static synchronized CacheControl<String> getFileCacheInstance() {
		if (mFileCache == null) {
			File rootCache = new File(APPSD_CACHEROOT_PATH, "/filecache/");
			if (!rootCache.exists()) {
				if(!rootCache.mkdirs())
					Logger.info("Create /filecache directory is error!");
			}
			LoadResource loadResource = new HttpClientLoadResource();
			CacheKeyFactory<String> cacheKeyFactory = new UriSuffixCacheKeyFactory(
					loadResource);
			try {
				mFileCache = new StringKeyMixCacheControl(cacheKeyFactory,
						FILE_CACHE_SIZE, rootCache);
			} catch (CacheInstanceException ce) {
				Logger.error(ce.getMessage());
			}
		}
		return mFileCache;
	}
}
