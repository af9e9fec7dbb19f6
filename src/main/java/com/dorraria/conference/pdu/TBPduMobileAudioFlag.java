/*
 * Wraps a single short flag under the mobile audio flag type; the flag is the only field written
 * after the base header and the only one read back.
 */
package com.dorraria.conference.pdu;

import com.dorraria.base.pdu.CTBArchive;
import com.dorraria.base.pdu.ITBPduMacro;
import com.dorraria.base.pdu.TBPduBase;

public class TBPduMobileAudioFlag extends TBPduBase {

	private static final long serialVersionUID = -564782509212511848L;
	private short  dwFlag;				
	
	/**
	 * 构造函数
	 */		
	public TBPduMobileAudioFlag()
	{
		super.setType(ITBPduMacro.TB_PDU_MOBILE_AUDIO_FLAG_TYPE);
	}
	/**
	 * 构造函数
	 */		
	public TBPduMobileAudioFlag( short dwFlag )
	{
		this();
		setDwFlag(dwFlag);
	}
	
	@Override
	public TBPduBase serializeFromArchive(CTBArchive TBArchive) {
		// Reads the flag as a short to match the short put by serializeToArchive.
		setDwFlag(TBArchive.getShort());
		return this;
	}

	@Override
	public CTBArchive serializeToArchive() {
		CTBArchive TBArchive = super.serializeToArchive();
		TBArchive.put(dwFlag);
		return TBArchive;
	}

	public short getDwFlag() {
		return dwFlag;
	}
	public void setDwFlag(short dwFlag) {
		this.dwFlag = dwFlag;
	}
	

}
