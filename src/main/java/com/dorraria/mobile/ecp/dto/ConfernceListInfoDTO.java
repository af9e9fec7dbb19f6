package com.dorraria.mobile.ecp.dto;

/**
 * Every field holds the text exactly as received. Nothing here parses or range-checks it, so start
 * time, duration and flags must be converted by whoever reads them.
 */
public class ConfernceListInfoDTO extends BaseResultDTO {
	private static final long serialVersionUID = -6158242064753598452L;

	
	private String meetingId;
	private String meetingTopic;
	private String meetingStartTime;
	private String meetingState;
	private String mserverIp;
	private String hostDisplayName;
	private String meetingDuration;
	/**
	 * The field name starts with a capital letter, but the accessors are getMeetingTimeZone and
	 * setMeetingTimeZone. Anything that maps by field name sees "MeetingTimeZone".
	 */
	private String MeetingTimeZone;
	/**
	 * A string flag, not a boolean. No conversion happens here, so its text is whatever was
	 * stored.
	 */
	private String isVoip;
	private String meetingRemark;
	/**
	 * Kept as a string, like the same flag in MeetingInfoResult.
	 */
	private String meetingOpenFlag; 
	private String meetingPwd;
	
	/**
	 * @return the meetingOpenFlag
	 */
	public String getMeetingOpenFlag() {
		return meetingOpenFlag;
	}

	/**
	 * @param meetingOpenFlag
	 *            the meetingOpenFlag to set
	 */
	public void setMeetingOpenFlag(String meetingOpenFlag) {
		this.meetingOpenFlag = meetingOpenFlag;
	}
	
	
	public String getIsVoip() {
		return isVoip;
	}

	public void setIsVoip(String isVoip) {
		this.isVoip = isVoip;
	}

	/**
	 * @return the meetingRemark
	 */
	public String getMeetingRemark() {
		return meetingRemark;
	}

	/**
	 * @param meetingRemark
	 *            the meetingRemark to set
	 */
	public void setMeetingRemark(String meetingRemark) {
		this.meetingRemark = meetingRemark;
	}
	
	/**
	 * @return the meetingDuration
	 */
	public String getMeetingDuration() {
		return meetingDuration;
	}

	/**
	 * @param meetingDuration
	 *            the meetingDuration to set
	 */
	public void setMeetingDuration(String meetingDuration) {
		this.meetingDuration = meetingDuration;
	}

	/**
	 * @return the meetingTimeZone
	 */
	public String getMeetingTimeZone() {
		return MeetingTimeZone;
	}

	/**
	 * @param meetingTimeZone
	 *            the meetingTimeZone to set
	 */
	public void setMeetingTimeZone(String meetingTimeZone) {
		MeetingTimeZone = meetingTimeZone;
	}

	
	public String getHostDisplayName() {
		return hostDisplayName;
	}

	public void setHostDisplayName(String hostDisplayName) {
		this.hostDisplayName = hostDisplayName;
	}

	/**
	 * @return the meetingPwd
	 */
	public String getMeetingPwd() {
		return meetingPwd;
	}

	/**
	 * @param meetingPwd
	 *            the meetingPwd to set
	 */
	public void setMeetingPwd(String meetingPwd) {
		this.meetingPwd = meetingPwd;
	}
	
	/**
	 * @return the meetingId
	 */
	public String getMeetingId() {
		return meetingId;
	}

	/**
	 * @param meetingId
	 *            the meetingId to set
	 */
	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}
	
	public String getMeetingTopic() {
		return meetingTopic;
	}
	
	public void setMeetingTopic(String meetingTopic) {
		this.meetingTopic = meetingTopic;
	}
	
	public String getMeetingStartTime() {
		return meetingStartTime;
	}
	
	public void setMeetingStartTime(String meetingStartTime) {
		this.meetingStartTime = meetingStartTime;
	}
	
	public String getMeetingState() {
		return meetingState;
	}
	
	public void setMeetingState(String meetingState) {
		this.meetingState = meetingState;
	}
	
	/**
	 * @return the mserverIp
	 */
	public String getMserverIp() {
		return mserverIp;
	}

	/**
	 * @param mserverIp
	 *            the mserverIp to set
	 */
	public void setMserverIp(String mserverIp) {
		this.mserverIp = mserverIp;
	}
}
