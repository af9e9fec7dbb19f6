/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: a plain local replacement
 * with only the members this project calls.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

/** The map engine; the stand-in needs no key check, network or native library. */
public class BMapManager {

	private static final String TAG = "BMapManager";

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		Log.i(TAG, "init (stand-in)");
		return true;
	}

	public boolean start() {
		Log.i(TAG, "start (stand-in)");
		return true;
	}

	public boolean stop() {
		Log.i(TAG, "stop (stand-in)");
		return true;
	}

	public void destroy() {
		Log.i(TAG, "destroy (stand-in)");
	}
}
