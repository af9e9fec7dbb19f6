/*
 * Builds a meeting-list request: the site name and user name are fixed at construction, and
 * siteUrl and option go into the base fields.
 */
package com.dorraria.mobile.ecp.dto;

/**
 * Request of the site's meeting list for one user.
 */
public class SiteConferenceDTO extends MeetingBaseDTO {

	private static final long serialVersionUID = 1L;

	private String siteName;
	private String userName;

	public SiteConferenceDTO(String siteUrl, String siteName, String userName, String option) {
		super.setSiteUrl(siteUrl);
		this.siteName = siteName;
		this.userName = userName;
		super.setOption(option);
	}

	public String getSiteName() {
		return siteName;
	}

	public String getUserName() {
		return userName;
	}
}
