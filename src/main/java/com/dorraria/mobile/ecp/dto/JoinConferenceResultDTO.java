/*
 * Holds the reply to a conference join request: a result code and error from BaseResultDTO, plus
 * the meeting id, user sequence id, media server IP and port, site name and id, and meeting key.
 * formatFromXml parses the reply with an inner SAX handler that writes each non-blank text into
 * this instance by tag name. It then returns this, so the call can be chained after the
 * no-argument constructor.
 */
package com.dorraria.mobile.ecp.dto;

import org.xml.sax.SAXException;

public class JoinConferenceResultDTO extends BaseResultDTO {

	private static final long serialVersionUID = -2224606878707929632L;
	
	/**
	 * Tag constants must match the reply's element names exactly, including case; "meetingId" and
	 * "meetingID" are different tags.
	 */
	private static final String MEETINGID_TAG = "meetingId";
	private static final String USERSEQUENCEID_TAG = "userSequenceId";

	private static final String MSIP_TAG = "msIp";
	private static final String MSPORT_TAG = "msPort";
	private static final String SITENAME_TAG = "siteName";
	private static final String SITEID_TAG = "siteId";
	private static final String MEETINGKEY_TAG = "meetingKey";

	/**
	 * All seven fields are strings, so only the "result" tag is converted to a number; a port such
	 * as "8080" is stored as text and callers must parse it themselves.
	 */
	private String meetingId;
	private String userSequenceId;
	private String msIp;
	private String msPort;
	private String siteName;
	private String siteId;
	private String meetingKey;

	/**
	 * @return the siteId
	 */
	public String getSiteId() {
		return siteId;
	}

	/**
	 * @param siteId
	 *            the siteId to set
	 */
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	/**
	 * @return the siteName
	 */
	public String getSiteName() {
		return siteName;
	}

	/**
	 * @param siteName
	 *            the siteName to set
	 */
	public void setSiteName(String siteName) {
		this.siteName = siteName;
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
	 * @return the msPort
	 */
	public String getMsPort() {
		return msPort;
	}

	/**
	 * @param msPort
	 *            the msPort to set
	 */
	public void setMsPort(String msPort) {
		this.msPort = msPort;
	}

	/**
	 * @return the msIp
	 */
	public String getMsIp() {
		return msIp;
	}

	/**
	 * @param msIp
	 *            the msIp to set
	 */
	public void setMsIp(String msIp) {
		this.msIp = msIp;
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

	/**
	 * @return the userSequenceId
	 */
	public String getUserSequenceId() {
		return userSequenceId;
	}

	/**
	 * @param userSequenceId
	 *            the userSequenceId to set
	 */
	public void setUserSequenceId(String userSequenceId) {
		this.userSequenceId = userSequenceId;
	}

	/**
	 * 构造方法
	 * 
	 * @param result
	 *            操作代码
	 * @param err
	 *            错误信息
	 */
	public JoinConferenceResultDTO(int result, String err) {
		// Sets the code and text directly, for a result built without any XML to parse.
		super.setResult(result);
		super.setError(err);
	}

	public JoinConferenceResultDTO() {
	}

	/**
	 * 根据指定的xml文档创建对象
	 * 
	 * @param xml
	 *            指定的xml文档
	 * @return JoinConferenceResultDTO对象
	 */
	public JoinConferenceResultDTO formatFromXml(String xml) {
		// A fresh handler is made on each call, but it writes into the enclosing instance. Parsing
		// a second document into the same object therefore overwrites only the fields found in
		// that document and keeps the rest.
		ResultContentHandler handler = new ResultContentHandler();
		boolean result = handler.parse(xml);

		// -9999 overwrites any result code read before parsing failed, and fields filled before
		// the failure are kept.
		if (result == false) {
			this.setResult(-9999);
			super.setError("解析接口返回xml失败");
		}

		return this;
	}

	private class ResultContentHandler extends XMLBaseHandler {

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String tempVal = new String(ch, start, length);

			// Trimming and then skipping empty strings stops whitespace-only text between elements
			// from being stored.
			tempVal = tempVal.trim();

			if ((tempVal != null) && (tempVal.length() > 0)) {
				if ("result".equals(super.getTagName())) {
					// parseInt throws NumberFormatException for non-numeric text such as "OK"; a
					// padded " 0 " works because tempVal was trimmed.
					JoinConferenceResultDTO.this.setResult(Integer
							.parseInt(tempVal));
				} else if ("error".equals(super.getTagName())) {
					JoinConferenceResultDTO.this.setError(tempVal);
				} else if (MSIP_TAG.equals(super.getTagName())) {
					JoinConferenceResultDTO.this.setMsIp(tempVal);
				} else if (MEETINGID_TAG.equals(super.getTagName())) {
					JoinConferenceResultDTO.this.setMeetingId(tempVal);
				} else if (MSPORT_TAG.equals(super.getTagName())) {
					JoinConferenceResultDTO.this.setMsPort(tempVal);
				} else if (USERSEQUENCEID_TAG.equals(super.getTagName())) {
					JoinConferenceResultDTO.this.setUserSequenceId(tempVal);
				} else if (SITEID_TAG.equals(super.getTagName())) {
					JoinConferenceResultDTO.this.setSiteId(tempVal);
				} else if (SITENAME_TAG.equals(super.getTagName())) {
					JoinConferenceResultDTO.this.setSiteName(tempVal);
				} else if (MEETINGKEY_TAG.equals(super.getTagName())) {
					JoinConferenceResultDTO.this.setMeetingKey(tempVal);
				}
			}
		}
	}
}
