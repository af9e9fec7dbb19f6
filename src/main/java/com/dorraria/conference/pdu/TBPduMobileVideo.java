/*
 * Carries one video frame from a mobile user together with its width, height, a count and a local
 * timestamp. The wire body is uId, width, height, dataLength, dataLength bytes of frame data,
 * nCount and nLocalTime. serializeFromArchive reads them in that same order and uses the length it
 * just read to size the byte read. Some constructors take an explicit length and others derive it
 * from the array.
 */
package com.dorraria.conference.pdu;

import android.util.Log;

import com.dorraria.base.pdu.CTBArchive;
import com.dorraria.base.pdu.ITBPduMacro;
import com.dorraria.base.pdu.TBPduBase;

public class TBPduMobileVideo extends TBPduBase {

	private static final long serialVersionUID = 2977061749849267457L;
	private int uId;
	private int width;
	private int height;
	/**
	 * Number of leading bytes of videoData that serializeToArchive writes; the explicit-length
	 * constructors take it from the caller rather than from the array.
	 */
	private int dataLength;
	private byte[] videoData;
	private int	nCount;
	private long nLocalTime;

	public TBPduMobileVideo() {
		super.setType(ITBPduMacro.TB_PDU_MOBILE_VIDEO_DATA_TYPE);
	}

	public TBPduMobileVideo(int uId, int width, int height, int dataLenth, byte[] videoData) {
		this();
		setuId(uId);
		setWidth(width);
		setHeight(height);
		setDataLength(dataLenth);
		setVideoData(videoData);
	}
	
	/**
	 * For null or empty data, dataLength stays 0 and videoData stays null. Otherwise the length is
	 * videoData.length, so a 1200-byte array gives dataLength 1200.
	 */
	public TBPduMobileVideo(int uId, int width, int height, byte[] videoData) {
		this();
		setuId(uId);
		setWidth(width);
		setHeight(height);
		if(videoData != null && videoData.length > 0)
		{
			setDataLength(videoData.length);
			setVideoData(videoData);
		}
	}
	
	public TBPduMobileVideo(int uId, int width, int height, int dataLenth,byte[] videoData, int nCount, long nLocalTime) {
		this();
		setuId(uId);
		setWidth(width);
		setHeight(height);
		setDataLength(dataLenth);
		setVideoData(videoData);
		setCount(nCount);
		setLocalTime(nLocalTime);
	}

	/**
	 * Same length rule as the four-argument form, with the count and timestamp added.
	 */
	public TBPduMobileVideo(int uId, int width, int height, byte[] videoData, int nCount, long nLocalTime) {
		this();
		setuId(uId);
		setWidth(width);
		setHeight(height);
		if(videoData != null && videoData.length > 0)
		{
			setDataLength(videoData.length);
			setVideoData(videoData);
		}

		setCount(nCount);
		setLocalTime(nLocalTime);
	}

	@Override
	public TBPduBase serializeFromArchive(CTBArchive TBArchive) {
		setuId(TBArchive.getInt());
		setWidth(TBArchive.getInt());
		setHeight(TBArchive.getInt());
		setDataLength(TBArchive.getInt());
		// The length must be read first because it sizes this byte read.
		setVideoData(TBArchive.getByteArray(getDataLength()));
		
		setCount(TBArchive.getInt());
		setLocalTime(TBArchive.getLong());
		return this;
	}

	@Override
	public CTBArchive serializeToArchive() {
		CTBArchive TBArchive = super.serializeToArchive();
		TBArchive.put(uId);
		TBArchive.put(width);
		TBArchive.put(height);
		TBArchive.put(dataLength);
		TBArchive.put(videoData, 0, dataLength);
		TBArchive.put(nCount);
		TBArchive.put(nLocalTime);
		return TBArchive;
	}

	public int getCount() {
		return nCount;
	}

	public void setCount(int nCount) {
		this.nCount = nCount;
	}
	
	
	/**
	 * Every get and set of the timestamp logs it at debug level under the tag LocalTime.
	 */
	public long getLocalTime() 
	{
		Log.d("LocalTime", "rec-getLocalTime-nLocalTime" + nLocalTime);
		return nLocalTime;
	}

	public void setLocalTime(long nLocalTime) 
	{
		Log.d("LocalTime", "rec--setLocalTime--nLocalTime" + nLocalTime);
		this.nLocalTime = nLocalTime;
	}

	public int getuId() {
		return uId;
	}

	public void setuId(int uId) {
		this.uId = uId;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getDataLength() {
		return dataLength;
	}

	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public byte[] getVideoData() {
		return videoData;
	}

	public void setVideoData(byte[] videoData) {
		this.videoData = videoData;
	}
	
	/**
	 * Sets the base-class nRef1 value to 1; nothing in this class reads it back.
	 */
	public void SetKeyFrame(){
		setnRef1(1);
	}
}
