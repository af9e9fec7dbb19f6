/*
 * Orders SingleProductInfo items by the pinyin spelling of getName(), using the first entry
 * PinyinUtil returns for each name. A null item on either side makes the pair compare as equal.
 */
package com.talrolia.fmcg.util;

import android.content.Context;

import com.talrolia.ezgc.utils.PinyinUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.SingleProductInfo;

import java.util.Comparator;

public class SingleProductSort implements Comparator<SingleProductInfo> {
	private Context mContext;

	public SingleProductSort(Context context) {
		this.mContext = context;
	}

	@Override
	public int compare(SingleProductInfo object1, SingleProductInfo object2) {
		int res = 0;
		if (object1 != null && object2 != null) {
			PinyinUtil pinyinUtil = PinyinUtil.getInstance(mContext);
			String quanPin1 = pinyinUtil.getPinyins(object1.getName())[0];
			String quanPin2 = pinyinUtil.getPinyins(object2.getName())[0];
			res = compareString(quanPin1, quanPin2);
		}
		return res;
	}

	/**
	 * Returns 0 when both are empty, -1 when only the first is empty, and 1 when only the second
	 * is empty. Otherwise it ends in String.compareTo, e.g. "li" vs "liu" gives the length
	 * difference 2 - 3 = -1.
	 */
	private int compareString(String quanPin1, String quanPin2) {
		int res = -1;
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
