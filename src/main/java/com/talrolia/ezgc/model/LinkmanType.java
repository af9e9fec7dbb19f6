package com.talrolia.ezgc.model;

/**
 * A contact group (type) of the client book.
 */
public class LinkmanType {
	private String groupId;
	private String groupName;

	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
