package com.talrolia.ezgc.listener;

/**
 * Told by a chat row that its text is to be offered for copying, or its picture shown; type tells text from picture.
 */
public interface ShowCopyListener {
	void showCopyDialog(String content, int type);

	void showGalleryActivity(String url);
}
