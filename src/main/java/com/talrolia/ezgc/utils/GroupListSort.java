/*
 * Sorts groups by their sort value in descending order, so a group with 5 comes before one with 2;
 * equal values tie.
 */
package com.talrolia.ezgc.utils;

import com.talrolia.ezgc.model.Group;

import java.util.Comparator;

// 群排序，按显示顺序排序
public class GroupListSort implements Comparator<Group> {
	@Override
	public int compare(Group arg0, Group arg1) {
		int startDate1 = arg0.getSort();
		int startDate2 = arg1.getSort();
		if (startDate1 > startDate2) {
			return -1;
		} else if (startDate1 == startDate2) {
			return 0;
		} else {
			return 1;
		}
	}

}
