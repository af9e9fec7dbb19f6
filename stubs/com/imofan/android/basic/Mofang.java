/*
 * Stand-in for the Mofang analytics SDK (com.imofan.android.basic), not the real SDK: it sends
 * nothing and only logs the page and event names. Only the members this project calls.
 */
package com.imofan.android.basic;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Mofang {

	private static final String TAG = "Mofang";

	public static void onResume(Activity activity, String page) {
		Log.d(TAG, "page " + page);
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "leave " + activity.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String event) {
		Log.d(TAG, "event " + event);
	}
}
