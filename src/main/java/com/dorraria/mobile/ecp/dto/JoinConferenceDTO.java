/*
 * Carries a join request whose values are set once in the constructor. siteUrl, the display name
 * and option go into the base fields, and the rest go into this class's own fields, which have no
 * setters.
 */
package com.dorraria.mobile.ecp.dto;

/**
 * Request to join a meeting from the mobile client; joinSiteUrl names the site the meeting
 * belongs to.
 */
public class JoinConferenceDTO extends MeetingBaseDTO {

	private static final long serialVersionUID = 1L;

	private String joinSiteUrl;
	private String userName;
	private String meetingId;
	private String meetingPwd;

	public JoinConferenceDTO(String siteUrl, String joinSiteUrl, String userName,
			String meetingId, String meetingPwd, String userDisplayName, String option) {
		super.setSiteUrl(siteUrl);
		this.joinSiteUrl = joinSiteUrl;
		this.userName = userName;
		this.meetingId = meetingId;
		this.meetingPwd = meetingPwd;
		// siteKey, sitePassword and userId of the base are not set here and stay null.
		super.setUserDisplayName(userDisplayName);
		super.setOption(option);
	}

	public String getJoinSiteUrl() {
		return joinSiteUrl;
	}

	public String getUserName() {
		return userName;
	}

	public String getMeetingId() {
		return meetingId;
	}

	public String getMeetingPwd() {
		return meetingPwd;
	}
}
