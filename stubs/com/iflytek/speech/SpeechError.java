/*
 * Stand-in for the iFlytek speech SDK (com.iflytek), not the real SDK: no recognition service;
 * the dialog takes the text typed into it as what was said. Only the members this project calls.
 */
package com.iflytek.speech;

/** Why a recognition ended without a result (the dialog was cancelled). */
public class SpeechError extends Exception {

	private static final long serialVersionUID = 1L;

	public SpeechError(String description) {
		super(description);
	}
}
