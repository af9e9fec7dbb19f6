/*
 * Announces which data-sharing mode is active, created or stopped, as one byte after the base
 * header; although it extends the image PDU, no image fields are written or read.
 */
package com.dorraria.conference.pdu;

import com.dorraria.base.pdu.CTBArchive;
import com.dorraria.base.pdu.ITBPduMacro;
import com.dorraria.base.pdu.TBPduBase;
import com.dorraria.base.pdu.TBPduImage;

public class TBPduMobileSDType extends TBPduImage {
	

	/**
	 * Codes put the action in the tens digit (0 active, 1 create, 2 stop) and the share kind in
	 * the units digit (AS 1, DS 2, WB 3); e.g. 22 is DS_STOP.
	 */
	public static final byte SD_TYPE_NULL = 0;
	public static final byte SD_TYPE_AS_ACTIVE = 1;
	public static final byte SD_TYPE_DS_ACTIVE = 2;
	public static final byte SD_TYPE_WB_ACTIVE = 3;
	public static final byte SD_TYPE_AS_CREATE = 11;
	public static final byte SD_TYPE_DS_CREATE = 12;
	public static final byte SD_TYPE_WB_CREATE = 13;
	public static final byte SD_TYPE_AS_STOP = 21;
	public static final byte SD_TYPE_DS_STOP = 22;
	public static final byte SD_TYPE_WB_STOP = 23;
	
	private static final long serialVersionUID = 2406873164958413833L;
	
	private byte sdType;

	public TBPduMobileSDType() {
		super.setType(ITBPduMacro.TB_PDU_MOBILE_SHARE_DATA_TYPE);
	}
	
	public TBPduMobileSDType(byte sdType) {
		this();
		setSDType(sdType);
	}

	public byte getSDType() {
		return sdType;
	}

	public void setSDType(byte sd_type) {
		this.sdType = sd_type;
	}

	@Override
	public TBPduBase serializeFromArchive(CTBArchive da) {
		setSDType(da.getByte());
		return this;
	}

	@Override
	public CTBArchive serializeToArchive() {
		CTBArchive da = super.serializeToArchive();
		da.put(sdType);
		return da;
	}
}
