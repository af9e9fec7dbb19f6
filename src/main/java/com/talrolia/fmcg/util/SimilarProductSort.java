/*
 * Orders SimilarInfo items by related product id groups and pinyin. Items sharing an id are
 * ordered by the pinyin of getSiminlar(). Items with different ids are ordered by the pinyin of
 * their related product names, except that an id of 0 always sorts after a non-zero id. Each
 * pinyin is the first entry PinyinUtil returns.
 */
package com.talrolia.fmcg.util;

import android.content.Context;

import com.talrolia.ezgc.utils.PinyinUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.SimilarInfo;

import java.util.Comparator;

public class SimilarProductSort implements Comparator<SimilarInfo>{
	private Context mContext;

	public SimilarProductSort(Context context) {
		this.mContext = context;
	}

	@Override
	public int compare(SimilarInfo object1, SimilarInfo object2) {
		int res = 0;
		// A null item on either side makes the pair compare as equal.
		if (object1 != null && object2 != null) {
			PinyinUtil pinyinUtil = PinyinUtil.getInstance(mContext);
			if (object1.getRelatedProductId() == object2.getRelatedProductId()) {	
				String quanPin1 = pinyinUtil.getPinyins(object1.getSiminlar())[0];
				String quanPin2 = pinyinUtil.getPinyins(object2.getSiminlar())[0];
				res = compareString(quanPin1, quanPin2);
			} else {
				// Reached only when the ids differ, so at most one side is 0; e.g. ids 0 and 5
				// give 1, placing the id-0 item after.
				if (object1.getRelatedProductId() == 0) {
					res = 1;
				} else if (object2.getRelatedProductId() == 0) {
					res = -1;
				} else {
					String quanPin1 = pinyinUtil.getPinyins(object1.getRelatedProduct())[0];
					String quanPin2 = pinyinUtil.getPinyins(object2.getRelatedProduct())[0];
					res = compareString(quanPin1, quanPin2);
				}
			}
		}
		return res;
	}

	/**
	 * Empty pinyin sorts before non-empty pinyin, and two non-empty strings end in
	 * String.compareTo, so "zhang" vs "zhao" gives 'n' - 'o' = -1.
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
