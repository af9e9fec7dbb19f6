/*
 * Copies a local picture path, built from message text, to the system clipboard. getInstance keeps
 * one shared instance, and the context passed on its first call is kept for later calls.
 */
package com.talrolia.ezgc.utils;

import android.content.Context;
import android.text.ClipboardManager;

public class CopyUtil {

	private Context context;

	private ClipboardManager cmb;

	/** 单例模式 */
	private static CopyUtil cu;

	public CopyUtil() {

	}

	public CopyUtil(Context context) {
		this.context = context;
	}

	public static CopyUtil getInstance(Context context) {
		if (cu == null) {
			cu = new CopyUtil(context);
		}
		return cu;
	}

	public void copyImageUrl(String content) {
		cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The name is the text after the first "file=", so "x file=abc " gives "abc" and then
		// "<user dir>/msg_pictures/abc.jpg". Without "file=", indexOf gives -1, so start is 4 and
		// the first four characters are dropped.
		int start = content.indexOf("file=") + "file=".length();
		String file = content.substring(start).trim();
		String path = DBUtils.getUserDir() + "/" + "msg_pictures" + "/" + file + ".jpg";
		cmb.setText(path);
	}
}
