/*
 * Carries one call record as plain fields, filled through setters and read for display. Every
 * value except recordsId is kept as text, so numbers and times are stored exactly as given,
 * without parsing or checks.
 */
package com.talrolia.ezgc.model;

/**
 * One call record of a client or a sale.
 */
public class CallRecords {
	private long recordsId;
	private String callId;
	private String callNO;
	private String callName;
	private String callNum;
	private String callTime;
	private String employeeId;
	/**
	 * startTime, endTime and callTime are separate strings; nothing here keeps them consistent
	 * with each other.
	 */
	private String startTime;
	private String endTime;
	private String mainNum;
	private String name;

	public void setRecordsId(long recordsId) {
		this.recordsId = recordsId;
	}
	public String getCallId() {
		return callId;
	}
	public void setCallId(String callId) {
		this.callId = callId;
	}
	public void setCallNO(String callNO) {
		this.callNO = callNO;
	}
	public String getCallName() {
		return callName;
	}
	public void setCallName(String callName) {
		this.callName = callName;
	}
	public String getCallNum() {
		return callNum;
	}
	public void setCallNum(String callNum) {
		this.callNum = callNum;
	}
	public String getCallTime() {
		return callTime;
	}
	public void setCallTime(String callTime) {
		this.callTime = callTime;
	}
	public String getEmployeeId() {
		return employeeId;
	}
	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getMainNum() {
		return mainNum;
	}
	public void setMainNum(String mainNum) {
		this.mainNum = mainNum;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
