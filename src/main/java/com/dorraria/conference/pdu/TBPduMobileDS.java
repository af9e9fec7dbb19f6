/*
 * Carries one rendered page of a shared document: document id and page number precede the same
 * image fields used by the AS frame. Both serialize methods use one order: doc id, page, view type
 * byte, width, height, size, image bytes.
 */
package com.dorraria.conference.pdu;

import com.dorraria.base.pdu.CTBArchive;
import com.dorraria.base.pdu.ITBPduMacro;
import com.dorraria.base.pdu.TBPduBase;
import com.dorraria.base.pdu.TBPduImage;

public class TBPduMobileDS extends TBPduImage {

	private static final long serialVersionUID = 2406873164958413833L;
	private int docId;
	private int pageNo;

	public TBPduMobileDS() {
		super.setType(ITBPduMacro.TB_PDU_MOBILE_DS_SUMMARY_DATA);
	}

	public int getDocId() {
		return docId;
	}

	public void setDocId(int docId) {
		this.docId = docId;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	@Override
	public TBPduBase serializeFromArchive(CTBArchive da) {
		setDocId(da.getInt());
		// Each decoded field is echoed to standard output as soon as it is read.
		System.out.println("doc id = " + getDocId());
		setPageNo(da.getInt());
		System.out.println("page number = "  + getPageNo());

		setViewType(da.getByte());
		System.out.println("view type = " + (int) getViewType());
		setDwWidth(da.getInt());
		System.out.println("dw width = " + getDwWidth());
		setDwHeight(da.getInt());
		System.out.println("dw hight = " + getDwHeight());
		
		setDwDataSize(da.getInt());
		System.out.println("data size = " + getDwDataSize());
		// The image length is the size read just before, so a size of 0 asks getImages for zero
		// bytes.
		setDwData(da.getImages(super.getDwDataSize()));
		
		return this;
	}

	@Override
	public CTBArchive serializeToArchive() {
		CTBArchive da = super.serializeToArchive();
		da.put(docId);
		da.put(pageNo);
		da.put(viewType);
		da.put(dwWidth);
		da.put(dwHeight);
		da.put(dwDataSize);
		da.put(dwData);
		return da;
	}
}
