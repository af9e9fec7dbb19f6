package com.talrolia.ezgc.model;

import java.util.ArrayList;

/**
 * A business card: the name and notes, and the lists of positions, numbers, e-mails, faxes,
 * company names, addresses and web sites. dealVcardContent fills it from the vCard text that the
 * card scan returns.
 */
public class VCardBean {
	private String name;
	private String vCardStr;
	private String notes;
	private ArrayList<String> position;
	private ArrayList<String> number;
	private ArrayList<String> email;
	private ArrayList<String> fax;
	private ArrayList<String> companyName;
	private ArrayList<String> companyAddress;
	private ArrayList<String> companyUrl;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setvCardStr(String vCardStr) {
		this.vCardStr = vCardStr;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public ArrayList<String> getPosition() {
		return position;
	}
	public void setPosition(ArrayList<String> position) {
		this.position = position;
	}
	public ArrayList<String> getNumber() {
		return number;
	}
	public void setNumber(ArrayList<String> number) {
		this.number = number;
	}
	public ArrayList<String> getEmail() {
		return email;
	}
	public void setEmail(ArrayList<String> email) {
		this.email = email;
	}
	public ArrayList<String> getFax() {
		return fax;
	}
	public void setFax(ArrayList<String> fax) {
		this.fax = fax;
	}
	public ArrayList<String> getCompanyName() {
		return companyName;
	}
	public void setCompanyName(ArrayList<String> companyName) {
		this.companyName = companyName;
	}
	public ArrayList<String> getCompanyAddress() {
		return companyAddress;
	}
	public void setCompanyAddress(ArrayList<String> companyAddress) {
		this.companyAddress = companyAddress;
	}
	public ArrayList<String> getCompanyUrl() {
		return companyUrl;
	}
	public void setCompanyUrl(ArrayList<String> companyUrl) {
		this.companyUrl = companyUrl;
	}
	public String getNotes() {
		return notes;
	}

	/**
	 * Reads vCardStr (vCard 2.1/3.0 lines "NAME;PARAMS:VALUE"): FN or N gives the name, TITLE the
	 * positions, TEL the numbers (TEL;FAX the faxes), EMAIL, ORG, ADR and URL the company lists and
	 * NOTE the notes. Folded lines are joined; fields split by ';' are joined with spaces.
	 */
	public void dealVcardContent() {
		position = new ArrayList<String>();
		number = new ArrayList<String>();
		email = new ArrayList<String>();
		fax = new ArrayList<String>();
		companyName = new ArrayList<String>();
		companyAddress = new ArrayList<String>();
		companyUrl = new ArrayList<String>();
		if (vCardStr == null) {
			return;
		}
		String[] lines = vCardStr.replace("\r\n ", "").replace("\n ", "").split("\r?\n");
		for (String line : lines) {
			int colon = line.indexOf(':');
			if (colon <= 0) {
				continue;
			}
			String head = line.substring(0, colon).toUpperCase();
			String key = head.contains(";") ? head.substring(0, head.indexOf(';')) : head;
			if (key.contains(".")) {
				key = key.substring(key.lastIndexOf('.') + 1);
			}
			String value = line.substring(colon + 1).replace(';', ' ').trim().replaceAll(" +", " ");
			if (value.length() == 0) {
				continue;
			}
			if ("FN".equals(key)) {
				name = value;
			} else if ("N".equals(key)) {
				if (name == null) {
					name = value;
				}
			} else if ("TITLE".equals(key)) {
				position.add(value);
			} else if ("TEL".equals(key)) {
				if (head.contains("FAX")) {
					fax.add(value);
				} else {
					number.add(value);
				}
			} else if ("EMAIL".equals(key)) {
				email.add(value);
			} else if ("ORG".equals(key)) {
				companyName.add(value);
			} else if ("ADR".equals(key)) {
				companyAddress.add(value);
			} else if ("URL".equals(key)) {
				companyUrl.add(value);
			} else if ("NOTE".equals(key)) {
				notes = value;
			}
		}
	}
}
