package com.dorraria.conference.pdu;

public class TBPduMobileUserJoinOK extends TBPduMobileUser {

	private static final long serialVersionUID = 5425799751443050530L;

	public TBPduMobileUserJoinOK(){
		super.setType((short) 153);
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
