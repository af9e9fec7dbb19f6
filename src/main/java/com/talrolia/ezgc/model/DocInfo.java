/*
 * Holds one document row: numeric ids (docId, pId, pkgSid), text for title, author, description,
 * status, time and type, and an int urgency. Every accessor reads or writes its field directly.
 */
package com.talrolia.ezgc.model;

/**
 * A document of the OA document list.
 */
public class DocInfo {
	private int docId;
	private int pId;
	private int pkgSid;
	private String title;
	private String author;
	private String desc;
	private String status;
	/**
	 * The time is kept exactly as given, without any parsing.
	 */
	private String time;
	private String type;
	private String typed;
	/**
	 * urgentType is an int that defaults to 0 when never set, while status stays a String.
	 */
	private int urgentType;

	public int getDocId() {
		return docId;
	}
	public void setDocId(int docId) {
		this.docId = docId;
	}
	/**
	 * The accessors are named getpId/setpId after the field, so reflective lookups must use that
	 * exact spelling.
	 */
	public int getpId() {
		return pId;
	}
	public void setpId(int pId) {
		this.pId = pId;
	}
	public int getPkgSid() {
		return pkgSid;
	}
	public void setPkgSid(int pkgSid) {
		this.pkgSid = pkgSid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTyped() {
		return typed;
	}
	public void setTyped(String typed) {
		this.typed = typed;
	}
	public int getUrgentType() {
		return urgentType;
	}
	public void setUrgentType(int urgentType) {
		this.urgentType = urgentType;
	}
}
