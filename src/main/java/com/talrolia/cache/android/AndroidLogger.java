/*
 * Adapts CacheLogger to android.util.Log, tagging every message with the simple name of the class
 * passed to the constructor. isDebug always returns true, so callers that guard debug output
 * always emit it.
 */
package com.talrolia.cache.android;

import android.util.Log;

import com.talrolia.cache.CacheLogger;

public class AndroidLogger implements CacheLogger {
	private String logTag = null;

	
	public AndroidLogger(Class<?> T) {
		logTag=T.getSimpleName();
	}
	
	@Override
	public void debug(String msg) {
		Log.d(logTag, msg);
	}

	@Override
	public boolean isDebug() {
		return true;
	}

	@Override
	public void info(String msg) {
		Log.i(logTag, msg);
	}

	@Override
	public void error(String msg) {
		Log.e(logTag, msg);
	}

	@Override
	public void error(String msg, Throwable e) {
		Log.e(logTag, msg,e);
	}

	@Override
	public void warn(String msg) {
		Log.w(logTag, msg);
	}

}
