package com.dorraria.conference.pdu;

import com.dorraria.base.pdu.TBPduBase;

public class TBPduMobileAudioFlag extends TBPduBase {

	private static final long serialVersionUID = -564782509212511848L;
	private short  dwFlag;				
	
	/**
	 * 构造函数
	 */		
	public TBPduMobileAudioFlag()
	{
		super.setType((short) 211);
	}
	/**
	 * 构造函数
	 */		
	public TBPduMobileAudioFlag( short dwFlag )
	{
		this();
		setDwFlag(dwFlag);
	}
	
	public short getDwFlag() {
		return dwFlag;
	}
	public void setDwFlag(short dwFlag) {
		this.dwFlag = dwFlag;
	}
	

}
