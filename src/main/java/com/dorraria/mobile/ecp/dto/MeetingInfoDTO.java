/*
 * Request parameters for a meeting lookup: the site URL, key and password held by MeetingBaseDTO,
 * plus the numeric meeting id, filled by the four-argument constructor or by setters.
 */
package com.dorraria.mobile.ecp.dto;

public class MeetingInfoDTO extends MeetingBaseDTO {

	private static final long serialVersionUID = -423246128901918710L;

	private int meetingId;

	public int getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(int meetingId) {
		this.meetingId = meetingId;
	}

	public MeetingInfoDTO() {
		super();
	}

	public MeetingInfoDTO(String siteUrl, String siteKey, String sitePwd,
			int meetingId) {
		super();
		super.setSiteUrl(siteUrl);
		super.setSiteKey(siteKey);
		super.setSitePassword(sitePwd);

		this.setMeetingId(meetingId);
	}
}
