/*
 * Models one workflow node: its id, name, node kind, participant type, receive mode and the
 * employees chosen for it. The kind arrives as a string through setEsConType, which translates it
 * into the integer conType that isNodeFinish tests; the chosen employees are reported back as a
 * comma-separated id string.
 */
package com.talrolia.ezgc.model;

import java.util.List;

public class NodeItem {

	/**
	 * Server strings for node kinds, matched case-insensitively by setEsConType.
	 */
	private static final String ESNODE_TYPE_COMM = "manual";
	private static final String ESNODE_TYPE_CONS = "manual-validate";
	private static final String ESNODE_TYPE_FINISH = "finish";
	public static final int NODE_TYPE_COMM = 1;
	public static final int NODE_TYPE_CONS = 2;
	public static final int NODE_TYPE_FINISH = 3;

	private static final String ESPART_TYPE_ALL = "all";

	public String id = null;
	public String name;
	public int conType = 1;
	private String esConType = null;
	public String participantType = null;
	public boolean isCheck;
	public String receiveMode;
	public List<NodeApplyChoice> checkedUserNodes = null;

	public NodeItem() {
	}

	public NodeItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public boolean isUserEmpty() {
		return checkedUserNodes == null || checkedUserNodes.isEmpty();
	}

	public String getEsConType() {
		return esConType;
	}

	/**
	 * Stores the raw string, then maps manual-validate, manual or finish, ignoring case, to 2, 1
	 * or 3; null or any other string leaves conType as it was, which starts at 1.
	 */
	public void setEsConType(String esConType) {
		this.esConType = esConType;
		if (ESNODE_TYPE_CONS.equalsIgnoreCase(esConType))
			this.conType = NODE_TYPE_CONS;
		else if (ESNODE_TYPE_COMM.equalsIgnoreCase(esConType))
			this.conType = NODE_TYPE_COMM;
		else if (ESNODE_TYPE_FINISH.equalsIgnoreCase(esConType))
			this.conType = NODE_TYPE_FINISH;

	}

	public boolean isNodeFinish() {
		return conType == NODE_TYPE_FINISH;
	}

	/**
	 * True only when participantType equals all, ignoring case; null gives false.
	 */
	public boolean isPersonPart() {
		return ESPART_TYPE_ALL.equalsIgnoreCase(participantType);
	}

	/**
	 * Joins each employeeId with commas and drops the trailing comma, e.g. ids 5 and 9 give 5,9; a
	 * null or empty list gives an empty string.
	 */
	public String getCheckUsersToStr() {
		String userIds = "";
		if ((this.checkedUserNodes != null) && !this.checkedUserNodes.isEmpty()) {
			for (NodeApplyChoice nac : this.checkedUserNodes) {
				userIds += nac.employeeId + ",";
			}
			if (userIds.length() > 0)
				userIds = userIds.substring(0, userIds.length() - 1);
		}
		return userIds;
	}

	public void setReceiveMode(String receiveMode) {
		this.receiveMode = receiveMode;
	}

	public String getReceiveMode() {
		return receiveMode;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getConType() {
		return conType;
	}

	public void setConType(int conType) {
		this.conType = conType;
	}

	/**
	 * Shallow copy: the new node shares the same checkedUserNodes list, so adding or removing
	 * choices through either node changes both.
	 */
	public NodeItem copyNode() {
		NodeItem tmpNode = new NodeItem();

		tmpNode.checkedUserNodes = this.checkedUserNodes;
		tmpNode.conType = this.conType;
		tmpNode.esConType = this.esConType;
		tmpNode.id = this.id;
		tmpNode.isCheck = this.isCheck;
		tmpNode.name = this.name;
		tmpNode.participantType = this.participantType;
		tmpNode.receiveMode = this.receiveMode;
		return tmpNode;
	}

}
