/*
 * Holds one attached file's name, path, size and type, all as strings stored exactly as set.
 */
package com.talrolia.ezgc.model;

/**
 * A file attached to a notice feedback.
 */
public class FeedbackFileInfo {
	private String attName;
	private String attPath;
	/**
	 * The size is text, so no unit or numeric check is applied here; callers that compare sizes
	 * must parse it themselves.
	 */
	private String attSize;
	private String attType;

	public String getAttName() {
		return attName;
	}
	public void setAttName(String attName) {
		this.attName = attName;
	}
	public String getAttPath() {
		return attPath;
	}
	public void setAttPath(String attPath) {
		this.attPath = attPath;
	}
	public String getAttSize() {
		return attSize;
	}
	public void setAttSize(String attSize) {
		this.attSize = attSize;
	}
	public String getAttType() {
		return attType;
	}
	public void setAttType(String attType) {
		this.attType = attType;
	}
}
