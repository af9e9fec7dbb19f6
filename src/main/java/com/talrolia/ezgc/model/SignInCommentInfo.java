/*
 * Holds one comment on a check-in record: the record's id, the commenter's user id and name, the
 * text and its time.
 */
package com.talrolia.ezgc.model;

/**
 * A comment on a visit (check-in) record.
 */
public class SignInCommentInfo {
	/**
	 * checkId names the check-in record the comment belongs to; nothing here checks that such a
	 * record exists.
	 */
	private long checkId;
	private long comUserId;
	private String comName;
	private String content;
	private String time;

	public long getCheckId() {
		return checkId;
	}
	public void setCheckId(long checkId) {
		this.checkId = checkId;
	}
	public long getComUserId() {
		return comUserId;
	}
	public void setComUserId(long comUserId) {
		this.comUserId = comUserId;
	}
	public String getComName() {
		return comName;
	}
	public void setComName(String comName) {
		this.comName = comName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
