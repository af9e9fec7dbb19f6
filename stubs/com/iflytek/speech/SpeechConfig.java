/*
 * Stand-in for the iFlytek speech SDK (com.iflytek), not the real SDK: no recognition service;
 * the dialog takes the text typed into it as what was said. Only the members this project calls.
 */
package com.iflytek.speech;

public class SpeechConfig {

	/** Recording sample rates. */
	public enum RATE {
		rate8k, rate11k, rate16k, rate22k
	}
}
