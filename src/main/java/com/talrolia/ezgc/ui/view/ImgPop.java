/*
 * Click listener that passes its stored image URL to the ShowCopyListener's showGalleryActivity;
 * with a null listener clicks do nothing.
 */
package com.talrolia.ezgc.ui.view;

import android.view.View;

import com.talrolia.ezgc.listener.ShowCopyListener;

class ImgPop implements View.OnClickListener {

	private ShowCopyListener listener;
	private String copyImageUrl;

	public ImgPop(ShowCopyListener listener, String copyImageUrl) {
		this.listener = listener;
		this.copyImageUrl = copyImageUrl;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.showGalleryActivity(copyImageUrl);
		}

	}

}
