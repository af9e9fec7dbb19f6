/*
 * Holds a meeting-info reply: a result code and error, plus meeting id, topic, two passwords, time
 * zone, real start time, open flag, host name and state, all as strings. formatFromXml first masks
 * every '&' in the XML with the INSTEAD_TAG marker. It then feeds the masked text to an inner SAX
 * handler, which writes each non-blank text into this instance by tag name. setMeetingTopic turns
 * the marker back into '&', and the instance itself is returned.
 */
package com.dorraria.mobile.ecp.dto;

import org.xml.sax.SAXException;

public class MeetingInfoResult extends BaseResultDTO {

	private static final long serialVersionUID = -1804416151041007809L;

	private static final String MEETINGID_TAG = "meetingId";
	private static final String MEETINGTOPIC_TAG = "meetingTopic";
	/**
	 * These tag names mix cases: "MeetingOriPwd", "MeetingHostPwd" and "MeetingTimeZone" start
	 * upper case while "meetingReallyStartTime" does not. Matching is exact, so each string must
	 * equal the reply's element name.
	 */
	private static final String MeetingOriPwd_TAG = "MeetingOriPwd";
	private static final String MeetingHostPwd_TAG = "MeetingHostPwd";
	private static final String MEETINGTIMEZONE_TAG = "MeetingTimeZone";
	private static final String MeetingReallyStartTime_TAG = "meetingReallyStartTime";
	private static final String MeetingOpenFlag_TAG = "meetingOpenFlag";
	private static final String HOSTNAME_TAG = "hostName";
	private static final String MeetingState_TAG = "meetingState";
	/**
	 * The literal character that formatFromXml masks and setMeetingTopic restores.
	 */
	private static final String AND_TAG_RESULT = "&";
	// stands in for '&' while the XML is parsed
	private static final String INSTEAD_TAG = "^@^";
	
	private String meetingId;
	private String MeetingOriPwd;
	private String meetingHostPwd;
	private String meetingTimeZone;
	private String meetingOpenFlag;
	private String meetingTopic;
	private String meetingReallyStartTime;
	private String hostName;
	private String meetingState;
	private String meetingIsvoip;

	public String getMeetingTopic() {
		return meetingTopic;
	}

	public void setMeetingTopic(String meetingTopic) {
		// Undoes the masking from formatFromXml, so "Q^@^A" is stored as "Q&A". The argument must
		// not be null, since replace is called on it.
		this.meetingTopic = meetingTopic.replace(INSTEAD_TAG, AND_TAG_RESULT);
	}

	
	public String getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}

	
	public String getMeetingOriPwd() {
		return MeetingOriPwd;
	}

	public void setMeetingOriPwd(String meetingOriPwd) {
		this.MeetingOriPwd = meetingOriPwd;
	}

	
	public String getMeetingHostPwd() {
		return meetingHostPwd;
	}

	public void setMeetingHostPwd(String meetingHostPwd) {
		this.meetingHostPwd = meetingHostPwd;
	}
	
	
	public String getMeetingTimeZone() {
		return meetingTimeZone;
	}

	public void setMeetingTimeZone(String meetingTimeZone) {
		this.meetingTimeZone = meetingTimeZone;
	}
	
	
	public String getMeetingReallyStartTime() {
		return meetingReallyStartTime;
	}

	public void setMeetingReallyStartTime(String meetingReallyStartTime) {
		this.meetingReallyStartTime = meetingReallyStartTime;
	}
	
	
	public String getMeetingOpenFlag() {
		return meetingOpenFlag;
	}

	public void setMeetingOpenFlag(String meetingOpenFlag) {
		this.meetingOpenFlag = meetingOpenFlag;
	}
	
	
	
	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	
	public String getMeetingState() {
		return meetingState;
	}
	
	public void setMeetingState(String meetingState) {
		this.meetingState = meetingState;
	}

	public String getMeetingIsvoip() {
		return meetingIsvoip;
	}

	public void setMeetingIsvoip(String meetingIsvoip) {
		this.meetingIsvoip = meetingIsvoip;
	}

	/**
	 * 构造方法
	 * 
	 * @param result
	 *            操作代码
	 * @param err
	 *            错误信息
	 */
	public MeetingInfoResult(int result, String err) {
		// Sets the code and text directly, for a result built without parsing any XML.
		super.setResult(result);
		super.setError(err);
	}

	public MeetingInfoResult() {
	}

	/**
	 * 根据指定的xml文档创建对象
	 * 
	 * @param xml
	 *            指定的xml文档
	 * @return MeetingInfoResult对象
	 */
	public MeetingInfoResult formatFromXml(String xml) {
		ResultContentHandler handler = new ResultContentHandler();
		// Every '&' is swapped for the marker before parsing, so a bare '&' in a value does not
		// make the parse fail. "R&D" is parsed as "R^@^D" and restored to "R&D". Entity references
		// are no longer decoded: "A&amp;B" comes back as "A&amp;B". Only the topic setter restores
		// '&'; other fields keep the marker. A null xml throws NullPointerException.
		String xmlResult = xml.replace(AND_TAG_RESULT, INSTEAD_TAG);
		boolean result = handler.parse(xmlResult);

		// The failure code here is -9000, not the -9999 the other result DTOs set, so callers
		// testing for a parse failure must check this value. Fields read before the failure stay
		// set.
		if (result == false) {
			this.setResult(-9000);
			super.setError("解析接口返回xml失败");
		}

		return this;
	}

	private class ResultContentHandler extends XMLBaseHandler {

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String tempVal = new String(ch, start, length);
			tempVal = tempVal.trim();

			// Only trimmed, non-empty text reaches the setters, so whitespace between elements
			// never overwrites a value.
			if ((tempVal != null) && (tempVal.length() > 0)) {
				if ("result".equals(super.getTagName())) {
					// parseInt throws NumberFormatException for non-numeric text such as "OK"; a
					// padded " 0 " works because tempVal was trimmed.
					MeetingInfoResult.this
							.setResult(Integer.parseInt(tempVal));
				} else if ("error".equals(super.getTagName())) {
					MeetingInfoResult.this.setError(tempVal);
				} else if (MEETINGID_TAG.equals(super.getTagName())) {
					// meetingId stays a string here even though MeetingInfoDTO sends it as an int,
					// so a reply value such as "00123" keeps its leading zeros.
					MeetingInfoResult.this.setMeetingId(tempVal);
				} else if (MEETINGTOPIC_TAG.equals(super.getTagName())) {
					MeetingInfoResult.this.setMeetingTopic(tempVal);
				} else if (MeetingOriPwd_TAG.equals(super.getTagName())) {
					MeetingInfoResult.this.setMeetingOriPwd(tempVal);	
				} else if (MeetingHostPwd_TAG.equals(super.getTagName())) {
					MeetingInfoResult.this.setMeetingHostPwd(tempVal);
				} else if (MEETINGTIMEZONE_TAG.equals(super.getTagName())) {
					MeetingInfoResult.this.setMeetingTimeZone(tempVal);
				} else if (MeetingReallyStartTime_TAG.equals(super.getTagName())) {
					MeetingInfoResult.this.setMeetingReallyStartTime(tempVal);
				} else if (MeetingOpenFlag_TAG.equals(super.getTagName())) {
					MeetingInfoResult.this.setMeetingOpenFlag(tempVal);
				} else if (HOSTNAME_TAG.equals(super.getTagName())) {
					MeetingInfoResult.this.setHostName(tempVal);
				} else if (MeetingState_TAG.equals(super.getTagName())) {
					MeetingInfoResult.this.setMeetingState(tempVal);
				} 
			}
		}
	}
}
