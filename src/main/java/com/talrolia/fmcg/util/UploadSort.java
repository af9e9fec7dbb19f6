/*
 * Orders UploadInfo items by update time. Null items and empty times sort after present ones, and
 * equal time strings compare as 0. Otherwise object1 goes after object2 when
 * DateUtil.dateCompare(str1, str2) returns true.
 */
package com.talrolia.fmcg.util;

import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.UploadInfo;

import java.util.Comparator;

public class UploadSort implements Comparator<UploadInfo> {

	@Override
	public int compare(UploadInfo object1, UploadInfo object2) {
		int res = 0;
		if (object1 == null && object2 == null) {
			res = 0;
		} else if (object1 == null) {
			res = 1;
		} else if (object2 == null) {
			res = -1;
		} else {
			String str1 = object1.getUpdateTime();
			String str2 = object2.getUpdateTime();
			if (StringUtil.isEmpty(str1) && StringUtil.isEmpty(str2)) {
				res = 0;
			} else if (StringUtil.isEmpty(str1)) {
				res = 1;
			} else if (StringUtil.isEmpty(str2)) {
				res = -1;
			} else {
				// Identical strings are settled here, so dateCompare only decides between distinct
				// times.
				if (str1.equals(str2)) {
					res = 0;
				} else {
					if (DateUtil.dateCompare(str1, str2)) {
						res = 1;
					} else {
						res = -1;
					}
				}
			}
		}
		return res;
	}

}
