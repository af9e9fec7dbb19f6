package com.dorraria.mobile.ecp.dto;

import java.io.Serializable;

/**
 * Result code and error text common to every web service reply; 0 is success.
 */
public class BaseResultDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int result;
	private String error;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
