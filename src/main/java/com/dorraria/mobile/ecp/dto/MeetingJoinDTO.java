/*
 * Request parameters for joining a meeting: site URL, key, password, user id, display name and
 * option from MeetingBaseDTO, plus the meeting id, key and password held here.
 */
package com.dorraria.mobile.ecp.dto;

public class MeetingJoinDTO extends MeetingBaseDTO {
	private static final long serialVersionUID = -6150576668064233347L;

	private String meetingKey;
	private String meetingPwd;
	/**
	 * The meeting id is an int here, while MeetingInfoResult and JoinConferenceResultDTO return it
	 * as a string, so callers convert between the two forms.
	 */
	private int meetingId;

	public MeetingJoinDTO() {
		super();
	}

	/**
	 * Eight of the nine parameters are strings in a fixed order, so a swapped argument still
	 * compiles. username is stored through setUserId and option through the inherited setOption.
	 */
	public MeetingJoinDTO(String siteUrl, String siteKey, String sitePwd,
			int meetingId, String meetingKey, String meetingPwd,
			String username, String userDisplayName, String option) {
		super();
		super.setSiteUrl(siteUrl);
		super.setSiteKey(siteKey);
		super.setSitePassword(sitePwd);

		this.setMeetingId(meetingId);
		this.setMeetingKey(meetingKey);
		this.setMeetingPwd(meetingPwd);
		this.setUserId(username);
		this.setUserDisplayName(userDisplayName);
		this.setOption(option);
	}

	/**
	 * @return the meetingKey
	 */
	public String getMeetingKey() {
		return meetingKey;
	}

	/**
	 * @param meetingKey
	 *            the meetingKey to set
	 */
	public void setMeetingKey(String meetingKey) {
		this.meetingKey = meetingKey;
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
	public int getMeetingId() {
		return meetingId;
	}

	/**
	 * @param meetingId
	 *            the meetingId to set
	 */
	public void setMeetingId(int meetingId) {
		this.meetingId = meetingId;
	}
}
