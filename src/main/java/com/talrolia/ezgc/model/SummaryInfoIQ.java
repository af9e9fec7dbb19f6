/*
 * Smack IQ packet asking for message-count summaries of one member over a time range.
 * getChildElementXML writes member, start time and end time as attributes of a single empty
 * summary element. msgCountList is set only through its setter and is not written to the XML.
 */
package com.talrolia.ezgc.model;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class SummaryInfoIQ extends IQ {

	private String member;
	private String startTime;
	private String endTime;
	
	private List<MessageCount> msgCountList;

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public List<MessageCount> getMsgCountList() {
		return msgCountList;
	}

	public void setMsgCountList(List<MessageCount> msgCountList) {
		this.msgCountList = msgCountList;
	}

	@Override
	public String getChildElementXML() {
		// For example, member a, start 1 and end 2 give <summary member='a' start_time='1'
		// end_time='2'/>, with each value passed through escapeForXML.
		StringBuffer buffer = new StringBuffer();
		buffer.append("<summary ");
		buffer.append("member='").append(StringUtils.escapeForXML(member)).append("' ");
		buffer.append("start_time='").append(StringUtils.escapeForXML(startTime)).append("' ");
		buffer.append("end_time='").append(StringUtils.escapeForXML(endTime)).append("'");
		buffer.append("/>");
		return buffer.toString();
	}

	/**
	 * One row of the summary: username, date and count, each kept as the string it was given.
	 */
	public static class MessageCount {
		public String username;
		public String date;
		public String count;

		public MessageCount(String u, String d, String c) {
			username = u;
			date = d;
			count = c;
		}
	}
	
}
