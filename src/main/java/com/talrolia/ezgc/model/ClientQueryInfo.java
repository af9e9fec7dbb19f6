/*
 * Holds one contact row of a client company as plain mutable state. Each private field has a
 * getter and a setter that read or write it directly, with no checks, copying or conversion. The
 * numeric ids (clientid, companyId, employeeId, enterpriseId) are primitive longs, so an id that
 * was never set reads as 0 rather than null. Every text field stays null until its setter is
 * called.
 */
package com.talrolia.ezgc.model;

/**
 * A contact of a client company, as the contact query returns it.
 */
public class ClientQueryInfo {
	/**
	 * Primitive long, so a record whose id was never set reports 0. Code that tests for a missing
	 * contact must compare with 0, not null.
	 */
	private long clientid;
	private String clientCode;
	private String clientName;
	private String clientStatus;
	private String clientType;
	/**
	 * companyId and companyName are set separately, and nothing here keeps the two consistent with
	 * each other.
	 */
	private long companyId;
	private String companyName;
	/**
	 * Spelled departMent, and its accessors getDepartMent/setDepartMent use the same spelling, so
	 * bean-style lookups must use that name.
	 */
	private String departMent;
	private String email;
	/**
	 * employeeId and enterpriseId are also primitive longs that default to 0 until set.
	 */
	private long employeeId;
	private long enterpriseId;
	private String fax;
	private String homePhone;
	private String mobilePhone;
	private String nickName;
	private String officePhone;
	private String specialTelLine;
	private String title;

	public long getClientid() {
		return clientid;
	}
	public void setClientid(long clientid) {
		this.clientid = clientid;
	}
	public String getClientCode() {
		return clientCode;
	}
	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}
	public String getClientName() {
		return clientName;
	}
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
	public String getClientStatus() {
		return clientStatus;
	}
	public void setClientStatus(String clientStatus) {
		this.clientStatus = clientStatus;
	}
	public String getClientType() {
		return clientType;
	}
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
	public long getCompanyId() {
		return companyId;
	}
	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getDepartMent() {
		return departMent;
	}
	public void setDepartMent(String departMent) {
		this.departMent = departMent;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public long getEmployeeId() {
		return employeeId;
	}
	public void setEmployeeId(long employeeId) {
		this.employeeId = employeeId;
	}
	public long getEnterpriseId() {
		return enterpriseId;
	}
	public void setEnterpriseId(long enterpriseId) {
		this.enterpriseId = enterpriseId;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getHomePhone() {
		return homePhone;
	}
	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getOfficePhone() {
		return officePhone;
	}
	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}
	public String getSpecialTelLine() {
		return specialTelLine;
	}
	public void setSpecialTelLine(String specialTelLine) {
		this.specialTelLine = specialTelLine;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
