/*
 * Thin wrapper over android.util.Log where each method logs only if LOGLEVEL exceeds its
 * threshold. The switch is set true on every call and 7 exceeds every threshold from 1 to 5, so
 * each method always forwards its message; with LOGLEVEL 3 only v and d would log.
 */
package com.talrolia.ezgc.utils;

import android.util.Log;

import com.talrolia.ezgc.Constants;

public class Logger {
	private static int LOGLEVEL = 7;

	private static int VERBOSE = 1;

	private static int DEBUG = 2;

	private static int INFO = 3;

	private static int WARN = 4;

	private static int ERROR = 5;

	private static boolean kaiguan;

	public static void v(String tag, String msg) {
		new Constants();
		kaiguan = true;
		if (kaiguan && LOGLEVEL > VERBOSE) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		new Constants();
		kaiguan = true;
		if (kaiguan && LOGLEVEL > DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		new Constants();
		kaiguan = true;
		if (kaiguan && LOGLEVEL > INFO) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		new Constants();
		kaiguan = true;
		if (kaiguan && LOGLEVEL > WARN) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		new Constants();
		kaiguan = true;
		if (kaiguan && LOGLEVEL > ERROR) {
			Log.e(tag, msg);
		}
	}
}
