/*
 * Represents one mobile conference participant as a PDU. It holds identity, permission, a status
 * bit field, phone and PSTN details, and a list of per-channel video states. serializeFromArchive
 * fills every field from an archive in a fixed wire order. serializeToArchive appends only uid,
 * weight, status, permission and username to the archive the base class returns. The
 * Is/Has/Enabled methods and isMainVideo each test one bit of status, while EnabledMainVideo
 * combines the per-channel list with nConfPrimaryChannelId.
 */
package com.dorraria.conference.pdu;

import com.dorraria.base.pdu.CTBArchive;
import com.dorraria.base.pdu.TBPduBase;

import java.util.ArrayList;
import java.util.List;

public class TBPduMobileUser extends TBPduBase {

	private static final long	serialVersionUID	= -8498277770560683324L;
	private short				uid;
	private byte				weight;
	/**
	 * Bit field tested by the flag methods below; for example 0x0411 sets bits 0x01, 0x10 and
	 * 0x400, so IsHost, HasAudio and EnabledVideo return true.
	 */
	private int					status;
	private int					permission;
	private String				username;
	private int					nUserType;
	private String				szPstnBindCode;
	private String 				szPhoneNum;
	private int 				nPrimaryChannelId;
    private int                 nAudioCodecType;
    /**
     * Channel id that EnabledMainVideo looks up in arrVideoStatus; it is the last value
     * serializeFromArchive reads.
     */
    private int                 nConfPrimaryChannelId;

	public int getUserType()
	{
		return nUserType;
	}
	
	public void setUserType(int nUserType)
	{
		this.nUserType = nUserType;
	}
	
	public String getPstnBindCode()
	{
		return szPstnBindCode;
	}
	
	public void setPstnBindCode(String szPstnBindCode)
	{
		this.szPstnBindCode = szPstnBindCode;
	}
	
	public String getPhoneNum()
	{
		return szPhoneNum;
	}

	public void setPhoneNum(String szPhoneNum)
	{
		this.szPhoneNum = szPhoneNum;
	}

	public int getPrimaryChannelId() {
		return nPrimaryChannelId;
	}

	public void setPrimaryChannelId(int nPrimaryChannelId) {
		this.nPrimaryChannelId = nPrimaryChannelId;
	}

	/**
	 * One entry per video channel of this user, created only by serializeFromArchive; non-static,
	 * so each entry is tied to an enclosing TBPduMobileUser.
	 */
	class RosterVideoStatus{
		private byte byteDevType;	// 设备类型
		private int	nChannelId;		// 视频频道ID
		private int	nStatus;		// 视频状态
		private String szName;
		
		public byte getDevType() {return byteDevType;}
		public void setDevType(byte dev_type) {byteDevType = dev_type;}
		public int getChannelId() {return nChannelId;}
		public void setChannelId(int channel_id) {nChannelId = channel_id;}
		public int getStatus() {return nStatus;}
		public void setStatus(int status) {nStatus = status;}
		public String getName() {return szName;}
		public void setName(String name) {szName = name;}
		
	}
	private List<RosterVideoStatus> arrVideoStatus=new ArrayList<RosterVideoStatus>();
    /**
     * Returns the list field itself, so callers see later appends and their own changes affect
     * this object.
     */
    public List<RosterVideoStatus> getArrVideoStatus()
    {
        return arrVideoStatus;
    }

    public int getAudioCodecType() {
        return nAudioCodecType;
    }
    public void setAudioCodecType(int myAudioCodeType)
    {
        nAudioCodecType = myAudioCodeType;
    }

    public int getConfPrimaryChannelId()
    {
        return nConfPrimaryChannelId;
    }
    public void setConfPrimaryChannelId(int nMainVideoChannelId)
    {
        nConfPrimaryChannelId = nMainVideoChannelId;
    }

