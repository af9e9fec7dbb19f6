/*
 * Holds one workflow step's branch type, candidate nodes, count and process instance id.
 * seteStepType keeps the server's text type and also converts it to one of the integer step-type
 * constants read through getStepType.
 */
package com.talrolia.ezgc.model;

import java.util.List;

public class StepApply {
	
	public final static int STEPTYPE_XOR = 1;
	public final static int STEPTYPE_OR = 2;
	public final static int STEPTYPE_AND = 3;
	/**
	 * seteStepType never produces STEPTYPE_ONE; only setStepType can set it.
	 */
	public final static int STEPTYPE_ONE = 4;
	private String eStepType;
	private int stepType;
	private int count;
	private long proInsId;
	private List<NodeItem> nodes = null;
	
	/**
	 * Returns true for both a null list and an empty one.
	 */
	public boolean isNodeEmpty() {
		return null == this.nodes || this.nodes.isEmpty();
	}
	
	public List<NodeItem> getNodes() {
		return nodes;
	}

	public void setNodes(List<NodeItem> nodes) {
		this.nodes = nodes;
	}

	public long getProInsId() {
		return proInsId;
	}

	public void setProInsId(long proInsId) {
		this.proInsId = proInsId;
	}

	public String geteStepType() {
		return eStepType;
	}
	/**
	 * These strings are matched ignoring case, so "and" also gives STEPTYPE_AND (3).
	 */
	private final static String ESERVER_STEPTYPE_XOR = "XOR";//互斥分支
	private final static String ESERVER_STEPTYPE_OR = "OR";//或
	private final static String ESERVER_STEPTYPE_AND = "AND";//同时分支
	public void seteStepType(String eStepType) {
		this.eStepType = eStepType;
		// A null or empty type sets 0, which matches no constant. An unrecognised string leaves
		// the previous stepType unchanged.
		if (eStepType == null || eStepType.length() == 0 ) {
		    this.stepType = 0;
		} else if (ESERVER_STEPTYPE_OR.equalsIgnoreCase(eStepType)) {
			this.stepType = STEPTYPE_OR;
		} else if (ESERVER_STEPTYPE_AND.equalsIgnoreCase(eStepType)) {
			this.stepType = STEPTYPE_AND;
		} else if(ESERVER_STEPTYPE_XOR.equalsIgnoreCase(eStepType)){
			this.stepType = STEPTYPE_XOR;
		}
			
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	
	public int getStepType() {
		return stepType;
	}

	public void setStepType(int stepType) {
		this.stepType = stepType;
	}

}
