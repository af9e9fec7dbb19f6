/*
 * Hides the soft keyboard through the window of the activity's focused view. Any other context, or
 * no focused view, leaves the keyboard as it is.
 */
package com.talrolia.ezgc.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Input method helpers.
 */
public class ImeUtil {

	/**
	 * Hides the soft keyboard of the activity's focused view.
	 */
	public static void canselIme(Context context) {
		if (!(context instanceof Activity)) {
			return;
		}
		View view = ((Activity) context).getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null && imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
