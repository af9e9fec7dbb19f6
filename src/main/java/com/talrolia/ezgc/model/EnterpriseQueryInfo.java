/*
 * Holds one client company row from a query: ids, names, address, add date, phone, a rel level, a
 * count and a list of AddressInfo entries. Most setters store the value as given. relLevel and
 * count also accept an Integer and map null to 0, so a missing number from a parser lands as 0
 * instead of failing on unboxing.
 */
package com.talrolia.ezgc.model;

import java.util.List;

/**
 * A client company as the enterprise query returns it.
 */
public class EnterpriseQueryInfo {
	private long enterpriseId;
	private String enterpriseName;
	private String enterpriseShortName;
	private String address;
	private String addDate;
	private String phoneNo;
	private long employeeId;
	private long createrId;
	private long vasUserId;
	private int relLevel;
	private int count;
	/**
	 * The list is stored by reference, not copied. Changes made through the caller's list show
	 * here, and a null list is kept as null.
	 */
	private List<AddressInfo> addressInfoList;

	public long getEnterpriseId() {
		return enterpriseId;
	}
	public void setEnterpriseId(long enterpriseId) {
		this.enterpriseId = enterpriseId;
	}
	public String getEnterpriseName() {
		return enterpriseName;
	}
	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}
	public String getEnterpriseShortName() {
		return enterpriseShortName;
	}
	public void setEnterpriseShortName(String enterpriseShortName) {
		this.enterpriseShortName = enterpriseShortName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddDate() {
		return addDate;
	}
	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	public long getEmployeeId() {
		return employeeId;
	}
	public void setEmployeeId(long employeeId) {
		this.employeeId = employeeId;
	}
	public long getCreaterId() {
		return createrId;
	}
	public void setCreaterId(long createrId) {
		this.createrId = createrId;
	}
	public long getVasUserId() {
		return vasUserId;
	}
	public void setVasUserId(long vasUserId) {
		this.vasUserId = vasUserId;
	}
	public int getRelLevel() {
		return relLevel;
	}
	public int getCount() {
		return count;
	}
	public List<AddressInfo> getAddressInfoList() {
		return addressInfoList;
	}
	public void setAddressInfoList(List<AddressInfo> addressInfoList) {
		this.addressInfoList = addressInfoList;
	}
	public void setRelLevel(int relLevel) {
		this.relLevel = relLevel;
	}
	/**
	 * Overload for boxed values: setRelLevel((Integer) null) leaves relLevel at 0. A call such as
	 * setRelLevel(3) picks the int overload instead.
	 */
	public void setRelLevel(Integer relLevel) {
		this.relLevel = relLevel == null ? 0 : relLevel;
	}
	/**
	 * count has only this Integer setter, so an int argument is autoboxed; null gives 0.
	 */
	public void setCount(Integer count) {
		this.count = count == null ? 0 : count;
	}
}
