/*
 * Describes one call log entry and works out display values from what it stores. The time and
 * label getters fill their own field lazily on first read and keep that value afterwards.
 * getClientShowNumber picks which of the linked contact's phone numbers to show.
 */
package com.talrolia.ezgc.model;

import com.talrolia.ezgc.utils.DateUtil;

import java.util.List;

/**
 * 通话记录信息
 */
public class CallLogInfo extends BaseInfo{
	private String label;//联系人姓名
	private DialInfo linkPerson;//联系人详细信息
	private int callFromType;//来电或呼出
	private int callStateType;//已接或未接
	private String number;//电话号码
	private long millisecond;//接电话毫秒
	private String time;//接电话时间
	/**
	 * 1：来电     2：呼出
	 * @return
	 */
	public int getCallFromType() {
		return callFromType;
	}
	public void setCallFromType(int callFromType) {
		this.callFromType = callFromType;
	}
	/**
	 * 1：已接     2：未接
	 * @return
	 */
	public int getCallStateType() {
		return callStateType;
	}
	public void setCallStateType(int callStateType) {
		this.callStateType = callStateType;
	}

	/**
	 * 电话号码
	 * @return
	 */
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	
	public long getMillisecond() {
		return millisecond;
	}
	public void setMillisecond(long millisecond) {
		this.millisecond = millisecond;
	}
	public String getTime() {
		// Formats only when no text was set and a nonzero timestamp exists; the result is cached,
		// so a later setMillisecond does not change an already filled time.
		if((time == null || time.equals("")) && millisecond != 0){
			time = DateUtil.millSecond2String("MM/dd kk:mm", millisecond);
		}
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	public DialInfo getLinkPerson() {
		return linkPerson;
	}
	public void setLinkPerson(DialInfo linkPerson) {
		this.linkPerson = linkPerson;
	}
	public String getLabel() {
		// Falls back to the linked contact's name and caches it; a null label becomes "" on
		// return, so callers never receive null.
		if((label == null || label.equals("")) && linkPerson != null){
			label = linkPerson.getName();
		}
		return label==null?"":label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getClientShowNumber(){
		// With one phone, that phone is shown; with two or more, e.g. phones [A, B], a call number
		// of B shows B and any other number shows A; with no contact or no phones the result is
		// "".
		if(linkPerson != null){
			List<PhoneInfo> phones = linkPerson.getPhones();
			int size = phones.size();
			if(size == 1){
				return phones.get(0).getPhoneNumber();
			}else if(size > 1){//通话号码与第二个号码相同时显示该号码，否则显示第一个号码
				return number.equals(phones.get(1).getPhoneNumber())?number:phones.get(0).getPhoneNumber();
			}
		}
		return "";
	}

}
