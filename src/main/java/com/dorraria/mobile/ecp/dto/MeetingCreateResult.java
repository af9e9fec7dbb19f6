package com.dorraria.mobile.ecp.dto;

import org.xml.sax.SAXException;

/**
 * The create-meeting response. Unlike the other results, the meeting id and port are parsed into
 * ints.
 */
public class MeetingCreateResult extends BaseResultDTO {

	private static final long serialVersionUID = 6219315203677959264L;

	private static final String MEETING_TAG = "TbMeetingResult";
	private static final String MEETINGID_TAG = "meetingId";
	private static final String MEETINGKEY_TAG = "meetingKey";
	private static final String MEETINGP2P_TAG = "p2p";
	private static final String MEETINGIP_TAG = "msIp";
	private static final String MEETINGPORT_TAG = "msPort";

	/**
	 * The handler below reads p2p from the response; it also changes through setP2p.
	 */
	private int p2p;
	/**
	 * meetingId and meetingPort stay 0 when the response lacks them, so 0 cannot be told apart
	 * from absent.
	 */
	private int meetingId;
	private String meetingKey;
	private String meetingIp;
	private int meetingPort;

	/**
	 * 构造方法
	 * 
	 * @param result
	 *            操作代码
	 * @param err
	 *            错误信息
	 */
	public MeetingCreateResult(int result, String err) {
		super.setResult(result);
		super.setError(err);
	}

	public MeetingCreateResult() {
	}

	/**
	 * @return the p2p
	 */
	public int getP2p() {
		return p2p;
	}

	/**
	 * @param p2p
	 *            the p2p to set
	 */
	public void setP2p(int p2p) {
		this.p2p = p2p;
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
	 * @param serverIp
	 *            the serverIp to set
	 */
	public void setMeetingIp(String serverIp) {
		this.meetingIp = serverIp;
	}

	/**
	 * @return the meetingIp
	 */
	public String getMeetingIp() {
		return meetingIp;
	}

	/**
	 * @param serverPort
	 *            the serverPort to set
	 */
	public void setMeetingPort(int serverPort) {
		this.meetingPort = serverPort;
	}

	/**
	 * @return the meetingPort
	 */
	public int getMeetingPort() {
		return meetingPort;
	}

	/**
	 * 根据指定的xml文档创建对象
	 * 
	 * @param xml
	 *            指定的xml文档
	 * @return MeetingCreateResult对象
	 */
	public MeetingCreateResult formatFromXml(String xml) {
		ResultContentHandler handler = new ResultContentHandler();
		boolean result = handler.parse(xml);

		if (result == false) {
			// Parse failure code -9999 overwrites any result code already read.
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
			tempVal = tempVal.trim();

			// Trimmed text that is empty, such as indentation between elements, is ignored.
			if ((tempVal != null) && (tempVal.length() > 0)) {
				if ("result".equals(super.getTagName())) {
					MeetingCreateResult.this
							.setResult(Integer.parseInt(tempVal));
				} else if ("error".equals(super.getTagName())) {
					MeetingCreateResult.this.setError(tempVal);
				} else if (MEETINGID_TAG.equals(super.getTagName())) {
					// Text like "abc", or a number above 2147483647, throws NumberFormatException
					// out of the callback.
					MeetingCreateResult.this
							.setMeetingId(Integer.parseInt(tempVal));
				} else if (MEETINGKEY_TAG.equals(super.getTagName())) {
					MeetingCreateResult.this.setMeetingKey(tempVal);
				} else if (MEETINGP2P_TAG.equals(super.getTagName())) {
					MeetingCreateResult.this.setP2p(Integer.parseInt(tempVal));
				} else if (MEETINGIP_TAG.equals(super.getTagName())) {
					MeetingCreateResult.this.setMeetingIp(tempVal);
				} else if (MEETINGPORT_TAG.equals(super.getTagName())) {
					// The port is parsed the same way and throws on non-digit text.
					MeetingCreateResult.this
							.setMeetingPort(Integer.parseInt(tempVal));
				}
			}
		}
	}
}
