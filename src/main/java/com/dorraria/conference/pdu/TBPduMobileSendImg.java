/*
 * Sends an image from a mobile user: after the base header it writes sender id, width and height,
 * then size and image bytes when picData is set.
 */
package com.dorraria.conference.pdu;

import com.dorraria.base.pdu.CTBArchive;
import com.dorraria.base.pdu.ITBPduMacro;
import com.dorraria.base.pdu.TBPduImage;

public class TBPduMobileSendImg extends TBPduImage {
	
	private static final long serialVersionUID = -4527245881430179993L;
	
	private int   uId;                     //发送图像者Id
	private byte[] picData;                //图像数据

	public TBPduMobileSendImg()
	{
		super.setType(ITBPduMacro.TB_PDU_MOBILE_SHARE_IMAGE_DATA);
	}
	
	@Override
	public CTBArchive serializeToArchive() {
		CTBArchive da = super.serializeToArchive();
		da.put(uId);
		da.put(dwWidth);
		da.put(dwHeight);
		
		
		// With null or empty picData the size field is skipped too, so the message ends after
		// height; dwDataSize is written as set, not taken from picData's length.
		if(picData != null && picData.length > 0)
		{
			da.put(dwDataSize);
			da.put(picData);
		}
		return da;
	}
	
	public byte[] getPicData() {
		return picData;
	}

	public void setPicData(byte[] picData) {
		this.picData = picData;
	}

	public int getuId() {
		return uId;
	}

	public void setuId(int uId) {
		this.uId = uId;
	}

}
