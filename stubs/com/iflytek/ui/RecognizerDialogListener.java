/*
 * Stand-in for the iFlytek speech SDK (com.iflytek), not the real SDK: no recognition service;
 * the dialog takes the text typed into it as what was said. Only the members this project calls.
 */
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {

	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	/** error is null when the recognition ended normally. */
	void onEnd(SpeechError error);
}
