/*
 * Holds a company's id, name, address, add date and employee id, all kept as strings, with setters
 * that store each value as given.
 */
package com.talrolia.ezgc.model;

/**
 * A company that a contact belongs to.
 */
public class Company {
	private String companyId;
	private String companyName;
	private String address;
	/**
	 * The add date is kept as text; no date parsing or format check happens when it is set.
	 */
	private String adddate;
	private String employeeId;

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}
	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}
}
