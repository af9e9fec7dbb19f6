/*
 * A serializable holder for six string header fields: company, employee, three boss identifiers
 * and a command. It has plain getters and setters with no validation, and every field starts as
 * null.
 */
package com.talrolia.bus.common;

import java.io.Serializable;

/**
 * 
 * srt 项目数据头
 *
 */
public class SrtDataHead implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized headers readable even when this class changes.
	 */
	private static final long serialVersionUID = 592004615822645521L;
	private String comNo;
	private String empNo;
	private String empBossId;
	private String comBossId;
	private String depBossId;
	private String command;

	public String getComNo() {
		return comNo;
	}

	public void setComNo(String comNo) {
		this.comNo = comNo;
	}

	public String getEmpNo() {
		return empNo;
	}

	public void setEmpNo(String empNo) {
		this.empNo = empNo;
	}

	public String getEmpBossId() {
		return empBossId;
	}

	public void setEmpBossId(String empBossId) {
		this.empBossId = empBossId;
	}

	public String getComBossId() {
		return comBossId;
	}

	public void setComBossId(String comBossId) {
		this.comBossId = comBossId;
	}

	public String getDepBossId() {
		return depBossId;
	}

	public void setDepBossId(String depBossId) {
		this.depBossId = depBossId;
	}
	
	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}
}
