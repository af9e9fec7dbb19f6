package com.talrolia.ezgc.model;

/**
 * A phone number of a contact, with its label.
 */
public class PhoneInfo {
	private String phoneNumber;
	private String label;

	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
}
