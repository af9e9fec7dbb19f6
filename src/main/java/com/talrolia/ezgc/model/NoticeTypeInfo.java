/*
 * Holds an id and four string fields, each with a plain getter and setter; no value is checked,
 * converted or defaulted, so unset strings stay null and id stays 0.
 */
package com.talrolia.ezgc.model;

public class NoticeTypeInfo {
	
	  private long id;
	  private String pmrname;
	  private String pmrnote;
	  private String pmreffect;
	  private String pmraffiliated;
	  
	  
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getPmrname() {
		return pmrname;
	}
	public void setPmrname(String pmrname) {
		this.pmrname = pmrname;
	}
	public String getPmrnote() {
		return pmrnote;
	}
	public void setPmrnote(String pmrnote) {
		this.pmrnote = pmrnote;
	}
	public String getPmreffect() {
		return pmreffect;
	}
	public void setPmreffect(String pmreffect) {
		this.pmreffect = pmreffect;
	}
	public String getPmraffiliated() {
		return pmraffiliated;
	}
	public void setPmraffiliated(String pmraffiliated) {
		this.pmraffiliated = pmraffiliated;
	}
	  
	  
	
}
