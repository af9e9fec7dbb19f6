package com.talrolia.fmcg.ui;

/**
 * Lets UploadListActivity tell its rows to unregister their receivers.
 */
public interface UnRegisterListener {
	public void unRegisterReceiver();
}
