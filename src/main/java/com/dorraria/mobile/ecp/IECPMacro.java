/*
 * Shared string constants naming the SOAP namespace, the remote operations and their parameter
 * names, inherited by both service clients through implements. Each operation has its own
 * parameter constants even where the wire names match, such as siteKey, so one operation's names
 * can change without touching another's. For the parameters the clients send, the number in each
 * constant matches the order in which that property is added.
 */
package com.dorraria.mobile.ecp;

/**
 * Declares only constants; implementing it gives the clients unqualified access to them.
 */
public interface IECPMacro {
	// WebService命名空间
	public static final String NAMESPACE = "http://schemas.xmlsoap.org/soap/encoding/";

	// 接口名称--createConference
	public static final String METHOD_NAME_CREATECONFERENCE = "createConference";

	// 输入参数--createConference
	public static final String CREATECONFERENCE_PARAM_1_SITEKEY = "siteKey";

	public static final String CREATECONFERENCE_PARAM_2_SITEPWD = "sitePwd";

	/**
	 * ECPServiceClient fills this key from the DTO's user id, not from a separate name field.
	 */
	public static final String CREATECONFERENCE_PARAM_3_USERNAME = "userName";

	public static final String CREATECONFERENCE_PARAM_4_USERDISPLAYNAME = "userDisplayName";

	public static final String CREATECONFERENCE_PARAM_5_MEETINGTOPIC = "meetingTopic";

	public static final String CREATECONFERENCE_PARAM_6_MEETINGPWD = "meetingPwd";

	// 接口名称--joinConference
	public static final String METHOD_NAME_JOINCONFERENCE = "joinConference";

	// 输入参数--joinConference
	public static final String JOINCONFERENCE_PARAM_1_SITEKEY = "siteKey";

	public static final String JOINCONFERENCE_PARAM_2_SITEPWD = "sitePwd";

	public static final String JOINCONFERENCE_PARAM_3_MEETINGID = "meetingId";

	public static final String JOINCONFERENCE_PARAM_4_MEETINGKEY = "meetingKey";

	public static final String JOINCONFERENCE_PARAM_5_MEETINGPWD = "meetingPwd";

	public static final String JOINCONFERENCE_PARAM_6_USERNAME = "userName";

	public static final String JOINCONFERENCE_PARAM_7_USERDISPLAYNAME = "userDisplayName";

	/**
	 * Keys are case-sensitive element names, so "Option" here and "option" in the other operations
	 * are different keys.
	 */
	public static final String JOINCONFERENCE_PARAM_8_OPTION = "Option";

	// 接口名称--getmeetinginfo
	public static final String METHOD_NAME_GETMEETINGINFO = "getMeetingInfo";

	// 接口名称--joinMoblieConference
	public static final String METHOD_NAME_JOINMOBLIECONFERENCE = "joinMoblieConference";
	// 接口名称--getAIOServer
	public static final String METHOD_NAME_GETAIOSERVER = "getAIOServer";
	// 接口名称--getSiteConferenceglist
	public static final String METHOD_NAME_GETSITECONFERENCEGLIST = "getSiteConferencegList";
	// 移动相关类相关参数
	public static final String GETSITECONFERENCEGLIT_PARAM_1_SITEURL = "siteUrl";

	public static final String GETSITECONFERENCEGLIT_PARAM_2_USERNAME = "userName";

	public static final String GETSITECONFERENCEGLIT_PARAM_3_OPTION = "option";

	/**
	 * MobileServiceClient.getAIOServer sends the DTO's site name under this key, followed by the
	 * option.
	 */
	public static final String GETAILSERVER_PARAM_1_SITENAME = "siteName";

	public static final String GETAILSERVER_PARAM_2_OPTION = "option";

	/**
	 * The mobile join call sends the DTO's join site URL under this key, then the other five keys
	 * in numbered order.
	 */
	public static final String JOINMOBLIECONFERENCE_PARAM_1_SITEURL = "siteUrl";

	public static final String JOINMOBLIECONFERENCE_PARAM_2_USERNAME = "userName";

	public static final String JOINMOBLIECONFERENCE_PARAM_3_MEETINGID = "meetingId";

	public static final String JOINMOBLIECONFERENCE_PARAM_4_MEETINGPWD = "meetingPwd";

	public static final String JOINMOBLIECONFERENCE_PARAM_5_USERDISPLAYNAME = "userDisplayName";

	public static final String JOINMOBLIECONFERENCE_PARAM_6_OPTION = "option";

	// 输入参数--getMeetingInfo
	public static final String GETMEETINGINFO_PARAM_1_SITEKEY = "siteKey";

	/**
	 * These four keys are sent by ECPServiceClient.getMeetingInfo in numbered order.
	 */
	public static final String GETMEETINGINFO_PARAM_2_SITEPWD = "sitePwd";

	public static final String GETMEETINGINFO_PARAM_3_MEETINGID = "meetingId";

	public static final String GETMEETINGINFO_PARAM_4_OPTION = "option";

}
