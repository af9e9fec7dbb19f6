/*
 * Holds one audio payload from a user. The constructors fill it, serializeToArchive writes id,
 * length and bytes after the base header, and serializeFromArchive reads those three back in the
 * same order. Count and local time live only in memory; neither is written nor read.
 */
package com.dorraria.conference.pdu;

import com.dorraria.base.pdu.CTBArchive;
import com.dorraria.base.pdu.ITBPduMacro;
import com.dorraria.base.pdu.TBPduBase;

public class TBPduMobileAudio extends TBPduBase {

	private static final long serialVersionUID = -8631905154248260000L;
	private int uId;
    private int dataLength;
    private byte[] audioData;
    private int nCount;
    private long nLocalTime;
    
	/**
	 * 构造函数
	 */
	public TBPduMobileAudio()
	{
		super.setType(ITBPduMacro.TB_PDU_MOBILE_AUDIO_DATA_TYPE);
	}
	
	public TBPduMobileAudio(int uid, byte[] data, int count, long nLocalTime)
	{
		this();
		setuId(uid);
		// With null or empty data, dataLength stays 0 and audioData stays null; otherwise
		// dataLength equals the array length.
		if(data != null && data.length > 0)
		{
			int len = data.length;
			setDataLength(len);
			setAudioData(data);
		}
		setCount(count);
		setLocalTime(nLocalTime);	
	}
	
	/**
	 * 构造函数
	 */
	public TBPduMobileAudio(int uid, byte[] data)
	{
		this();
		setuId(uid);
		if(data != null && data.length > 0)
		{
			setDataLength(data.length);
			setAudioData(data);
		}
	}

	@Override
	public TBPduBase serializeFromArchive(CTBArchive cta) {
		setuId(cta.getInt());
		setDataLength(cta.getInt());
		// The byte count comes from the length field decoded just before, e.g. a length of 160
		// reads the next 160 bytes.
		setAudioData(cta.getByteArray(getDataLength()));
		return this;
	}

	@Override
	public CTBArchive serializeToArchive() {
		CTBArchive cta = super.serializeToArchive();
		cta.put(uId);
		
		cta.put(dataLength);
		cta.put(audioData);
		
		return cta;
	}
	
	public int getCount() {
		return nCount;
	}

	public void setCount(int nCount) {
		this.nCount = nCount;
	}

	public long getLocalTime() {
		return nLocalTime;
	}

	public void setLocalTime(long nLocalTime) {
		this.nLocalTime = nLocalTime;
	}
	
	public int getuId() {
		return uId;
	}

	public void setuId(int uId) {
		this.uId = uId;
	}

	public int getDataLength() {
		return dataLength;
	}

	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public byte[] getAudioData() {
		return audioData;
	}

	public void setAudioData(byte[] audioData) {
		this.audioData = audioData;
	}

}
