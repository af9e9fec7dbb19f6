/*
 * Holds one department node of a tree: its id and parent, names, display order, depth, action kind
 * and open state. The class is Serializable and Cloneable, so a copy can be stored or passed
 * along. Each numeric field has two setters, one taking the number and one taking text that
 * StringUtil converts, so values parsed from a reply can be assigned directly. The protected
 * fields are shared with subclasses; parent, expend, pinyin and spell are private and reached only
 * through their accessors.
 */
package com.talrolia.ezgc.model;

import com.talrolia.ezgc.utils.StringUtil;
import java.io.Serializable;

/**
 * A department of the company tree; EmployeesInfo extends it for the people in it. level is
 * the depth in the tree, parent tells a department with children, expend its open state.
 */
public class DepartmentInfo implements Serializable, Cloneable {
	/**
	 * Fixed at 1L; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	protected long id;
	protected String name;
	protected long parentId;
	protected String parentName;
	protected int order;
	protected int level;
	protected int actionType;
	protected long vasId;
	private boolean parent;
	private boolean expend;
	private String pinyin;
	private String spell;

	public boolean isParent() {
		return parent;
	}
	public void setParent(boolean parent) {
		this.parent = parent;
	}
	public boolean isExpend() {
		return expend;
	}
	public void setExpend(boolean expend) {
		this.expend = expend;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getSpell() {
		return spell;
	}
	public void setSpell(String spell) {
		this.spell = spell;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * Text form of setId: StringUtil.stringToLong turns the string into the long id, so callers
	 * can pass the raw value from a parsed reply.
	 */
	public void setId(String id) {
		this.id = StringUtil.stringToLong(id);
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getParentId() {
		return parentId;
	}
	public void setParentId(long parentId) {
		this.parentId = parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = StringUtil.stringToLong(parentId);
	}
	public String getParentName() {
		return parentName;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	/**
	 * The text setters for order, level and actionType go through StringUtil.stringToInteger and
	 * store an int.
	 */
	public void setOrder(String order) {
		this.order = StringUtil.stringToInteger(order);
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setLevel(String level) {
		this.level = StringUtil.stringToInteger(level);
	}
	public int getActionType() {
		return actionType;
	}
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	public void setActionType(String actionType) {
		this.actionType = StringUtil.stringToInteger(actionType);
	}
	public long getVasId() {
		return vasId;
	}
	public void setVasId(long vasId) {
		this.vasId = vasId;
	}
	public void setVasId(String vasId) {
		this.vasId = StringUtil.stringToLong(vasId);
	}

	/**
	 * A shallow copy, so that a department can be shown in another tree state.
	 */
	@Override
	public Object clone() {
		try {
			// Object.clone copies every field as is, so the Strings are shared and the primitives
			// duplicated. Because the class implements Cloneable, the catch branch is not expected
			// to run, and it is turned into an AssertionError rather than a checked exception.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
