/*
 * Input filter that caps the digits after the first '.' at mDigLength and the whole text at mMax
 * characters.
 */
package com.talrolia.fmcg.util;

import android.text.InputFilter;
import android.text.Spanned;

public class DigLengthFilter implements InputFilter {
	private int mDigLength;
	private int mMax;
	
	public DigLengthFilter(int digLength, int max) {
		mDigLength = digLength;
		mMax = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,int dend) {
		// 删除等特殊字符，直接返回
		if ("".equals(source.toString())) {
			return null;
		}
		
		String dValue = dest.toString();
		String[] splitArray = dValue.split("\\.");
		if (splitArray.length > 1) 
		{
			int index = dValue.indexOf(".");
			String dotValue = splitArray[1];
			// For example, with digLength 2 and the text "3.14", diff is 1, so a character typed
			// after the dot is cut to nothing. With "3.1", diff is 0 and the input passes.
			int diff = dotValue.length() + 1 - mDigLength;
			if (diff > 0 && dstart > index) {     
				return source.subSequence(start, end - diff);  
			}
		}
		
		// keep is the room left once the replaced range is removed. Returning null accepts the
		// source unchanged, and "" rejects it.
		int keep = mMax - (dest.length() - (dend - dstart));
		if (keep <= 0) {
			return "";
		} else if (keep >= end - start) {
			return null;
		} else {
			return source.subSequence(start, start + keep);
		}
	}
}
