/*
 * Holds who wrote a check-in comment, its text and its time as strings. It is Serializable with
 * serialVersionUID 1, which has to change if the fields change in a way older stored forms cannot
 * match.
 */
package com.talrolia.ezgc.model;

import java.io.Serializable;

/**
 * A comment on a check-in.
 */
public class CheckInComment implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String content;
	private String time;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
