/*
 * Pairs a RelativeLayout with a Bitmap so both can be passed as one object; the constructor sets
 * the two package-private fields.
 */
package com.talrolia.ezgc.ui.view;

import android.graphics.Bitmap;
import android.widget.RelativeLayout;

class UpdateObjs {
	RelativeLayout img;

	Bitmap bitmap;
	public UpdateObjs(RelativeLayout img, Bitmap bitmap) {
		this.img = img;
		this.bitmap = bitmap;
	}

}
