/*
 * Orders employees ascending by a chain of keys, each checked only when all earlier ones tie:
 * type, order, numeric extension, first pinyin character, spell, first name character, then full
 * pinyin. Any exception thrown while reading or comparing is logged and the pair is reported as
 * equal, so incomplete records do not abort a sort.
 */
package com.talrolia.ezgc.utils;

import com.talrolia.ezgc.model.EmployeesInfo;

import java.util.Comparator;

public class EmployeeSort implements Comparator<EmployeesInfo> {
	@Override
	public int compare(EmployeesInfo arg0, EmployeesInfo arg1) {
		try {
			if (arg0 == null || arg1 == null) {
				return 0;
			}

			if (arg0.getType() < arg1.getType()) {
				return -1;
			} else if (arg0.getType() > arg1.getType()) {
				return 1;
			} else {
			}

			int startDate1 = arg0.getOrder();
			int startDate2 = arg1.getOrder();

			if (startDate1 < startDate2) {
				return -1;
			} else if (startDate1 > startDate2) {
				return 1;
			} else {
			}

			int ext1 = -1;
			int ext2 = -1;
			// Extensions compare as numbers, so 98 sorts before 102 although the strings compare
			// the other way; if either fails to parse, the pair counts as equal and no later key
			// is checked.
			try {
				ext1 = Integer.parseInt(arg0.getExtNumber());
				ext2 = Integer.parseInt(arg1.getExtNumber());

				if (ext1 < ext2) {
					return -1;
				} else if (ext1 > ext2) {
					return 1;
				} else {
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}

			char pinyin1 = arg0.getPinyin().charAt(0);
			char pinyin2 = arg1.getPinyin().charAt(0);

			if (pinyin1 < pinyin2) {
				return -1;
			} else if (pinyin1 > pinyin2) {
				return 1;
			} else {
			}

			String spell1 = arg0.getSpell();
			String spell2 = arg1.getSpell();

			int len1 = spell1.length();
			int len2 = spell2.length();

			// An empty spell sorts before a non-empty one, and two empty spells end the comparison
			// as equal.
			if (len1 == 0) {
				if (len2 == 0) {
					return 0;
				} else {
					return -1;
				}
			} else {
				if (len2 == 0) {
					return 1;
				}
			}

			int compareTo = 0;
			if (spell1 != null && spell2 != null) {
				compareTo = spell1.compareTo(spell2);
			}
			if (compareTo != 0) {
				return compareTo;
			}

			char name1 = arg0.getName().charAt(0);
			char name2 = arg1.getName().charAt(0);
			if (name1 < name2) {
				return -1;
			} else if (name1 > name2) {
				return 1;
			} else {
			}
			if (arg0.getPinyin() != null && arg1.getPinyin() != null) {
				compareTo = arg0.getPinyin().compareTo(arg1.getPinyin());
			}
			return compareTo;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

}
