package com.dorraria.mobile.ecp.dto;

/**
 * A create-meeting request. Site credentials and user identity go to MeetingBaseDTO; only the
 * topic and meeting password live here.
 */
public class MeetingCreateDTO extends MeetingBaseDTO {

	private static final long serialVersionUID = 6379427728815771276L;

	private String meetingTopic;
	private String meetingPwd;

	/**
	 * 构造方法
	 * 
	 * @param siteUrl
	 *            站点URL
	 * @param siteKey
	 *            授权码
	 * @param userId
	 *            站点的访问用户名
	 * @param sitePwd
	 *            站点的访问密码
	 * @param userDisplayName
	 *            用户注册登录名
	 * @param meetingTopic
	 *            会议主题
	 * @param meetingPwd
	 *            会议密码
	 */
	public MeetingCreateDTO(String siteUrl, String siteKey, String sitePwd,
			String userId, String userDisplayName, String meetingTopic,
			String meetingPwd) {
		// Argument order is siteUrl, siteKey, sitePwd, userId, unlike the parameter list above.
		// All are strings, so swapping two still compiles.
		super.setSiteUrl(siteUrl);
		super.setSiteKey(siteKey);
		super.setSitePassword(sitePwd);
		super.setUserId(userId);
		super.setUserDisplayName(userDisplayName);
		this.setMeetingTopic(meetingTopic);
		this.setMeetingPwd(meetingPwd);
	}

	/**
	 * @return the meetingTopic
	 */
	public String getMeetingTopic() {
		return meetingTopic;
	}

	/**
	 * @param meetingTopic
	 *            the meetingTopic to set
	 */
	public void setMeetingTopic(String meetingTopic) {
		this.meetingTopic = meetingTopic;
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
}
