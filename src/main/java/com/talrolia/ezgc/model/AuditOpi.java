package com.talrolia.ezgc.model;

/**
 * One approval opinion of a workflow: who gave it, when, and what was written.
 */
public class AuditOpi {
	public long id;
	public String title;
	public String time;
	public String content;
	public String executor;
	public String userNum;
}
