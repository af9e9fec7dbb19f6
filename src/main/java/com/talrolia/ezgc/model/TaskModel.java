package com.talrolia.ezgc.model;

import com.talrolia.ezgc.utils.StringUtil;

/**
 * A kind of pending task with its count.
 */
public class TaskModel {
	private long prodBussId;
	private String prodBussName;
	private String formCode;
	private int count;
	private int totalCount;
	private int drawbleId;

	public long getProdBussId() {
		return prodBussId;
	}
	public void setProdBussId(long prodBussId) {
		this.prodBussId = prodBussId;
	}
	public String getProdBussName() {
		return prodBussName;
	}
	public void setProdBussName(String prodBussName) {
		this.prodBussName = prodBussName;
	}
	public void setFormCode(String formCode) {
		this.formCode = formCode;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public int getDrawbleId() {
		return drawbleId;
	}
	public void setDrawbleId(int drawbleId) {
		this.drawbleId = drawbleId;
	}
	/**
	 * The form id of the task kind: its form code plus 40001000, as the OA lists count them.
	 */
	public int getId() {
		return StringUtil.stringToInteger(formCode) + 40001000;
	}
}
