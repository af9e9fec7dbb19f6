/*
 * Returns a new AndroidLogger for the given class on each call; nothing is cached.
 */
package com.talrolia.cache.factory;

import com.talrolia.cache.CacheLogger;
import com.talrolia.cache.android.AndroidLogger;

public class CacheLoggerFactory {

	public static CacheLogger getLogger(Class<?> cls){
		return new AndroidLogger(cls);
	}
}
