/*
 * Carries one image frame tagged with the mobile AS summary type, read and written in one fixed
 * field order.
 */
package com.dorraria.conference.pdu;

import com.dorraria.base.pdu.CTBArchive;
import com.dorraria.base.pdu.ITBPduMacro;
import com.dorraria.base.pdu.TBPduBase;
import com.dorraria.base.pdu.TBPduImage;

public class TBPduMobileAS extends TBPduImage {	
	private static final long serialVersionUID = -2316643394947746422L;

	public TBPduMobileAS() {
		super.setType(ITBPduMacro.TB_PDU_MOBILE_AS_SUMMARY_DATA);
	}
	
	@Override
	public TBPduBase serializeFromArchive(CTBArchive da) {
			setViewType(da.getByte());
			setDwWidth(da.getInt());
			setDwHeight(da.getInt());
			setDwDataSize(da.getInt());
			// Reads exactly as many image bytes as the size field just decoded, so the size must
			// also come before the data in serializeToArchive.
			setDwData(da.getImages(super.getDwDataSize()));
		    return this;
	}

	@Override
	public CTBArchive serializeToArchive() {
		CTBArchive da = super.serializeToArchive();
		da.put(viewType);
		da.put(dwWidth);
		da.put(dwHeight);
		da.put(dwDataSize);
		da.put(dwData);
		return da;
	}

}
