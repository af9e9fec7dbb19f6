package com.dorraria.conference.pdu;

public class TBPduMobileUserAdd extends TBPduMobileUser {

	private static final long serialVersionUID = -5402923031370018631L;

	public TBPduMobileUserAdd(){
		super.setType((short) 150);
	}
	public TBPduMobileUserAdd(short uid,byte weight,int status,int permission,String username){
		this();
		super.setUid(uid);
		super.setWeight(weight);
		super.setStatus(status);
		super.setPermission(permission);		
		super.setUsername(username);
	}
}
