package com.talrolia.fmcg.model;

/**
 * One past store visit of the inspection history: day and time, the store, its state
 * (3 = not finished) and how it was entered (4 = shown greyed).
 */
public class XunDianHistory {
	private String visitDate;
	private String visitTime;
	private String customerName;
	private String customerAddress;
	private int status;
	private int enterFlag;

	public String getVisitDate() {
		return visitDate;
	}
	public void setVisitDate(String visitDate) {
		this.visitDate = visitDate;
	}
	public String getVisitTime() {
		return visitTime;
	}
	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getCustomerAddress() {
		return customerAddress;
	}
	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getEnterFlag() {
		return enterFlag;
	}
	public void setEnterFlag(int enterFlag) {
		this.enterFlag = enterFlag;
	}
}
