/*
 * Announces that a mobile user leaves a meeting, with user id, short uid, user name and meeting
 * id. serializeToArchive writes them after the base header in that order and serializeFromArchive
 * reads them back the same way.
 */
package com.dorraria.conference.pdu;

import com.dorraria.base.pdu.CTBArchive;
import com.dorraria.base.pdu.ITBPduMacro;
import com.dorraria.base.pdu.TBPduBase;

public class TBPduMobileLeft extends TBPduBase {

	private static final long serialVersionUID = 9023072607516589941L;
	
	private int userId;
    private short uid;
    private String username;
	private String meetingId;
	
	public TBPduMobileLeft()
	{
		super.setType(ITBPduMacro.TB_PDU_MOBILE_LEFT_MEETING);
	}
	/**
	 * The constructor takes uid before userId, the reverse of their order in the archive.
	 */
	public TBPduMobileLeft(short uid,int userId, String name, String meetingid) {
		this();
		this.setUserId(userId);
		this.setUid(uid);
		this.setUsername(name);
		this.setMeetingId(meetingid);
	}
	
	@Override
	public TBPduBase serializeFromArchive(CTBArchive da) {
		this.setUserId(da.getInt());
		this.setUid(da.getShort());
		int userNameLen = da.getInt();
		// The name is read with getString2 to pair with put2 when writing; the meeting id pairs
		// getString with put. Each string comes after its own int length.
		this.setUsername(da.getString2(userNameLen));

		int meetIdLen = da.getInt();
		this.setMeetingId(da.getString(meetIdLen));
		return this;
	}

	public short getUid() {
		return uid;
	}

	public void setUid(short uid) {
		this.uid = uid;
	}
	@Override
	public CTBArchive serializeToArchive() {
		CTBArchive da = super.serializeToArchive();
		da.put(userId);
		da.put(uid);
		da.put2(username);
		da.put(meetingId);
		return da;
	}
	
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getMeetingId() {
		return meetingId;
	}
	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}
}
