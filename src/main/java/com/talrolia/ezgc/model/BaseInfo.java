package com.talrolia.ezgc.model;

import com.talrolia.ezgc.utils.StringUtil;

/**
 * Base of the listed records (clients, contacts, groups, calls): id, name, a selection mark and
 * the form code of the task it belongs to.
 */
public class BaseInfo {
	protected long id;
	protected String name;
	private boolean selected;
	private String formCode;

	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public String getFormCode() {
		return formCode;
	}
	public void setFormCode(String formCode) {
		this.formCode = formCode;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setId(String id) {
		this.id = StringUtil.stringToLong(id);
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
