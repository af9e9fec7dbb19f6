/*
 * Holds a client company's details, its address list and three spelling strings, and derives an
 * index letter from the full spelling. getFirstLetter returns "#" for anything that cannot be
 * filed under a letter, so callers can group and sort on that letter.
 */
package com.talrolia.ezgc.model;

import com.talrolia.ezgc.utils.PinyinUtil;
import java.util.List;

/**
 * A client company of the sales book, with its addresses and the spellings used to sort and
 * search it.
 */
public class ClientCompany {
	private long id;
	private long cusId;
	private String cusName;
	private String shortName;
	private String phone;
	private int opType;
	private String ownName;
	private String ownVasId;
	private String vasId;
	private String spell;
	private String pinyin;
	private String quanPing;
	/**
	 * The getter returns this same list object, so a caller's changes to it show here; it may be
	 * null when never set.
	 */
	private List<AddressInfo> addresses;

	public void setId(long id) {
		this.id = id;
	}
	public long getCusId() {
		return cusId;
	}
	public void setCusId(long cusId) {
		this.cusId = cusId;
	}
	public String getCusName() {
		return cusName;
	}
	public void setCusName(String cusName) {
		this.cusName = cusName;
	}
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getOpType() {
		return opType;
	}
	public void setOpType(int opType) {
		this.opType = opType;
	}
	public String getOwnName() {
		return ownName;
	}
	public void setOwnName(String ownName) {
		this.ownName = ownName;
	}
	public String getOwnVasId() {
		return ownVasId;
	}
	public void setOwnVasId(String ownVasId) {
		this.ownVasId = ownVasId;
	}
	public String getVasId() {
		return vasId;
	}
	public void setVasId(String vasId) {
		this.vasId = vasId;
	}
	public String getSpell() {
		return spell;
	}
	public void setSpell(String spell) {
		this.spell = spell;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getQuanPing() {
		return quanPing;
	}
	public void setQuanPing(String quanPing) {
		this.quanPing = quanPing;
	}
	public List<AddressInfo> getAddresses() {
		return addresses;
	}
	public void setAddresses(List<AddressInfo> addresses) {
		this.addresses = addresses;
	}
	public long getId() {
		return id;
	}

	/**
	 * Upper-case first letter of the full spelling, "#" when there is none or it is no letter.
	 */
	public String getFirstLetter() {
		// A null or empty spelling falls through to "#".
		if (quanPing != null && quanPing.length() > 0) {
			char ch = quanPing.charAt(0);
			// PinyinUtil decides what counts as a letter; only when it accepts the first char is
			// that char upper-cased, so "beijing" gives "B".
			if (PinyinUtil.charIsNotLetter(ch))
				return "#";
			else return quanPing.toUpperCase().substring(0, 1);
		}
		return "#";
	}
}
