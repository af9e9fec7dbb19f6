package com.talrolia.ezgc.model;

import java.util.List;

/**
 * One section of the points ranking: a title and its key/value items.
 */
public class IntegralQueryInfo {
	private String title;
	private List<IntegralQueryItemInfo> list;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<IntegralQueryItemInfo> getList() {
		return list;
	}
	public void setList(List<IntegralQueryItemInfo> list) {
		this.list = list;
	}
}
