package com.talrolia.ezgc.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * A video conference of the list: topic, host, planned time, state and what is needed to join.
 */
public class VideoConferenceInfo {
	private long id;
	private String topic;
	private String displayName;
	private String planTime;
	private byte status;
	private String password;
	private String siteId;
	private String siteKey;
	private short uid;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getTopic() {
		return topic;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getPlanTime() {
		return planTime;
	}
	public void setPlanTime(String planTime) {
		this.planTime = planTime;
	}
	public byte getStatus() {
		return status;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	public void setSiteKey(String siteKey) {
		this.siteKey = siteKey;
	}
	public short getUid() {
		return uid;
	}
	public void setId(Long id) {
		this.id = id == null ? 0 : id;
	}
	public void setStatus(byte status) {
		this.status = status;
	}

	/**
	 * The planned start in seconds since the epoch, as the conference expects it; now when the
	 * plan time is missing or not "yyyy-MM-dd HH:mm[:ss]".
	 */
	public String getPlanTimeForParam() {
		long millis = System.currentTimeMillis();
		if (planTime != null) {
			String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};
			for (String pattern : patterns) {
				try {
					millis = new SimpleDateFormat(pattern).parse(planTime.trim()).getTime();
					break;
				} catch (ParseException e) {
					// next pattern
				}
			}
		}
		return String.valueOf(millis / 1000);
	}
}
