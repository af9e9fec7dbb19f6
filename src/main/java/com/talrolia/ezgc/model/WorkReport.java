/*
 * Holds a daily work report with its task items and voice clips, and serializes it with toXML.
 * Items can be flagged deleted. Counting, positional lookup, validation and getLastContentEndTime
 * skip deleted items, but toXML and getTotalItemCount include every item. toXML takes the company
 * and employee ids from TalkEngine's current user, not from the report. The is* helpers interpret
 * state through the STATE_ constants.
 */
package com.talrolia.ezgc.model;

import com.talrolia.ezgc.net.EServerNetMethods;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.List;

public class WorkReport {
	private String date;
	private long reportId;
	private String subject;
	private String createTime;
	private String submitTime;
	/**
	 * Expected to hold one of the STATE_ constants; isSubmited treats both submitted and checked
	 * as submitted.
	 */
	private int state;
	private int delayMark;
	
	private List<WorkReportContent> contents;
	private List<SpeechReport> voices;
	
	private int count;
	private String empName;
	private String depName;
	private String content;
	
	public static final int STATE_NOT_SUBMIT = 1;
	public static final int STATE_SUBMIT = 2;
	public static final int STATE_CHECKED = 3;
	public static final String DEFAULT_START_TIME = "09:00";
	public static final String DEFAULT_END_TIME = "10:00";
	private byte optType;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public long getReportId() {
		return reportId;
	}
	public void setReportId(long reportId) {
		this.reportId = reportId;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getSubmitTime() {
		return submitTime;
	}
	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getDelayMark() {
		return delayMark;
	}
	public void setDelayMark(int delayMark) {
		this.delayMark = delayMark;
	}
	public List<WorkReportContent> getContents() {
		return contents;
	}
	public void setContents(List<WorkReportContent> contents) {
		this.contents = contents;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getEmpName() {
		return empName;
	}
	public void setEmpName(String empName) {
		this.empName = empName;
	}
	public String getDepName() {
		return depName;
	}
	public void setDepName(String depName) {
		this.depName = depName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public boolean isSubmited(){
		return this.state == STATE_SUBMIT || this.state == STATE_CHECKED;
	}
	public boolean isNotSubmited(){
		return this.state ==STATE_NOT_SUBMIT;
	}
	public boolean isChecked(){
		return this.state == STATE_CHECKED;
	}
	
	/**
	 * Counts only items not flagged deleted. For example, three items with one deleted gives 2,
	 * while getTotalItemCount gives 3.
	 */
	public int getContentItemCount(){
		if(this.contents==null || this.contents.isEmpty()){
			return 0;
		}
		int count = 0;
		for(WorkReportContent temp:this.contents){  
			if(!temp.isDeleted()){
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Maps a position among non-deleted items to the item itself. With [A, B(deleted), C],
	 * position 1 returns C. It returns null for a null or empty list and for any position outside
	 * 0..visible count - 1, negatives included.
	 */
	public WorkReportContent getVisiableContent(int position){
		if(this.contents==null || this.contents.isEmpty()){
			return null;
		}
		int count = 0;
		WorkReportContent visiableContent = null;
		for(WorkReportContent temp:this.contents){  
			if(!temp.isDeleted()){
				if(position==count){
					visiableContent = temp;
					break;
				}
				count++;
			}
		}
		return visiableContent;
		
	}
	
	public int getTotalItemCount(){
		return this.contents==null?0:this.contents.size();
	}
	
	public byte getOptType() {
		return optType;
	}
	public void setOptType(byte optType) {
		this.optType = optType;
	}
	
	/**
	 * A reportId <= 0 is sent as an empty reportId element. Items are numbered from 1 in list
	 * order, deleted ones included, so itemCount matches the number of item elements.
	 */
	public String toXML(){
		StringBuffer sb = new StringBuffer(512);
		
		sb.append("<companyId>").append(TalkEngine.getInstance().getUser().getVasCompanyId()).append("</companyId>");
		sb.append("<employeeId>").append(TalkEngine.getInstance().getUser().getVasUserId()).append("</employeeId>");
		if(this.reportId>0){
			sb.append("<reportId>").append(this.reportId).append("</reportId>");
		}else{
			sb.append("<reportId></reportId>");
		}		
		sb.append("<date>").append(EServerNetMethods.escapeXml(this.date)).append("</date>");
		sb.append("<subject>").append(EServerNetMethods.escapeXml(this.subject)).append("</subject>");
		sb.append("<oType>").append(this.optType).append("</oType>");
		
		sb.append("<itemCount>").append(this.getTotalItemCount()).append("</itemCount>");
		sb.append("<items>");
		if(this.contents!=null && !this.contents.isEmpty()){
			for(int i=0,total=this.contents.size();i<total;i++){
				sb.append("<item").append(i+1).append(">");
				sb.append(this.contents.get(i).toXML());
				sb.append("</item").append(i+1).append(">");
			}
		}
		sb.append("</items>");	
		
		// Uses the same voice block layout as Visit.getVoiceStr: voiceCount always, and the voices
		// wrapper only when at least one clip exists.
		sb.append("<voiceCount>");
		sb.append(this.getVoicesItemCount());
		sb.append("</voiceCount>");
		
		if(this.getVoicesItemCount()>0){
			sb.append("<voices>");
			if(this.voices!=null && !this.voices.isEmpty()){
				for(int i=0,total=this.voices.size();i<total;i++){
					sb.append("<voice").append(i+1).append(">");
					sb.append(this.voices.get(i).toXML());
					sb.append("</voice").append(i+1).append(">");
				}
			}
			sb.append("</voices>");
		}
		return sb.toString();
	}
	/**
	 * 项所有的内容任务列表不能为空
	 */
	public boolean isAllContentNotEmpty(){
		// A null or empty list fails. Otherwise the check fails at the first non-deleted item with
		// empty content. If every item is deleted, the loop skips them all and the result is true.
		if(this.contents==null || this.contents.isEmpty()){
			return false;
		}
		boolean isAllNotEmpty=true;
		for(WorkReportContent item:this.contents){
			if(item.isDeleted()){
				continue;
			}
			String temp=item.getContent();
			if(StringUtil.isEmpty(temp)){
				isAllNotEmpty=false;
				break;
			}
			// Also rejects whitespace-only text such as "  ", which the first isEmpty check lets
			// through.
			if(StringUtil.isEmpty(temp.trim())){
				isAllNotEmpty=false;
				break;
			}
		}
		return isAllNotEmpty;
	}
	
	/**
	 * Delegates each non-deleted item's check to checkStartEndTime and stops at the first failure.
	 * A null or empty list returns false, and a list with every item deleted returns true.
	 */
	public boolean checkContentTime(){
		if(this.contents==null || this.contents.isEmpty()){
			return false;
		}
		boolean isCorrect=true;
		for(WorkReportContent item:this.contents){
			if(item.isDeleted()){
				continue;
			}
			if(!item.checkStartEndTime()){
				isCorrect=false;
				break;
			}
		}
		return isCorrect;
	}

	/**
	 * Scans backwards for the last non-deleted item and returns its end time. When there are no
	 * visible items it returns DEFAULT_START_TIME, "09:00".
	 */
	public String getLastContentEndTime(){
		int count=this.getContentItemCount();
		// A positive count guarantees contents is non-null and that the backward scan reaches a
		// visible item.
		if(count>0){
			for(int i=this.contents.size()-1;i>=0;i--){
				WorkReportContent temp=this.contents.get(i);
				if(!temp.isDeleted()){
					return temp.getEndTime();
				}
			}			
		}
		return DEFAULT_START_TIME;
	}
	
	
	public List<SpeechReport> getVoices() {
		return voices;
	}

	public void setVoices(List<SpeechReport> voices) {
		this.voices = voices;
	}
	
	public int getVoicesItemCount() {
		if(this.voices==null || this.voices.isEmpty()){
			return 0;
		}
		return this.voices.size();
	}
}
