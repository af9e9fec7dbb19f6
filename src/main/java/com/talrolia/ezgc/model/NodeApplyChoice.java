/*
 * Holds one employee choice for a workflow node plus its next action; getId returns employeeId,
 * which NodeItem.getCheckUsersToStr joins into a comma list.
 */
package com.talrolia.ezgc.model;

public class NodeApplyChoice {
	public long employeeId;
	public String employeeName ;
	public String nextActionSid;
	public String nextActionName;
	public String employeeNo;
	public boolean isCheck;

	public int num;

	public NodeApplyChoice() {

	}

	public NodeApplyChoice(String employeeName, int employeeId) {
		super();
		this.employeeName = employeeName;
		this.employeeId = employeeId;
	}

	public long getId() {
		return employeeId;
	}

}
