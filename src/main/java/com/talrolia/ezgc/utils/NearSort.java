package com.talrolia.ezgc.utils;

import com.talrolia.ezgc.model.EmployeesInfo;

import java.util.Comparator;

/**
 * Orders the recent colleagues by their stored position (index), the most recent first.
 */
public class NearSort implements Comparator<EmployeesInfo> {
	@Override
	public int compare(EmployeesInfo arg0, EmployeesInfo arg1) {
		return arg0.getIndex() < arg1.getIndex() ? -1 : (arg0.getIndex() == arg1.getIndex() ? 0 : 1);
	}
}
