/*
 * Holds one product line: id, name, type, quantity, amount and date.
 */
package com.talrolia.ezgc.model;

/**
 * A product line of a pending business.
 */
public class ProductInfo {
	/**
	 * pid has no setter, so only code in this class can change it from its default of 0.
	 */
	private long pid;
	private String name;
	private String type;
	private int num;
	/**
	 * The amount is a String, so it keeps the exact text given and no arithmetic happens here.
	 */
	private String money;
	private String date;

	public long getPid() {
		return pid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
