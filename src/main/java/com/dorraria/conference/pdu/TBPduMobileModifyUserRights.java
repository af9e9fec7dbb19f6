/*
 * Changes the rights of one conference user: a short uid and an int rights value, written after
 * the base header in that order and read back the same way.
 */
package com.dorraria.conference.pdu;

import com.dorraria.base.pdu.CTBArchive;
import com.dorraria.base.pdu.ITBPduMacro;
import com.dorraria.base.pdu.TBPduBase;

public class TBPduMobileModifyUserRights extends TBPduBase {

	private static final long serialVersionUID = -8947939947912522023L;
	
	private short uid;
    private int right;
	
	public TBPduMobileModifyUserRights() {
		super.setType(ITBPduMacro.TB_PDU_MOBILE_MODIFY_USER_RIGHTS);
	}
	
	public TBPduMobileModifyUserRights(short uid, int right) {
		this();
		this.setUid(uid);
		this.setRight(right);
	}

	@Override
	public TBPduBase serializeFromArchive(CTBArchive da) {
		// The short uid must be read before the int right, mirroring serializeToArchive.
		setUid(da.getShort());
		setRight(da.getInt());
		return this;
	}

	@Override
	public CTBArchive serializeToArchive() {
		CTBArchive da = super.serializeToArchive();
		da.put(getUid());
		da.put(getRight());
		return da;
	}

	public short getUid() {
		return uid;
	}


	public void setUid(short uid) {
		this.uid = uid;
	}


	public int getRight() {
		return right;
	}


	public void setRight(int right) {
		this.right = right;
	}
	
}
