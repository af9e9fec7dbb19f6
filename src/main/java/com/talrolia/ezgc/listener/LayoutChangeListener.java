package com.talrolia.ezgc.listener;

/**
 * Told when the scroll layout moves from one page to another.
 */
public interface LayoutChangeListener {
	void doChange(int oldIndex, int newIndex);
}
