/*
 * Static checks for form fields. Each returns a VerifyResult: on success, verifyIndex is 0 and the
 * accepted text is in newContent; on failure, verifyIndex holds an error code and newContent stays
 * null. Empty input gives FORM_ERROR_EMPTY, and text longer than a positive size gives
 * FORM_ERROR_OUTSIZE. All four format errors share the value 3, so the code alone does not say
 * which check failed.
 */
package com.talrolia.fmcg.util;

import com.talrolia.ezgc.utils.StringUtil;

import java.util.regex.Pattern;

public class FormVerifyUtil {
	public static final int FORM_ERROR_EMPTY = 0x01;
	public static final int FORM_ERROR_OUTSIZE = 0x02;
	public static final int FORM_ERROR_EMAIL_ILLEGAL = 0x03;
	public static final int FORM_ERROR_TELEPHONE_ILLEGAL = 0x03;
	public static final int FORM_ERROR_NUMBER_ILLEGAL = 0x03;
	public static final int FORM_ERROR_FAX_ILLEGAL = 0x03;
	
	private static final Pattern EMAIL_PATTERN = Pattern.compile("^\\w{0}$|^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");

	public static VerifyResult verifyOutSize(String content, int size) {
		VerifyResult vrel = new VerifyResult();
		if (StringUtil.isEmpty(content)) {
			vrel.verifyIndex = FORM_ERROR_EMPTY;
			return vrel;
		}
		if (size > 0 && content.length() > size) {
			vrel.verifyIndex = FORM_ERROR_OUTSIZE;
			return vrel;
		}
		vrel.newContent = content;
		return vrel;
	}
	
	public static VerifyResult verifyTelephone(String content) {
		VerifyResult vrel = new VerifyResult();
		if (StringUtil.isEmpty(content)) {
			vrel.verifyIndex = FORM_ERROR_EMPTY;
			return vrel;
		}
		// The 7 to 22 range is measured on the trimmed text, before any characters are rewritten.
		int size = content.trim().length();
		if (size > 22 || size < 7) {
			vrel.verifyIndex = FORM_ERROR_OUTSIZE;
			return vrel;
		}
		StringBuilder newStr = new StringBuilder(size);
		char[] chars = content.trim().toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Digits are kept, and '-' is kept only past index 4. A '+' at index 0 becomes "00"
			// and a '+' elsewhere is dropped. Any other character fails the check.
			if (chars[i] >= '0' && chars[i] <= '9') {
				newStr.append(chars[i]);
			} else if (chars[i] == '-') {
				if (i > 4) {
					newStr.append(chars[i]);
				}
			} else if (chars[i] == '+'){
				if (i == 0) {
					newStr.append('0').append('0');
				}
			} else {
				vrel.verifyIndex = FORM_ERROR_TELEPHONE_ILLEGAL;
				return vrel;
			}
		}
		
		// A leading country code 86 is removed. For example, "+8612345678901" becomes
		// "008612345678901", which is longer than 11, so four characters go and "12345678901" is
		// left. "8612345678" is longer than 9 and becomes "12345678".
		String tmpStr = newStr.toString();
		if (tmpStr.startsWith("0086")) {
			if (tmpStr.length() > 11) {
				newStr.delete(0, 4);
			} else {
				newStr.delete(0, 2);
			}
		} else if (tmpStr.startsWith("86") && tmpStr.length() > 9) {
			newStr.delete(0, 2);
		}
		vrel.newContent = newStr.toString();
		
		return vrel;
	}
	
	public static VerifyResult verifyEMail(String content, int size) {
		VerifyResult vrel = new VerifyResult();
		if (StringUtil.isEmpty(content)) {
			vrel.verifyIndex = FORM_ERROR_EMPTY;
			return vrel;
		}
		
		if (size > 0 && content.length() > size) {
			vrel.verifyIndex = FORM_ERROR_OUTSIZE;
			return vrel;
		}
		
		// matches() requires the whole string to fit the pattern.
		boolean isEmail = EMAIL_PATTERN.matcher(content).matches();
		if (!isEmail) {
			vrel.verifyIndex = FORM_ERROR_EMAIL_ILLEGAL;
		} else {
			vrel.newContent = content;
		}
		
		return vrel;
	}
	
	public static VerifyResult verifyNumber(String content, int size) {
		VerifyResult vrel = new VerifyResult();
		if (StringUtil.isEmpty(content)) {
			vrel.verifyIndex = FORM_ERROR_EMPTY;
			return vrel;
		}
		
		if (size > 0 && content.length() > size) {
			vrel.verifyIndex = FORM_ERROR_OUTSIZE;
			return vrel;
		}
		
		// The length check above uses the untrimmed text. newContent is set to the trimmed text
		// only when the input passes.
		char[] chars = content.trim().toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] >= '0' && chars[i] <= '9') {
				continue;
			}
			
			vrel.verifyIndex = FORM_ERROR_NUMBER_ILLEGAL;
			return vrel;
		}
		
		vrel.newContent = content.trim();
		return vrel;
	}
	
	public static VerifyResult verifyFaxnum(String content, int size) {
		VerifyResult vrel = new VerifyResult();
		if (StringUtil.isEmpty(content)) {
			vrel.verifyIndex = FORM_ERROR_EMPTY;
			return vrel;
		}
		
		if (size > 0 && content.length() > size) {
			vrel.verifyIndex = FORM_ERROR_OUTSIZE;
			return vrel;
		}
		
		// Digits, '-' and '+' are accepted in any position. Unlike verifyTelephone, newContent
		// here is the original, untrimmed text.
		char[] chars = content.trim().toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] >= '0' && chars[i] <= '9') {
				continue;
			} else if (chars[i] == '-') {
				continue;
			} else if (chars[i] == '+'){
				continue;
			} else {
				vrel.verifyIndex = FORM_ERROR_FAX_ILLEGAL;
				return vrel;
			}
		}
		
		vrel.newContent = content;
		return vrel;
	}
	
	/**
	 * verifyIndex stays 0 when a check passes.
	 */
	public static class VerifyResult {
		public String newContent = null;
		public int verifyIndex = 0;
	}
}
