package com.talrolia.ezgc.listener;

/**
 * Told when the group list has changed and is to be shown again.
 */
public interface UpdateGroupDataListener {
	void updateGroupData();
}
