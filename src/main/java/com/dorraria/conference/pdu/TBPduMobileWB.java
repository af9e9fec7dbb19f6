/*
 * Carries one whiteboard page image, identified by document id and page index, on top of the image
 * fields inherited from TBPduImage. The wire body is docId, pageNo, a one-byte view type, width,
 * height, data size and the image data. Both serializeFromArchive and serializeToArchive use this
 * order.
 */
package com.dorraria.conference.pdu;

import com.dorraria.base.pdu.CTBArchive;
import com.dorraria.base.pdu.ITBPduMacro;
import com.dorraria.base.pdu.TBPduBase;
import com.dorraria.base.pdu.TBPduImage;

public class TBPduMobileWB extends TBPduImage {


	private static final long serialVersionUID = -3666671161901295369L;
	private int docId;			//文档ID
	private int pageNo;			//页面索引

	public TBPduMobileWB(){
		super.setType(ITBPduMacro.TB_PDU_MOBILE_WB_SUMMARY_DATA);
	}
	
	public int getDocId() {
		return docId;
	}

	public void setDocId(int docId) {
		this.docId = docId;
	}
	
	public int getPageNo(){
		return pageNo;
	}
	
	public void setPageNo(int pageNo){
		this.pageNo = pageNo;
	}

	@Override
	public TBPduBase serializeFromArchive(CTBArchive TBArchive) {
		setDocId(TBArchive.getInt());
		setPageNo(TBArchive.getInt());
		// The view type is a single byte on the wire, while the other image fields are ints.
		super.setViewType(TBArchive.getByte());
		super.setDwWidth(TBArchive.getInt());
		super.setDwHeight(TBArchive.getInt());
		super.setDwDataSize(TBArchive.getInt());
		// getDwDataSize returns the size set on the line above, so the data read is sized by the
		// value just decoded.
		super.setDwData(TBArchive.getImages(super.getDwDataSize()));
		return this;
	}

	@Override
	public CTBArchive serializeToArchive() {
		// Starts from the archive the parent returns and writes the inherited fields directly
		// rather than through their getters.
		CTBArchive TBArchive=super.serializeToArchive();
		TBArchive.put(docId);
		TBArchive.put(pageNo);
		TBArchive.put(viewType);
		TBArchive.put(dwWidth);
		TBArchive.put(dwHeight);
		TBArchive.put(dwDataSize);
		TBArchive.put(dwData);
		return TBArchive;
	}
	
	
}
