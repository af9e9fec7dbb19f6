/*
 * Holds the fields of one service application form as a plain mutable bean: identifying header
 * data, customer and vehicle details, the reported fault, the work done and the parts replaced.
 * Every field starts null and is only read or replaced through its getter and setter, with no
 * parsing, checking or defaults, so callers must handle null for any field they never set. Dates,
 * numbers and counts are all kept as text, so comparing or sorting them needs the caller to parse
 * them first.
 */
package com.talrolia.ezgc.model;

import java.util.ArrayList;
import java.util.Map;

public class ApplyAfterInfo {
	/**
	 * Header fields of the application; each is free text and none is checked against the others
	 * or against any fixed set of values.
	 */
	private String name;
	private String subject;
	private String instancy;
	private String user;
	private String department;
	private String level;
	/**
	 * Kept as a String like every other identifier here, so leading zeros or letters survive
	 * unchanged and the value is never treated as a number.
	 */
	private String num;
	private String serviceClass;//服务类别
	private String applyNum;
	/**
	 * Stored as text in whatever format the caller writes; no date parsing happens here, so an
	 * invalid date is kept as given.
	 */
	private String writeDate;//填表日期
	private String underpan;//底盘号
	private String customerClass;//客户种类
	private String address;
	private String phone;
	private String motorcycle;//摩托车
	private String engineNum;//发动机号
	private String releaseDate;//出厂日期
	private String plateNum;//牌照号
	private String compulsoryNum;//强制保险书号
	private String guaranteeNum;//保证卡号
	/**
	 * A String rather than a number, so any unit or separator written by the caller is kept and
	 * arithmetic needs parsing first.
	 */
	private String roadHaul;
	private String faultAddress;//故障地点
	private String faultDate;//故障发生时间
	/**
	 * Null until setFaultPhoto is called; there is no empty-list default, so callers must check
	 * for null before iterating.
	 */
	private ArrayList<String> faultPhoto;//故障照片
	private String faultDiagnosis;//故障现象
	private String faultCause;//故障原因
	
	/**
	 * A single SpeechReport object attached to this form; it is null until setCurSpeechReport is
	 * called.
	 */
	private SpeechReport curSpeechReport;
	
	private String workDate;//施工时间
	
	/**
	 * Keyed by an Integer position with a String value, so any price or name stays text; Map
	 * iteration order depends on the implementation the caller passes in.
	 */
	private Map<Integer, String> partsPrice;//更换零件：序号，名称
	
	private String content;//维护内容
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getInstancy() {
		return instancy;
	}
	public void setInstancy(String instancy) {
		this.instancy = instancy;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getServiceClass() {
		return serviceClass;
	}
	public void setServiceClass(String serviceClass) {
		this.serviceClass = serviceClass;
	}
	public String getApplyNum() {
		return applyNum;
	}
	public void setApplyNum(String applyNum) {
		this.applyNum = applyNum;
	}
	public String getWriteDate() {
		return writeDate;
	}
	public void setWriteDate(String writeDate) {
		this.writeDate = writeDate;
	}
	public String getUnderpan() {
		return underpan;
	}
	public void setUnderpan(String underpan) {
		this.underpan = underpan;
	}
	public String getCustomerClass() {
		return customerClass;
	}
	public void setCustomerClass(String customerClass) {
		this.customerClass = customerClass;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getMotorcycle() {
		return motorcycle;
	}
	public void setMotorcycle(String motorcycle) {
		this.motorcycle = motorcycle;
	}
	public String getEngineNum() {
		return engineNum;
	}
	public void setEngineNum(String engineNum) {
		this.engineNum = engineNum;
	}
	public String getReleaseDate() {
		return releaseDate;
	}
	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}
	public String getPlateNum() {
		return plateNum;
	}
	public void setPlateNum(String plateNum) {
		this.plateNum = plateNum;
	}
	public String getCompulsoryNum() {
		return compulsoryNum;
	}
	public void setCompulsoryNum(String compulsoryNum) {
		this.compulsoryNum = compulsoryNum;
	}
	public String getGuaranteeNum() {
		return guaranteeNum;
	}
	public void setGuaranteeNum(String guaranteeNum) {
		this.guaranteeNum = guaranteeNum;
	}
	public String getRoadHaul() {
		return roadHaul;
	}
	public void setRoadHaul(String roadHaul) {
		this.roadHaul = roadHaul;
	}
	public String getFaultAddress() {
		return faultAddress;
	}
	public void setFaultAddress(String faultAddress) {
		this.faultAddress = faultAddress;
	}
	public String getFaultDate() {
		return faultDate;
	}
	public void setFaultDate(String faultDate) {
		this.faultDate = faultDate;
	}
	/**
	 * Returns the stored list itself, so adding or removing photos through the result changes this
	 * form's list.
	 */
	public ArrayList<String> getFaultPhoto() {
		return faultPhoto;
	}
	/**
	 * Keeps the given reference rather than a copy, so later changes the caller makes to that list
	 * show up here.
	 */
	public void setFaultPhoto(ArrayList<String> faultPhoto) {
		this.faultPhoto = faultPhoto;
	}
	public String getFaultDiagnosis() {
		return faultDiagnosis;
	}
	public void setFaultDiagnosis(String faultDiagnosis) {
		this.faultDiagnosis = faultDiagnosis;
	}
	public String getFaultCause() {
		return faultCause;
	}
	public void setFaultCause(String faultCause) {
		this.faultCause = faultCause;
	}
	public String getWorkDate() {
		return workDate;
	}
	public void setWorkDate(String workDate) {
		this.workDate = workDate;
	}
	/**
	 * Returns the stored map itself; edits through the result change this form's parts data.
	 */
	public Map<Integer, String> getPartsPrice() {
		return partsPrice;
	}
	/**
	 * Keeps the caller's map by reference; passing null clears the parts data.
	 */
	public void setPartsPrice(Map<Integer, String> partsPrice) {
		this.partsPrice = partsPrice;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	/**
	 * Returns the same SpeechReport object that was set, not a copy, so changes to it are shared.
	 */
	public SpeechReport getCurSpeechReport() {
		return curSpeechReport;
	}
	public void setCurSpeechReport(SpeechReport curSpeechReport) {
		this.curSpeechReport = curSpeechReport;
	}

}
