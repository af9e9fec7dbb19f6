/*
 * Orders ConditionInfo items by the first pinyin spelling that PinyinUtil returns for each name.
 * It compares the first characters, then the whole spellings with String.compareTo. A null on
 * either side compares as equal.
 */
package com.talrolia.fmcg.util;

import android.content.Context;

import com.talrolia.ezgc.utils.PinyinUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.ConditionInfo;

import java.util.Comparator;

public class ConditionSort implements Comparator<ConditionInfo> {
	private Context mContext;
	
	public ConditionSort(Context context) {
		mContext = context;
	}

	@Override
	public int compare(ConditionInfo obj0, ConditionInfo obj1) {
		int ret = 0;
		if(obj0 == null || obj1 == null)
			return ret;
		
		// The PinyinUtil instance is fetched on every compare, using the context stored by the
		// constructor.
		PinyinUtil pinyinUtil = PinyinUtil.getInstance(mContext);
		String[] quanPins0 = pinyinUtil.getPinyins(obj0.getName());
		String[] quanPins1 = pinyinUtil.getPinyins(obj1.getName());
		
		// Only the first of the returned spellings decides the order.
		String quanPin0 = quanPins0[0];
		String quanPin1 = quanPins1[0];
		
		ret = compareString(quanPin0, quanPin1);

		return ret;
	}
	
	/**
	 * An empty left string gives -1 unless both are empty. An empty right string gives 1. So ("",
	 * "b") is -1 and ("b", "") is 1.
	 */
	private int compareString(String quanPin1, String quanPin2) {
		int ret = -1;
		if (StringUtil.isEmpty(quanPin1)) {
			if (StringUtil.isEmpty(quanPin2)) {
				ret = 0;
			}
		} else {
			if (StringUtil.isEmpty(quanPin2)) {
				ret = 1;
			} else {
				// For example, "bei" against "an" gives 1 because 'b' > 'a'. "an" against "ao"
				// share 'a' and fall through to compareTo, which gives a negative result.
				char aChar = quanPin1.charAt(0);
				char bChar = quanPin2.charAt(0);

				if(aChar<bChar){
					ret = -1;
				}else if(aChar>bChar){
					ret = 1;
				}else{
					int aLength = quanPin1.length();
					int bLength = quanPin2.length();
					if (aLength == 0) {
						if (bLength == 0)
							ret = 0;
					} else {
						if (bLength == 0)
							ret = 1;
						else {
							ret = quanPin1.compareTo(quanPin2);
						}
					}
				}
				
			}
		}
		return ret;
	}
}
