/*
 * An abstract serializable request envelope that pairs a header, an untyped content object and a
 * request timestamp.
 */
package com.talrolia.bus.common;

import java.io.Serializable;
import java.util.Date;

public abstract class SrtRequest implements Serializable {

	private static final long serialVersionUID = 6612415376493032018L;
	private SrtDataHead head;
	private Object reqContent;
	private Date reqTime;

	/**
	 * The header is created here, so getHead only returns null after setHead(null). Content and
	 * time start as null.
	 */
	public SrtRequest() {
		head = new SrtDataHead();
	}

	public SrtDataHead getHead() {
		return head;
	}

	public void setHead(SrtDataHead head) {
		this.head = head;
	}

	public Object getReqContent() {
		return reqContent;
	}

	public void setReqContent(Object reqContent) {
		this.reqContent = reqContent;
	}

	public Date getReqTime() {
		return reqTime;
	}

	public void setReqTime(Date reqTime) {
		this.reqTime = reqTime;
	}
}
