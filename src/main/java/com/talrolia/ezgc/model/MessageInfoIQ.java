/*
 * Builds the child element of a Smack IQ request that asks for either the latest messages or a
 * page of message history for one member, and holds the MsgHistory list of time, sender, receiver
 * and content entries. The caller sets msgType and the query fields, then getChildElementXML turns
 * them into the element text.
 */
package com.talrolia.ezgc.model;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 获取离线消息列表 或者 获取历史消息列表
 */
public class MessageInfoIQ extends IQ {

	/**
	 * Values of msgType: 1 selects the last_message element and 2 adds start_index; any value
	 * other than 1 produces a query element.
	 */
	public static final int LAST_MESSAGE_INFO = 1;
	public static final int HISTORY_MESSAGE_INFO = 2;

	public static class MsgHistory {
		/** 指时间信息 */
		public String time;
		/** 指消息发出的jid */
		public String from;
		/** 指消息收取的jid */
		public String to;
		/**
		 * 指消息的内容
		 */
		public String content;

		public MsgHistory(String time, String from, String to, String content) {
			this.time = time;
			this.from = from;
			this.to = to;
			this.content = content;
		}

	}

	public List<MsgHistory> getMsgHistoryList() {
		return msgHistoryList;
	}

	public void setMsgHistoryList(List<MsgHistory> msgHistoryList) {
		this.msgHistoryList = msgHistoryList;
	}

	private int msgType;

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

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

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public String getResultCount() {
		return resultCount;
	}

	public void setResultCount(String resultCount) {
		this.resultCount = resultCount;
	}

	List<MsgHistory> msgHistoryList;

	private String member;

	private String startTime;

	private String endTime;

	private int startIndex;

	private String resultCount;

	/**
	 * Writes one self-closing element by appending each field as text, with a null field written
	 * as the text null; e.g. msgType 2, member a, times t1 and t2, index 0, count 20 give <query
	 * member='a' start_time='t1' end_time='t2'  start_index='0' result_count='20'/>.
	 */
	@Override
	public String getChildElementXML() {

		StringBuffer sb = new StringBuffer();

		if (msgType == LAST_MESSAGE_INFO) {
			sb.append("<last_message ");
		} else
			sb.append("<query ");
		sb.append("member='");
		sb.append(member + "' ");
		sb.append("start_time='");
		sb.append(startTime);
		sb.append("' ");
		sb.append("end_time='");
		sb.append(endTime);
		sb.append("' ");
		if (msgType == HISTORY_MESSAGE_INFO) {
			sb.append(" start_index='");
			sb.append(startIndex);
			sb.append("' ");
		}
		sb.append("result_count='");
		sb.append(resultCount);
		sb.append("'/>");

		return sb.toString();
	}

}
