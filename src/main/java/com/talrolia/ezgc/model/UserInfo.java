package com.talrolia.ezgc.model;

/**
 * A contact of a client, as the sale screens choose it.
 */
public class UserInfo extends BaseInfo {
	private int count;

	public void setCount(int count) {
		this.count = count;
	}
}
