package com.talrolia.camera.model;

import android.net.Uri;

/**
 * One photo slot of the camera screen; a null Uri is an empty slot.
 */
public class ImageBean {

	private Uri uri;

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
}
