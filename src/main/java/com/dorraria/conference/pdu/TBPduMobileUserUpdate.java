/*
 * Mobile-user PDU tagged TB_PDU_MOBILE_USER_UPDATE that reuses the parent's fields and wire layout
 * unchanged. The five-argument constructor chains to this(), so the type is set before the fields.
 */
package com.dorraria.conference.pdu;

import com.dorraria.base.pdu.ITBPduMacro;

public class TBPduMobileUserUpdate extends TBPduMobileUser {

	private static final long serialVersionUID = -1017024905473451903L;

	public TBPduMobileUserUpdate(){
		super.setType(ITBPduMacro.TB_PDU_MOBILE_USER_UPDATE);
	}
	public TBPduMobileUserUpdate(short uid,byte weight,int status,int permission,String username){
		this();
		super.setUid(uid);
		super.setWeight(weight);
		super.setStatus(status);
		super.setPermission(permission);		
		super.setUsername(username);
	}
}
