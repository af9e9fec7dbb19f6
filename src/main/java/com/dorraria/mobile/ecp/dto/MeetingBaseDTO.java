/*
 * Holds the site and user fields common to the meeting requests as get/set pairs. Each field
 * starts null; JoinConferenceDTO and SiteConferenceDTO fill siteUrl and option through these
 * setters from their constructors.
 */
package com.dorraria.mobile.ecp.dto;

import java.io.Serializable;

/**
 * Site and user fields shared by the web service requests; siteUrl is the service endpoint.
 */
public class MeetingBaseDTO implements Serializable {

	/**
	 * A fixed serialization id: adding a field later doesn't make earlier serialized copies
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String siteUrl;
	private String siteKey;
	private String sitePassword;
	private String userId;
	private String userDisplayName;
	private String option;

	public String getSiteUrl() {
		return siteUrl;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public String getSiteKey() {
		return siteKey;
	}

	public void setSiteKey(String siteKey) {
		this.siteKey = siteKey;
	}

	public String getSitePassword() {
		return sitePassword;
	}

	public void setSitePassword(String sitePassword) {
		this.sitePassword = sitePassword;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserDisplayName() {
		return userDisplayName;
	}

	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}
}
