/*
 * Holds a fee type's id, name, limit amount and level.
 */
package com.talrolia.ezgc.model;

/**
 * A fee type of reimbursement, with its limit.
 */
public class FMTypeInfo {
	private int typeId;
	private String typeName;
	/**
	 * The limit is a double, so amounts are binary floating point and may not hold decimal cents
	 * exactly.
	 */
	private double typeLimit;
	private int level;

	public int getTypeId() {
		return typeId;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public double getTypeLimit() {
		return typeLimit;
	}
	public void setTypeLimit(double typeLimit) {
		this.typeLimit = typeLimit;
	}
	public void setLevel(int level) {
		this.level = level;
	}
}
