/*
 * Describes one meeting participant (identity, number, type, sex, status, selection flag, company,
 * photo and main number) and passes it between Android components as a Parcelable. Fields are
 * public and set directly; the parcel writes id first, then the strings, bytes and longs in a
 * fixed sequence that CREATOR reads back one for one.
 */
package com.talrolia.ezgc.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>会议成员信息.
 */
public class MeetingMember implements Parcelable {
    public byte memberType;
    public String name;
    public String number;
    public long id;

    public byte sex;
    /**
     * Defaults to 1 for objects built in code; a parceled copy gets whatever status the sender
     * held.
     */
    public byte status = 1;
    public long memberId;
    public byte isChecked;


    public long memberCompanyId;
    public String photoUrl;
    public long memberVasId;
    public String mainNumber;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(number);
        dest.writeByte(memberType);
        dest.writeByte(sex);
        dest.writeByte(status);
        dest.writeLong(memberId);
        dest.writeByte(isChecked);
        dest.writeLong(memberCompanyId);
        dest.writeString(photoUrl);
        dest.writeLong(memberVasId);
        dest.writeString(mainNumber);

    }

    /**
     * The twelve reads mirror writeToParcel position by position; any mismatch in order or type
     * shifts every later field.
     */
    public static final Creator<MeetingMember> CREATOR = new Creator<MeetingMember>() {

        @Override
        public MeetingMember[] newArray(int size) {
            return new MeetingMember[size];
        }

        @Override
        public MeetingMember createFromParcel(Parcel source) {
            MeetingMember member = new MeetingMember();
            member.id = source.readLong();
            member.name = source.readString();
            member.number = source.readString();
            member.memberType = source.readByte();
            member.sex = source.readByte();
            member.status = source.readByte();
            member.memberId = source.readLong();
            member.isChecked = source.readByte();
            member.memberCompanyId = source.readLong();
            member.photoUrl = source.readString();
            member.memberVasId = source.readLong();
            member.mainNumber = source.readString();
            return member;
        }
    };
}
