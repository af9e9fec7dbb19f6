/*
 * Models one member of a group: group id, a role string matched against the three role constants,
 * blocked and in-room flags, the member's EmployeesInfo and a pending add or remove marker in
 * opera. Equality rests only on the employee id, so two objects for the same employee match even
 * when their roles or groups differ.
 */
package com.talrolia.ezgc.model;

public class GroupMember extends BaseInfo {

	public static final String ROLE_ADMIN = "admin";
	public static final String ROLE_OWNER = "owner";
	public static final String ROLE_MEMBER = "member";

	/**
	 * ADD and REMOVE are the values opera takes; a fresh member starts at -1, meaning no pending
	 * change.
	 */
	public static final int ADD = 1;
	public static final int REMOVE = 0;

	private long groupId;
	private String role;
	private boolean blocked;
	private boolean isInRoom;
	private EmployeesInfo employee; // 成员的员工信息
	private String userMark;
	/** 操作，-1表示没有，0标示删除，1表示增加 */
	private int opera = -1;

	public int getOpera() {
		return opera;
	}

	public void setOpera(int opera) {
		this.opera = opera;
	}

	public String getUserMark() {
		return userMark;
	}

	public void setUserMark(String userMark) {
		this.userMark = userMark;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public boolean isInRoom() {
		return isInRoom;
	}

	public void setInRoom(boolean isInRoom) {
		this.isInRoom = isInRoom;
	}

	public EmployeesInfo getEmployee() {
		return employee;
	}

	public void setEmployee(EmployeesInfo employee) {
		this.employee = employee;
	}

	@Override
	public boolean equals(Object obj) {
		// A null or non-GroupMember argument gives false and the same instance gives true;
		// otherwise both sides need an employee, and if either employee is null the result is
		// false, even when both are null.
		boolean result = true;
		if (obj == null || !(obj instanceof GroupMember)) {
			return false;
		}
		GroupMember temp = (GroupMember) obj;
		if (this == temp) {
			return true;
		}
		if ((employee != null) && (temp.employee != null)) {
			result = employee.getId() == temp.employee.getId();
		} else {
			// 员工信息缺失时视为不相等
			result = false;
		}
		return result;
	}
}
