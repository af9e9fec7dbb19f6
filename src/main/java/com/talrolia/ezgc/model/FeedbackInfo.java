/*
 * Holds one feedback entry: the ids of the entry, message and company, a department name, a
 * comment type, the content, the creation time, and a Vector of FeedbackFileInfo attachments.
 */
package com.talrolia.ezgc.model;

import java.util.Vector;

/**
 * A feedback on a notice, with its attached files.
 */
public class FeedbackInfo {
	private int id;
	private int messageId;
	private int companyId;
	private String deptName;
	private String commentType;
	private String content;
	private String createTime;
	/**
	 * The Vector is stored by reference and is null until set. Its single methods are
	 * synchronized, but getmList hands out the same instance, so iterating over it still needs
	 * outside locking.
	 */
	private Vector<FeedbackFileInfo> mList;

	public void setId(int id) {
		this.id = id;
	}
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	public String getCommentType() {
		return commentType;
	}
	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	/**
	 * The accessors are named getmList/setmList after the field.
	 */
	public Vector<FeedbackFileInfo> getmList() {
		return mList;
	}
	public void setmList(Vector<FeedbackFileInfo> mList) {
		this.mList = mList;
	}
}
