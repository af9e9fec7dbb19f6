package com.talrolia.ezgc.model;

/**
 * A workflow item (list row or detail). The server's fields are public, as the managers fill them.
 */
public class FlowViewInfo {
	public long pid;
	public String title;
	public String subject;
	public int status;
	public String step;
	public int urgentType;
	public String time;
	public String dept;
	public String conId;
	public String cus;
	public String tMoney;
	public String payTime;
	public String payMoney;
	public String payMethod;
	public String receipt;
	public String remark;
	private int count;
	private String desc;

	public long getPid() {
		return pid;
	}
	public String getTitle() {
		return title;
	}
	public String getTime() {
		return time;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setCount(int count) {
		this.count = count;
	}
	/**
	 * Index into the document status names: status 1 is the first one.
	 */
	public int getStatusIndex() {
		return status - 1;
	}
}
