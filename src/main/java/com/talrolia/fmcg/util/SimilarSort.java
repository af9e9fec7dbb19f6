/*
 * Orders SimilarInfo items first by getFirstLetter() using String.compareTo. When the letters are
 * equal, it orders them by the pinyin of getSiminlar(), taken as the first entry PinyinUtil
 * returns. compareString does the text ordering and logs each pair it compares at verbose level.
 */
package com.talrolia.fmcg.util;

import android.content.Context;
import android.util.Log;

import com.talrolia.ezgc.utils.PinyinUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.SimilarInfo;

import java.util.Comparator;

/**
 * 比较相似商品项
 */
public class SimilarSort implements Comparator<SimilarInfo> {
	private Context mContext;

	public SimilarSort(Context context) {
		this.mContext = context;
	}

	@Override
	public int compare(SimilarInfo object1, SimilarInfo object2) {
		int res = 0;
		// A null item on either side makes the pair compare as equal.
		if (object1 != null && object2 != null) {
			PinyinUtil pinyinUtil = PinyinUtil.getInstance(mContext);
			String firstLetter1 = object1.getFirstLetter();
			String firstLetter2 = object2.getFirstLetter();
			// Only the sign of compareTo is kept at this stage, so "B" vs "A" gives exactly 1.
			if (firstLetter1.compareTo(firstLetter2) > 0) {
				res = 1;
			} else if (firstLetter1.compareTo(firstLetter2) < 0) {
				res = -1;
			} else {
				String quanPin1 = pinyinUtil.getPinyins(object1.getSiminlar())[0];
				String quanPin2 = pinyinUtil.getPinyins(object2.getSiminlar())[0];
				res = compareString(quanPin1, quanPin2);
			}
		}
		return res;
	}

	private int compareString(String quanPin1, String quanPin2) {
		// Stays -1 when only the first string is empty, so empty pinyin sorts first.
		int res = -1;
		Log.v("tag", "quanpin1:" + quanPin1 + " quanPin2:" + quanPin2);
		if (StringUtil.isEmpty(quanPin1)) {
			if (StringUtil.isEmpty(quanPin2)) {
				res = 0;
			}
		} else {
			if (StringUtil.isEmpty(quanPin2)) {
				res = 1;
			} else {
				//两个字符串，首字母有一个不同就排名不同
				if (quanPin1.charAt(0) < quanPin2.charAt(0)) {
					res = -1;
				} else if (quanPin1.charAt(0) > quanPin2.charAt(0)) {
					res = 1;
				} else {
					int len1 = quanPin1.length();
					int len2 = quanPin2.length();
					if (len1 == 0) {
						if (len2 == 0) {
							res = 0;
						}
					} else {
						if (len2 == 0) {
							res = 1;
						} else {
							int ret = quanPin1.compareTo(quanPin2);
							if (ret == 0) {
								res = 0;
							} else {
								res = ret;
							}
						}
					}
				}
			}
		}
		return res;
	}

}
