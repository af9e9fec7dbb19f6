/*
 * Holds one notice row: a numeric id, a title, a url string and a long flag, each stored as set.
 */
package com.talrolia.ezgc.model;

/**
 * A notice of the OA notice list.
 */
public class Notice {
	private long id;
	private String title;
	private String url;
	/**
	 * The flag is a long that defaults to 0 until it is set.
	 */
	private long flag;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public long getFlag() {
		return flag;
	}
	public void setFlag(long flag) {
		this.flag = flag;
	}
}
