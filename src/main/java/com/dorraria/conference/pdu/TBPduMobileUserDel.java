/*
 * Carries only the uid of a mobile user to remove, tagged TB_PDU_MOBILE_USER_DELETE. Its wire body
 * is a single short: serializeToArchive appends uid to the base header, and serializeFromArchive
 * reads that one short back.
 */
package com.dorraria.conference.pdu;

import com.dorraria.base.pdu.CTBArchive;
import com.dorraria.base.pdu.ITBPduMacro;
import com.dorraria.base.pdu.TBPduBase;

public class TBPduMobileUserDel extends TBPduBase{

	private static final long serialVersionUID = 5267660964342744640L;
	private short uid;
	
	public TBPduMobileUserDel(){
		super.setType(ITBPduMacro.TB_PDU_MOBILE_USER_DELETE);
	}
	
	@Override
	public TBPduBase serializeFromArchive(CTBArchive TBArchive) {
		setUid(TBArchive.getShort());
		return this;
	}

	@Override
	public CTBArchive serializeToArchive() {
		CTBArchive TBArchive=super.serializeToArchive();
		TBArchive.put(uid);
		return TBArchive;
	}
	
	/**
	 * Chains to this() so the delete type is set before uid.
	 */
	public TBPduMobileUserDel(short uid){
		this();
		setUid(uid);
	}
	
	public short getUid() {
		return uid;
	}

	public void setUid(short uid) {
		this.uid = uid;
	}
}
