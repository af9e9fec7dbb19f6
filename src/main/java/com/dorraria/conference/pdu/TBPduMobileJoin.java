/*
 * Describes a mobile client's request to join a meeting. The constructors fill identity,
 * credentials, meeting id, mode and optionally site data; serializeToArchive writes them after the
 * base header and serializeFromArchive reads them back in that same order. Server IP and port are
 * held only in memory and are never written or read here.
 */
package com.dorraria.conference.pdu;

import com.dorraria.base.pdu.CTBArchive;
import com.dorraria.base.pdu.ITBPduMacro;
import com.dorraria.base.pdu.TBPduBase;

public class TBPduMobileJoin extends TBPduBase {
	
	/**
	 * Mode values travel as an int in the join request; MODE_NORMAL is what an unset mode field
	 * holds, since ints start at 0.
	 */
	public static final int MODE_NORMAL = 0;
	//Used for P2P
	public static final int MODE_P2P = 1;
	//Used for InterPhone
	public static final int MODE_INTERPHONE = 2;
    
    private static final long serialVersionUID = -3880759427078820996L;
    
    private int userId;
    private String userName;
    private String password;
    private String meetingId;
    private String serverIp;
    private Short serverPort;
    private int mode;
    private int siteId;
    private String siteName;
    private String meetingKey;
    /**
     * Short session id, kept apart from the int userId; getUid widens it to int.
     */
    private short uid;
    
    public int getSiteId() {
		return siteId;
	}
	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}
	public String getSiteName() {
		return siteName;
	}
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
    public String getMeetingKey() {
		return meetingKey;
	}
	public void setMeetingKey(String meetingKey) {
		this.meetingKey = meetingKey;
	}
    public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public Short getServerPort() {
		return serverPort;
	}
	public void setServerPort(Short serverPort) {
		this.serverPort = serverPort;
	}
	public String getServerIp() {
		return serverIp;
	}
    public int getUid() {
		return uid;
	}
	public void setUid(short uid) {
		this.uid = uid;
	}
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
    
    public TBPduMobileJoin()
    {
    	super.setType(ITBPduMacro.TB_PDU_MOBILE_JOIN_MEETING);
    }
	
	/**
	 * With this constructor, site id, site name and meeting key stay at 0 and null.
	 */
	public TBPduMobileJoin(short uid, int userId, String userName,
			String password, String meetingId, int mode
            ) {
		this();
		this.setUserId(userId);
		this.setUid(uid);
		this.setUserName(userName);
		this.setPassword(password);
		this.setMeetingId(meetingId);
		this.setMode(mode);
	}
	public TBPduMobileJoin(short uid, int userId, String userName,
			String password, String meetingId, int mode,
			int siteId, String siteName, String meetingKey) {
		this(uid, userId, userName, password, meetingId, mode);
		this.setSiteId(siteId);
		this.setSiteName(siteName);
		this.setMeetingKey(meetingKey);
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getMeetingId() {
		return meetingId;
	}
	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}
	
	/**
	 * Each string is read as an int length followed by the text. The user name alone goes through
	 * getString2, pairing with put2 on the write side, while the other strings pair getString with
	 * put. Changing the order of any read shifts every field after it.
	 */
	@Override
	public TBPduBase serializeFromArchive(CTBArchive da) {
		setUserId(da.getInt());
		setUid(da.getShort());
		int nameLen = da.getInt();
		setUserName(da.getString2(nameLen));
		int passwordLen = da.getInt();
		setPassword(da.getString(passwordLen));
		int meetingLen = da.getInt();
		setMeetingId(da.getString(meetingLen));
		setMode(da.getInt());
		setSiteId(da.getInt());
		int siteNameLen = da.getInt();
		setSiteName(da.getString(siteNameLen));
		int meetingKeyLen = da.getInt();
		setMeetingKey(da.getString(meetingKeyLen));
		return this;
	}

	@Override
	public CTBArchive serializeToArchive() {
		CTBArchive da = super.serializeToArchive();
		da.put(userId);
		// uid is written from the short field, matching the getShort used on read.
		da.put(uid);
		da.put2(userName);
		da.put(password);
		da.put(meetingId);
		da.put(mode);
		da.put(getSiteId());
		da.put(getSiteName());
		da.put(getMeetingKey());
		return da;
	}
}
