/*
 * Turns a wheel position into the number minValue + position, as plain text or through the format,
 * and gives the wheel its item count and the widest text length, which it sizes itself by.
 */
package com.talrolia.ezgc.ui.wheelview;

/**
 * Wheel adapter of the whole numbers from minValue to maxValue, shown with a format such as
 * "%02d".
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		// A negative minimum adds one character for the minus sign: from -5 to 12 the longest is
		// 12, so 2 + 1 = 3.
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}
