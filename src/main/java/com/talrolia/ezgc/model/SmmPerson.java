/*
 * Holds one receiver: name, phone number, a byte type code and a count.
 */
package com.talrolia.ezgc.model;

/**
 * A receiver of a message plan: name, phone and kind.
 */
public class SmmPerson {
	private String name;
	private String phoneNum;
	/**
	 * A byte holds only -128..127, so a larger int code has to be cast and wraps; for example,
	 * (byte) 200 gives -56.
	 */
	private byte personType;
	private int count;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public byte getPersonType() {
		return personType;
	}
	public void setPersonType(byte personType) {
		this.personType = personType;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
}
