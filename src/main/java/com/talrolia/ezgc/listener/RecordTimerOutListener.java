package com.talrolia.ezgc.listener;

/**
 * Told when the longest allowed recording time has passed.
 */
public interface RecordTimerOutListener {
	void timerOut();
}
