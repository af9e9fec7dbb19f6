package com.talrolia.ezgc.utils;

import android.content.Context;

/**
 * Converts sizes for the screen's density.
 */
public class DisplayUtil {

	public static int dip2px(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
