/*
 * Orders DepartmentInfo by ascending getOrder(), then by name using String.compareTo, with a null
 * name sorting before any non-null one. If either object is null, compare returns 0 and treats it
 * as equal.
 */
package com.talrolia.ezgc.utils;

import com.talrolia.ezgc.model.DepartmentInfo;

import java.util.Comparator;

public class DepSort implements Comparator<DepartmentInfo>{

	@Override
	public int compare(DepartmentInfo object1, DepartmentInfo object2) {
        if (object1 == null || object2 == null) {
            return 0;
        }
        int s1 = 0;
        int s2 = 0;
        s1 = object1.getOrder();
        s2 = object2.getOrder();
        if (s1 < s2) {
            return -1;
        }
        if (s1 > s2) {
            return 1;
        }
        String str1 = object1.getName();
        String str2 = object2.getName();
        if (str1 == null) {
            return str2 == null ? 0 : -1;
        }
        if (str2 == null) {
            return 1;
        }
        return str1.compareTo(str2);
	}

}
