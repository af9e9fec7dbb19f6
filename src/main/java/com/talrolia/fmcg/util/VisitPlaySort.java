/*
 * Orders VisitInfo items by the pinyin spelling of their shop names, using the first entry
 * PinyinUtil returns for each name. A null visit, or a visit whose ShopInfo is null, makes the
 * pair compare as equal.
 */
package com.talrolia.fmcg.util;

import android.content.Context;

import com.talrolia.ezgc.utils.PinyinUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.ShopInfo;
import com.talrolia.fmcg.model.VisitInfo;

import java.util.Comparator;

public class VisitPlaySort implements Comparator<VisitInfo> {
	private Context mContext;

	public VisitPlaySort(Context context) {
		this.mContext = context;
	}

	@Override
	public int compare(VisitInfo object1, VisitInfo object2) {
		int res = 0;
		if (object1 != null && object2 != null) {
			ShopInfo shop1 = object1.getShopInfo();
			ShopInfo shop2 = object2.getShopInfo();
			// PinyinUtil is fetched only when both shops exist; otherwise res keeps 0.
			if (shop1 != null && shop2 != null) {
				PinyinUtil pinyinUtil = PinyinUtil.getInstance(mContext);
				String quanPin1 = pinyinUtil.getPinyins(shop1.getShopName())[0];
				String quanPin2 = pinyinUtil.getPinyins(shop2.getShopName())[0];
				res = compareString(quanPin1, quanPin2);
			}
		}
		return res;
	}

	/**
	 * Empty pinyin sorts first. Differing first letters give exactly ±1, so "wang" vs "li" gives
	 * 1. Equal first letters use String.compareTo's raw difference, e.g. "wang" vs "wu" gives 'a'
	 * - 'u' = -20.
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
