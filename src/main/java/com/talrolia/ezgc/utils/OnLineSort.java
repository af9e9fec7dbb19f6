package com.talrolia.ezgc.utils;

import com.talrolia.ezgc.model.EmployeesInfo;

import java.util.Comparator;

/**
 * Orders the online colleagues by presence mode (free, away, busy), then by pinyin.
 */
public class OnLineSort implements Comparator<EmployeesInfo> {
	@Override
	public int compare(EmployeesInfo arg0, EmployeesInfo arg1) {
		if (arg0.getMode() != arg1.getMode()) {
			return arg0.getMode() < arg1.getMode() ? -1 : 1;
		}
		String pinyin0 = arg0.getPinyin() == null ? "" : arg0.getPinyin();
		String pinyin1 = arg1.getPinyin() == null ? "" : arg1.getPinyin();
		return pinyin0.compareTo(pinyin1);
	}
}
