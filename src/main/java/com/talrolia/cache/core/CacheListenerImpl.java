/*
 * Collects caches that report being full and trims them on one background thread. onCacheFill
 * stores the cache in a static map keyed by its configuration, so a later report for the same
 * configuration replaces the earlier one. It then starts a worker only if the atomic token was
 * false. The worker takes each pending cache by swapping null into its entry and calls adjust up
 * to ten times, 100 ms apart, until adjust returns true. It exits after roughly ten one-second
 * passes with nothing pending, then clears the token so the next report starts a new thread.
 */
package com.talrolia.cache.core;

import com.talrolia.cache.CacheLogger;
import com.talrolia.cache.core.config.CacheConfigure;
import com.talrolia.cache.factory.CacheLoggerFactory;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class CacheListenerImpl implements CacheListener {
	private static final HashMap<CacheConfigure, Cache<?>> mCacheMap = new HashMap<CacheConfigure, Cache<?>>(
			6);
	/**
	 * True while a worker thread is alive; it is reset in the worker's finally block even if the
	 * loop throws.
	 */
	private static AtomicBoolean mThreadToken = new AtomicBoolean(false);
	private static int THREND_NUM = 0;

	private static class CacheAdjustRunnale implements Runnable {
		private static final int MAX_AJUST_TIME = 10;

		@Override
		public void run() {
			try{
				try {
					for (int i = 0; i < MAX_AJUST_TIME; ++i) {
						CacheConfigure[] configs;
						synchronized (mCacheMap) {
							// Keys are copied under the lock so iteration cannot race with put
							// calls from onCacheFill on other threads.
							configs = mCacheMap.keySet().toArray(new CacheConfigure[0]);
						}
						for (CacheConfigure config : configs) {
							Cache<?> cache;
							// Takes the pending cache and marks the entry as handled in one step.
							synchronized (mCacheMap) {
								cache = mCacheMap.put(config, null);
							}
							if (cache != null) {
									clog.info("Start adjust:" + cache.getClass().getName());
									// a pending cache restarts the idle countdown
									i = 0;
									adjust(cache);
								}
						}
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}finally{
				mThreadToken.set(false);
			}
		}

		private void adjust(Cache<?> cache) {
			for (int i = 0; i < MAX_AJUST_TIME; ++i) {
				try {
					if (cache.adjust()) {
						clog.info(
								"Adjust exception break!"
										+ cache.getClass().getName());
						return;
					}
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static final CacheListenerImpl.CacheAdjustRunnale mCacheAdjust = new CacheAdjustRunnale();

	private static final CacheLogger clog = CacheLoggerFactory
			.getLogger(CacheListenerImpl.class);

	@Override
	public void onCacheFill(Cache<?> cache) {
		synchronized (mCacheMap) {
			mCacheMap.put(cache.getCacheConfigure(), cache);
		}
		// compareAndSet lets only one reporter start a thread; other reporters just leave their
		// cache in the map for the running worker.
		if (mThreadToken.compareAndSet(false, true)) {
			new Thread(mCacheAdjust, "CacheAdjust-" + THREND_NUM++).start();
		}
	}
}
