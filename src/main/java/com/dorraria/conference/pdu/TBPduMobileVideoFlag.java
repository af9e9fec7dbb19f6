/*
 * Wraps one int, dwFlag, as a PDU tagged TB_PDU_MOBILE_VIDEO_FLAG_TYPE. The wire body is that
 * single int: it is appended to the base header on write and read back alone on read. The
 * one-argument constructor chains to this() so the type is set first.
 */
package com.dorraria.conference.pdu;

import com.dorraria.base.pdu.CTBArchive;
import com.dorraria.base.pdu.ITBPduMacro;
import com.dorraria.base.pdu.TBPduBase;

public class TBPduMobileVideoFlag extends TBPduBase {
	
	private static final long serialVersionUID = -2641282376307023345L;
	private int dwFlag;
	
	public TBPduMobileVideoFlag() {
		super.setType(ITBPduMacro.TB_PDU_MOBILE_VIDEO_FLAG_TYPE);
	}
	
	public TBPduMobileVideoFlag(int dwFlag) {
		this();
		setDwFlag(dwFlag);
	}

	@Override
	public TBPduBase serializeFromArchive(CTBArchive TBArchive) {
		setDwFlag(TBArchive.getInt());
		return this;
	}

	@Override
	public CTBArchive serializeToArchive() {
		CTBArchive TBArchive = super.serializeToArchive();
		TBArchive.put(dwFlag);
		return TBArchive;
	}

	public int getDwFlag() {
		return dwFlag;
	}

	public void setDwFlag(int dwFlag) {
		this.dwFlag = dwFlag;
	}
}
