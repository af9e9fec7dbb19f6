/*
 * Contract for removable shop-info form entries: restore, validate, attach, detach, number them
 * and hide the keyboard.
 */
package com.talrolia.fmcg.ui.view;

import android.view.View;

public interface ShopInfoViewInterface {
	void initView(String... objs);
	String[] verifyData();
	void setOnClickListener(View.OnClickListener listener);
	void clearView();
	void addView();
	void setViewTitle(int index);
	boolean isRemoved();
	void hideSoftInput();
}
