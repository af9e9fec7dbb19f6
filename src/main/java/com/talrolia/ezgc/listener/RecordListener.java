package com.talrolia.ezgc.listener;

/**
 * Told by a voice clip row when its clip at the given position is to be played (or stopped) or
 * removed.
 */
public interface RecordListener {
	void record(int position);

	void delete(int position);
}
