/*
 * Compares group members by passing their employee records to a new EmployeeSort on each call; a
 * null member or employee makes the pair compare as equal.
 */
package com.talrolia.ezgc.utils;

import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.GroupMember;

import java.util.Comparator;

public class MemberSort implements Comparator<GroupMember> {


	@Override
	public int compare(GroupMember arg0, GroupMember arg1) {
		if(arg0 == null || arg1 == null){
			return 0;
		}
		EmployeesInfo e1 = arg0.getEmployee();
		EmployeesInfo e2 = arg1.getEmployee();
		if(e1 == null || e2 == null){
			return 0;
		}
		return new EmployeeSort().compare(e1, e2);
	}

}
