package com.talrolia.ezgc.model;

/**
 * An e-mail address of a phone-book contact, with its label.
 */
public class EmailInfo {
	private String address;
	private String label;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
}
