package com.talrolia.ezgc.model;

import com.talrolia.ezgc.net.EServerNetMethods;

/**
 * One item of a work report: a time span and what was done. optType is 1 for a new item and 3
 * for a deleted one.
 */
public class WorkReportContent {
	private long id;
	private String startTime;
	private String endTime;
	private String content;
	private String createTime;
	private int count;
	private byte optType;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setOptType(byte optType) {
		this.optType = optType;
	}
	public boolean isDeleted() {
		return optType == 3;
	}

	/**
	 * True when both times are "H:mm" and the start is before the end.
	 */
	public boolean checkStartEndTime() {
		int start = minutes(startTime);
		int end = minutes(endTime);
		return start >= 0 && end >= 0 && start < end;
	}

	private static int minutes(String time) {
		if (time == null) {
			return -1;
		}
		String[] parts = time.trim().split(":");
		try {
			return parts.length == 2 ? Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim()) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * The item as the report request sends it, in the tags that the reply gives back.
	 */
	public String toXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<id>").append(id > 0 ? String.valueOf(id) : "").append("</id>");
		sb.append("<start>").append(EServerNetMethods.escapeXml(startTime)).append("</start>");
		sb.append("<end>").append(EServerNetMethods.escapeXml(endTime)).append("</end>");
		sb.append("<content>").append(EServerNetMethods.escapeXml(content)).append("</content>");
		sb.append("<oType>").append(optType).append("</oType>");
		return sb.toString();
	}
}
