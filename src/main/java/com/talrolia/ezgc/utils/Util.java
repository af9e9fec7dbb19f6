package com.talrolia.ezgc.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number helpers.
 */
public class Util {

	/**
	 * value rounded half up to the given number of decimals.
	 */
	public static double getCustomDouble(int decimals, double value) {
		return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * True when value is 0 at the given number of decimals.
	 */
	public static boolean isDoubleZero(double value, int decimals) {
		return getCustomDouble(decimals, value) == 0;
	}
}
