/*
 * Mobile-user PDU tagged TB_PDU_MOBILE_USER_JOIN_OK that reuses the parent's fields and wire
 * layout unchanged. The five-argument constructor chains to this(), so the type is set before the
 * fields.
 */
package com.dorraria.conference.pdu;

import com.dorraria.base.pdu.ITBPduMacro;

public class TBPduMobileUserJoinOK extends TBPduMobileUser {

	private static final long serialVersionUID = 5425799751443050530L;

	public TBPduMobileUserJoinOK(){
		super.setType(ITBPduMacro.TB_PDU_MOBILE_USER_JOIN_OK);
	}
	public TBPduMobileUserJoinOK(short uid,byte weight,int status,int permission,String username){
		this();
		super.setUid(uid);
		super.setWeight(weight);
		super.setStatus(status);
		super.setPermission(permission);		
		super.setUsername(username);
	}
}
