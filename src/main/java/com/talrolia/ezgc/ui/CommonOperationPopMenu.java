package com.talrolia.ezgc.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Pop-up row of operation icons (chat, SMS, call, e-mail, details ...) shown by a long press
 * on a contact, group or client; the view comes from OperationPopMenuUtil. A touch outside it
 * or the back key closes it.
 */
public class CommonOperationPopMenu extends PopupWindow {

	public CommonOperationPopMenu(View contentView, int width, int height) {
		super(contentView, width, height);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setAnimationStyle(android.R.style.Animation_Dialog);
	}
}
