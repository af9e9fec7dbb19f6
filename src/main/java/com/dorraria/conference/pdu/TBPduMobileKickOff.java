/*
 * Carries a mobile kick-off notice: a 16-bit user id, a reason code and a license time string.
 * serializeToArchive appends these after the base fields, and serializeFromArchive reads them back
 * in the same order, so both methods must be changed together.
 */
package com.dorraria.conference.pdu;

import com.dorraria.base.pdu.CTBArchive;
import com.dorraria.base.pdu.ITBPduMacro;
import com.dorraria.base.pdu.TBPduBase;

public class TBPduMobileKickOff extends TBPduBase{

	private static final long serialVersionUID = 8192127530703637621L;
	
	/**
	 * Values for reason: codes 1 to 3 are license problems, 10 to 12 are meeting, network or
	 * service-capacity causes.
	 */
	public static final int MOBILE_KICKOFF_REASON_LICENCE_INVALID = 1;
	public static final int MOBILE_KICKOFF_REASON_LICENCE_OVERTIME = 2;
	public static final int MOBILE_KICKOFF_REASON_LICENCE_USER_COUNT_OVERFLOW = 3;
	public static final int MOBILE_KICKOFF_REASON_MEETING_CLOSED = 10;
	public static final int MOBILE_KICKOFF_REASON_NETWORK_BROKEN = 11;
	public static final int MOBILE_KICKOFF_REASON_SERVICE_MAX_AMOUNT = 12;
	
	private short uid;
	private int reason;
	private String licenseTime;
	
	@Override
	public CTBArchive serializeToArchive() {
		// Base fields go first, so uid follows them in the archive.
		CTBArchive da = super.serializeToArchive();
		da.put(uid);
		da.put(reason);
		da.put(licenseTime);
		return da;
	}

	@Override
	public TBPduBase serializeFromArchive(CTBArchive da) {
		uid = da.getShort();
		reason = da.getInt();
		// The string is read as an int length followed by that many characters.
		int len = da.getInt();
		licenseTime = da.getString(len);
		return this;
	}
	
    public TBPduMobileKickOff()
    {
    	// The type is fixed at construction so every instance is tagged as a kick-off PDU.
    	super.setType(ITBPduMacro.TB_PDU_MOBILE_KICKOFF);
    }
    
	public short getUid() {
		return uid;
	}
	public void setUid(short uid) {
		this.uid = uid;
	}
	public int getReason() {
		return reason;
	}
	
	public void setReason(int reason) {
		this.reason = reason;
	}
	
	
	public String getLicenseTime() {
		return licenseTime;
	}
	
	public void setLicenseTime(String licenseTime) {
		this.licenseTime = licenseTime;
	}

}
