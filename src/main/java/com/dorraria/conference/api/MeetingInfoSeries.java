/*
 * Serializable holder for one meeting's details, with a plain getter and setter for each field and
 * no checks on the values. The numeric meeting number and serial number each have two accessor
 * pairs that share one field. Every String field starts as null until it is set.
 */
package com.dorraria.conference.api;

import java.io.Serializable;

public class MeetingInfoSeries implements Serializable {
	/**
	 * Fixed so that Java serialization keeps matching objects written earlier. Changing it makes
	 * those stored objects fail to deserialize.
	 */
	private static final long serialVersionUID = 1747152588244549135L;
    /**
     * Starts at 0 until one of the two setters writes it.
     */
    private long mMeetingNO = 0; // 会议号
    private int mP2PSerialNO;
    private String meetingTopic;// 会议主题
    /**
     * Kept apart from mMeetingNO. No setter here keeps the two in step.
     */
    private String meetingId; // 会议号码
    private String MeetingOriPwd;// 加入密码
    private String meetingHostPwd; // 主持人密码

    private String meetingTimeZone;
    private String meetingReallyStartTime; // 真实的开始时间
    /**
     * Stored as text and never parsed here.
     */
    private String meetingOpenFlag; // 是否启用访客
    private String hostName;

    private String meetingState; // 会议状态
    private String meetingIsvoip;

    public long getMeetingNo() {
		return mMeetingNO;
	}

	public void setMeetingNo(long meetingNo) {
		this.mMeetingNO = meetingNo;
	}
	
	public int getP2pSerialNo() {
		return mP2PSerialNO;
	}

	public void setP2pSerialNo(int serialNO) {
		this.mP2PSerialNO = serialNO;
	}
	
	/**
	 * Second accessor pair on the same field as getMeetingNo/setMeetingNo, so a write through
	 * either pair is seen by both.
	 */
	public long getmMeetingNO() {
        return mMeetingNO;
    }

    public void setmMeetingNO(long mMeetingNO) {
        this.mMeetingNO = mMeetingNO;
    }

    /**
     * Same field as getP2pSerialNo/setP2pSerialNo.
     */
    public int getmP2PSerialNO() {
        return mP2PSerialNO;
    }

    public void setmP2PSerialNO(int mP2PSerialNO) {
        this.mP2PSerialNO = mP2PSerialNO;
    }

    public String getMeetingTopic() {
        return meetingTopic;
    }

    public void setMeetingTopic(String meetingTopic) {
        this.meetingTopic = meetingTopic;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getMeetingOriPwd() {
        return MeetingOriPwd;
    }

    /**
     * Writes the capitalised field MeetingOriPwd. The parameter's lower-case name is what keeps it
     * apart from that field.
     */
    public void setMeetingOriPwd(String meetingOriPwd) {
        MeetingOriPwd = meetingOriPwd;
    }

    public String getMeetingHostPwd() {
        return meetingHostPwd;
    }

    public void setMeetingHostPwd(String meetingHostPwd) {
        this.meetingHostPwd = meetingHostPwd;
    }

    public String getMeetingTimeZone() {
        return meetingTimeZone;
    }

    public void setMeetingTimeZone(String meetingTimeZone) {
        this.meetingTimeZone = meetingTimeZone;
    }

    public String getMeetingReallyStartTime() {
        return meetingReallyStartTime;
    }

    public void setMeetingReallyStartTime(String meetingReallyStartTime) {
        this.meetingReallyStartTime = meetingReallyStartTime;
    }

    public String getMeetingOpenFlag() {
        return meetingOpenFlag;
    }

    public void setMeetingOpenFlag(String meetingOpenFlag) {
        this.meetingOpenFlag = meetingOpenFlag;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getMeetingState() {
        return meetingState;
    }

    public void setMeetingState(String meetingState) {
        this.meetingState = meetingState;
    }

    public String getMeetingIsvoip() {
        return meetingIsvoip;
    }

    public void setMeetingIsvoip(String meetingIsvoip) {
        this.meetingIsvoip = meetingIsvoip;
    }

}
