package com.talrolia.ezgc.listener;

/**
 * Told how the upload of one visit record goes: the size still to send, each part sent, a failure,
 * a stop, and the end.
 */
public interface UploadListener {
	void uploadNotifi(long id, String category, double residueSize);

	void uploaded(long id, String category);

	void uploadFail(long id, String category);

	void uploadstop(long id, String category);

	void uploadfinish(long id, String category, long shopId);
}
