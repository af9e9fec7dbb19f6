/*
 * Holds the outcome of a request for an AIO server address: a result code and error text from
 * BaseResultDTO, plus the server IP and port as strings. formatFromXml passes the response XML to
 * an inner SAX handler. The handler's characters callback writes each non-blank text into this
 * same instance, choosing the field by the current tag name. The method then returns that
 * instance, so one object is both the parse target and the result.
 */
package com.dorraria.mobile.ecp.dto;

import org.xml.sax.SAXException;

public class GetAioServerResultDTO extends BaseResultDTO {
	private static final long serialVersionUID = 7318707044398343930L;
	/**
	 * Tag matching is exact and case-sensitive, so the response must use the upper-case element
	 * names "AIO_PORT" and "AIO_IP" for the port and IP to be filled.
	 */
	private static final String AioServer_PORT_TAG = "AIO_PORT";
	private static final String AioServer_IP_TAG = "AIO_IP";

	/**
	 * 构造方法
	 * 
	 * @param result
	 *            操作代码
	 * @param err
	 *            错误信息
	 */
	public GetAioServerResultDTO(int result, String err) {
		super.setResult(result);
		super.setError(err);
	}

	public GetAioServerResultDTO() {
	}

	/**
	 * Both values stay raw strings and the port is never converted, so a non-numeric port such as
	 * "abc" is stored without error.
	 */
	private String mStrAioServerIp;
	private String mStrAioServerPort;
	
	/**
	 * @return the AIO server IP
	 */
	public String getAioServerIp() {
		return mStrAioServerIp;
	}
	
	public void setAioServerIp(String strAioIp) {
		this.mStrAioServerIp = strAioIp;
	}
	/**
	 * @return the AIO server port
	 */
	public String getAioServerPort() {
		return mStrAioServerPort;
	}
	
	public void setAioServerPort(String strAioPort) {
		this.mStrAioServerPort = strAioPort;
	}

	/**
	 * 根据指定的xml文档创建对象
	 * 
	 * @param xml
	 *            指定的xml文档
	 * @return GetAioServerResultDTO对象
	 */
	public GetAioServerResultDTO formatFromXml(String xml) {
		ResultContentHandler handler = new ResultContentHandler();
		boolean result = handler.parse(xml);

		// On failure, -9999 replaces any result code read earlier in the document, while an IP or
		// port already parsed stays set.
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
			// Trimming and skipping empty text keeps indentation whitespace between elements from
			// ever reaching the setters.
			String tempVal = new String(ch, start, length);
			tempVal = tempVal.trim();

			if ((tempVal != null) && (tempVal.length() > 0)) {
				if ("result".equals(super.getTagName())) {
					// Integer.parseInt throws NumberFormatException for non-numeric text such as
					// "OK"; " 0 " works because the text was trimmed first.
					GetAioServerResultDTO.this.setResult(Integer
							.parseInt(tempVal));
				} else if ("error".equals(super.getTagName())) {
					GetAioServerResultDTO.this.setError(tempVal);
				} 
				else if ("result".equals(super.getTagName())) {
					GetAioServerResultDTO.this.setResult(Integer
							.parseInt(tempVal));
				} else if ("error".equals(super.getTagName())) {
					GetAioServerResultDTO.this.setError(tempVal);
				} else if (AioServer_IP_TAG.equals(super.getTagName())) {
					GetAioServerResultDTO.this.setAioServerIp(tempVal);
				} else if (AioServer_PORT_TAG.equals(super.getTagName())) {
					GetAioServerResultDTO.this.setAioServerPort(tempVal);
				} 
				

			}
		}
	}
}
