package com.talrolia.ezgc.model;

import java.util.List;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * IQ asking the chat recorder for the colleagues talked with between two times. The reply
 * (RecentProvider) gives the members with reType 100, or the sync time of the server with reType 101.
 */
public class RecentInfoIQ extends IQ {
	private String startTime;
	private String endTime;
	private int reType;
	private List<MemberInfo> members;

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public int getReType() {
		return reType;
	}
	public void setReType(int reType) {
		this.reType = reType;
	}
	public List<MemberInfo> getMembers() {
		return members;
	}
	public void setMembers(List<MemberInfo> members) {
		this.members = members;
	}

	@Override
	public String getChildElementXML() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<recent_list ");
		buffer.append("start_time='").append(StringUtils.escapeForXML(startTime)).append("' ");
		buffer.append("end_time='").append(StringUtils.escapeForXML(endTime)).append("'");
		buffer.append("/>");
		return buffer.toString();
	}

	/**
	 * One colleague (or group sender) of the reply with the last message and its time.
	 */
	public static class MemberInfo {
		public String jid;
		public String time;
		public String body;
		public MemberInfo(String jid, String time, String body) {
			this.jid = jid;
			this.time = time;
			this.body = body;
		}
	}
}
