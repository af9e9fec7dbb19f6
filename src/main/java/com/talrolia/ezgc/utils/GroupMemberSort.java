/*
 * Orders group members for display: the group's creator first, then the same key chain as the
 * employee comparator, reading most keys from each member's employee record but the name from the
 * member itself. Null members or employees compare as equal.
 */
package com.talrolia.ezgc.utils;

import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.model.GroupMember;

import java.util.Comparator;

public class GroupMemberSort implements Comparator<GroupMember> {

	private Group group;

	public GroupMemberSort(Group group) {
		this.group = group;
	}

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

		// Whichever side's employee id equals the creator id sorts first, before any other key is
		// looked at.
		if (e1.getId() == group.getCreatorUserId()) {//群主排序放在最上面
			return -1;
		} else if (e2.getId() == group.getCreatorUserId()) {
			return 1;
		} else {
		}

		if (e1.getType() < e2.getType()) {
			return -1;
		} else if (e1.getType() > e2.getType()) {
			return 1;
		} else {
		}

		int startDate1 = e1.getOrder();
		int startDate2 = e2.getOrder();

		if (startDate1 < startDate2) {
			return -1;
		} else if (startDate1 > startDate2) {
			return 1;
		} else {
		}

		int ext1 = -1;
		int ext2 = -1;
		// Unlike the employee comparator, a failed extension parse is only logged, and comparison
		// falls through to the pinyin keys.
		try {
			ext1 = Integer.parseInt(e1.getExtNumber());
			ext2 = Integer.parseInt(e2.getExtNumber());

			if (ext1 < ext2) {
				return -1;
			} else if (ext1 > ext2) {
				return 1;
			} else {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		char pinyin1 = e1.getPinyin().charAt(0);
		char pinyin2 = e2.getPinyin().charAt(0);

		if (pinyin1 < pinyin2) {
			return -1;
		} else if (pinyin1 > pinyin2) {
			return 1;
		} else {
		}

		String spell1 = e1.getSpell();
		String spell2 = e2.getSpell();

		int len1 = spell1.length();
		int len2 = spell2.length();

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

		int compareTo = spell1.compareTo(spell2);
		// When spells tie, a member with a null name sorts after one with a name, then first name
		// characters and finally full employee pinyin decide.
		if (compareTo == 0) {
			if (arg0.getName() == null) {
				if (arg1.getName() != null) {
					return 1;
				} else {
					return 0;
				}
			} else {
				if (arg1.getName() == null) {
					return -1;
				}
			}

			char name1 = arg0.getName().charAt(0);
			char name2 = arg1.getName().charAt(0);
			if (name1 < name2) {
				return -1;
			} else if (name1 > name2) {
				return 1;
			} else {
			}
			compareTo =e1.getPinyin().compareTo(e2.getPinyin());
		}

		return compareTo;
	}

}
