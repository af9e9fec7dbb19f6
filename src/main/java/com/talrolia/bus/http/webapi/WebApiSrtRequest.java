package com.talrolia.bus.http.webapi;

import com.talrolia.bus.common.SrtRequest;

/**
 * A request of the HTTP data bus: the common request with the client's IP address.
 */
public class WebApiSrtRequest extends SrtRequest {

	private static final long serialVersionUID = -2787542317094453041L;
	private String clientIP;

	public String getClientIP() {
		return clientIP;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}
}
