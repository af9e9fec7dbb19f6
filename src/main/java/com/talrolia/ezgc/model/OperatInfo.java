/*
 * Pairs an operation code string with a display name and converts the code to an integer flag
 * through getCodeValue.
 */
package com.talrolia.ezgc.model;

public class OperatInfo {
	public final static String OPT_TYPE_ASK = "ASKING";
	public final static String OPT_TYPE_TRANSFER = "TRANSFER";
	public final static String OPT_TYPE_MODIFY = "MODIFY";
	public final static String OPT_TYPE_DELETE = "DELETE";
	public final static String OPT_TYPE_UPLOAD = "UPLOAD";
	public final static String OPT_TYPE_REVISION = "REVISION";
	public final static String OPT_TYPE_COMMENT = "COMMENT";
	public final static String OPT_TYPE_REJECT = "REJECTION";
	
	/**
	 * Each flag is a distinct single bit, so several can be OR'ed into one mask and tested with
	 * AND; e.g. ASK 0x01 with DELETE 0x08 gives 0x09.
	 */
	public final static int OPT_TYPE_ASK_CODE = 0x01;
	public final static int OPT_TYPE_TRANSFER_CODE = 0x02;
	public final static int OPT_TYPE_MODIFY_CODE = 0x04;
	public final static int OPT_TYPE_DELETE_CODE = 0x08;
	public final static int OPT_TYPE_UPLOAD_CODE = 0x10;
	public final static int OPT_TYPE_REVISION_CODE = 0x20;
	public final static int OPT_TYPE_REJECT_CODE = 0x40;
	public final static int OPT_TYPE_COMMENT_CODE = 0x80;
	
	private String code = null;
	private String name = null;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Compares the code against the eight names ignoring case; a null or unknown code falls
	 * through to the comment flag 0x80, the same value COMMENT itself returns, so the result alone
	 * doesn't tell the two cases apart.
	 */
	public int getCodeValue(){
		if(OPT_TYPE_ASK.equalsIgnoreCase(this.code))
			return OPT_TYPE_ASK_CODE;
		else if(OPT_TYPE_TRANSFER.equalsIgnoreCase(this.code))
			return OPT_TYPE_TRANSFER_CODE;
		else if(OPT_TYPE_MODIFY.equalsIgnoreCase(this.code))
			return OPT_TYPE_MODIFY_CODE;
		else if(OPT_TYPE_DELETE.equalsIgnoreCase(this.code))
			return OPT_TYPE_DELETE_CODE;
		else if(OPT_TYPE_UPLOAD.equalsIgnoreCase(this.code))
			return OPT_TYPE_UPLOAD_CODE;
		else if(OPT_TYPE_REVISION.equalsIgnoreCase(this.code))
			return OPT_TYPE_REVISION_CODE;
			else if(OPT_TYPE_COMMENT.equalsIgnoreCase(this.code))
			return OPT_TYPE_COMMENT_CODE;
		else if(OPT_TYPE_REJECT.equalsIgnoreCase(this.code))
			return OPT_TYPE_REJECT_CODE;
		else 
			return OPT_TYPE_COMMENT_CODE;
	}
	
}