	@Override
	public TBPduBase serializeFromArchive(CTBArchive TBArchive) {
		setUid(TBArchive.getShort());
		setWeight(TBArchive.getByte());
		setStatus(TBArchive.getInt());
		setPermission(TBArchive.getInt());
		setUsername(TBArchive.getString2(TBArchive.getInt()));
		
		setUserType(TBArchive.getInt());
		setPstnBindCode(TBArchive.getString(TBArchive.getInt()));
		setPhoneNum(TBArchive.getString(TBArchive.getInt()));
		setPrimaryChannelId(TBArchive.getInt());
		// Counts down from Size-1 to 0, which runs Size times; the index is unused, so entries
		// keep wire order, and a zero or negative Size adds none. Entries are appended to whatever
		// the list already holds.
		int Size = TBArchive.getInt();
		for (int i=Size-1; i>=0; --i){
			RosterVideoStatus vs=new RosterVideoStatus();
			vs.setDevType(TBArchive.getByte());
			vs.setChannelId(TBArchive.getInt());
			vs.setStatus(TBArchive.getInt());
			vs.setName(TBArchive.getString2(TBArchive.getInt()));
            // Each append holds the list's own monitor.
            synchronized (arrVideoStatus)
            {
                arrVideoStatus.add(vs);
            }
		}
		setAudioCodecType(TBArchive.getInt());
		setConfPrimaryChannelId(TBArchive.getInt());
		return this;
	}

	@Override
	public CTBArchive serializeToArchive() {
		// Writes the base header, then the five fields below; nothing that serializeFromArchive
		// reads after username is written here.
		CTBArchive TBArchive = super.serializeToArchive();
		TBArchive.put(uid);
		TBArchive.put(weight);
		TBArchive.put(status);
		TBArchive.put(permission);		
		TBArchive.put2(username);
		return TBArchive;
	}

	public short getUid() {
		return uid;
	}

	public void setUid(short uid) {
		this.uid = uid;
	}

	public byte getWeight() {
		return weight;
	}

	public void setWeight(byte weight) {
		this.weight = weight;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	@Override
	public String toString(){
		return "pdu type="+getType()+",uid="+uid+",weight="+weight+",status="+status+",permission="+permission+",username="+username;
	}
	public boolean IsHost(){
		int msk=0x01;
		return (status &msk)==msk;
	}

	public boolean IsPresenter(){
		int msk=0x02;
		return (status &msk)==msk;
	}
	public boolean HasAudio(){
		// 0x010 is hex, so this tests bit value 16, not 10.
		int msk=0x010;
		return (status &msk)==msk;
	}
	public boolean HasVideo(){
		int msk=0x020;
		return (status &msk)==msk;
	}
	public boolean EnabledAudio(){
		int msk=0x0100;
		return (status &msk)==msk;
	}
	public boolean EnabledVideo(){
		int msk=0x0400;
		return (status &msk)==msk;
	}
	public boolean isMainVideo(){
		// Tests bit value 0x100000, which is bit 20.
		int msk= 0x0100000;
		return (status &msk)==msk;
	}
	
	/**
	 * Finds the first arrVideoStatus entry whose channel id equals getConfPrimaryChannelId and
	 * tests bit 0x400 of that entry's status, not the user's status field. It returns false when
	 * the list is empty or no channel matches. For example, with primary 7 and entries {3, 0x400}
	 * and {7, 0x401}, the result is true.
	 */
	public boolean EnabledMainVideo(){
		if(!arrVideoStatus.isEmpty()){
			int nIndex = -1;
			for(int i=0; i<arrVideoStatus.size(); i++)
			{
				if(arrVideoStatus.get(i).getChannelId() == getConfPrimaryChannelId()){
					nIndex = i;
					break;
				}
			}
			int msk=0x0400;
		return nIndex >= 0 && (arrVideoStatus.get(nIndex).getStatus() &msk)==msk;
		}
		else
			return false;
	}
}
