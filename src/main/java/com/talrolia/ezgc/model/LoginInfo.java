/*
 * Carries the login account, its company details and a free flag between Android components as a
 * Parcelable. writeToParcel and createFromParcel must walk the seven fields in the same order and
 * with the same types, since a Parcel holds no field names.
 */
package com.talrolia.ezgc.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginInfo implements Parcelable {
    public String phoneNumber;  //账号
    public String password;     //密码
    public String companyMobile;//公司虚拟号
    public String extNumber;
    public long companyId;
    public String companyName;
    public byte isFree;

    public LoginInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneNumber);
        dest.writeString(password);
        dest.writeString(companyMobile);
        dest.writeString(extNumber);
        dest.writeLong(companyId);
        dest.writeString(companyName);
        dest.writeByte(isFree);
    }

    /**
     * Rebuilds an instance by reading back in the exact order of writeToParcel; a new field has to
     * be added at the same position in both places.
     */
    public static final Creator<LoginInfo> CREATOR = new Creator<LoginInfo>() {

        @Override
        public LoginInfo[] newArray(int size) {
            return new LoginInfo[size];
        }

        @Override
        public LoginInfo createFromParcel(Parcel source) {
            LoginInfo userInfo = new LoginInfo();
            userInfo.phoneNumber = source.readString();
            userInfo.password = source.readString();
            userInfo.companyMobile = source.readString();
            userInfo.extNumber = source.readString();
            userInfo.companyId = source.readLong();
            userInfo.companyName = source.readString();
            userInfo.isFree = source.readByte();
            return userInfo;
        }
    };
}
