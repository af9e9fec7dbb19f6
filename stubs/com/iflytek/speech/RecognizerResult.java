/*
 * Stand-in for the iFlytek speech SDK (com.iflytek), not the real SDK: no recognition service;
 * the dialog takes the text typed into it as what was said. Only the members this project calls.
 */
package com.iflytek.speech;

/** One piece of recognised text. */
public class RecognizerResult {

	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
