/*
 * Encodes and decodes comma-separated lists in which '/' escapes a literal '/' or ','.
 * replaceForComma escapes each element and joins them with commas. sliptForComma reverses this in
 * one pass, splitting on unescaped commas and unescaping "//" and "/,".
 */
package com.talrolia.fmcg.util;

import java.util.ArrayList;

public class SplitStringParser {
	private final static char ESC_SLASH_CHAR = '/';
	private final static char SEP_COMMA_CHAR = ',';

	/**
	 * Returns null for null or empty input. diagSum is 1 while an escape slash waits for its next
	 * character. E.g. "a//b,c/,d" yields ["a/b", "c,d"], and "a," yields ["a", ""].
	 */
	public static String[] sliptForComma(String splitString) {
		if (splitString == null || splitString.length() == 0)
			return null;
		ArrayList<String> al = new ArrayList<String>();
		StringBuilder sBuilder = new StringBuilder(splitString.length());
		char[] chs = splitString.toCharArray();
		int diagSum = 0;

		for (int i = 0; i < chs.length; i++) {
			switch (chs[i]) {
			case ESC_SLASH_CHAR:
				if (diagSum > 0) {
					sBuilder.append(chs[i]);
					diagSum--;
				} else {
					diagSum++;
				}
				break;
			case SEP_COMMA_CHAR:
				if (diagSum > 0) {
					sBuilder.append(chs[i]);
					diagSum--;
				} else {
					al.add(sBuilder.toString());
					// The builder holds at most i characters here, so deleting up to i clears it
					// for the next field.
					sBuilder.delete(0, i);
				}
				break;
			default:
				sBuilder.append(chs[i]);
				break;
			}

			if (i == (chs.length - 1)) {
				al.add(sBuilder.toString());
				sBuilder.delete(0, i);
			}
		}
		return al.toArray(new String[0]);
	}
	
	public static String replaceForComma(String[] splitStrings) {
		if (splitStrings == null || splitStrings.length == 0)
			return "";
		
		StringBuilder sBuilder = new StringBuilder(1024);
		// A null or empty element adds nothing but still gets its comma, so it decodes back as an
		// empty field.
		for (String tmp : splitStrings) {
			replaceForComma(tmp, sBuilder);
			sBuilder.append(SEP_COMMA_CHAR);
		}
		
		if (sBuilder.length() > 0)
			sBuilder.deleteCharAt(sBuilder.length() - 1);
		
		return sBuilder.toString();
	}

	/**
	 * Appends the escaped text to sBuilder and returns the builder's whole contents, not just this
	 * piece. Null or empty input appends nothing and returns "".
	 */
	public static String replaceForComma(String splitString, StringBuilder sBuilder) {
		if (splitString == null || splitString.length() == 0)
			return "";
		
		char[] chs = splitString.toCharArray();
		
		for (char ch : chs) {
			switch (ch) {
			case ESC_SLASH_CHAR:
				sBuilder.append(ESC_SLASH_CHAR).append(ESC_SLASH_CHAR);
				break;
			case SEP_COMMA_CHAR:
				sBuilder.append(ESC_SLASH_CHAR).append(SEP_COMMA_CHAR);
				break;
			default:
				sBuilder.append(ch);
				break;
			}
		}
		
		return sBuilder.toString();
	}
}
