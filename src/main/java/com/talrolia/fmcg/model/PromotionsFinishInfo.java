/*
 * Mutable holder for two text values, mId and mIds, each read and written through its own getter
 * and setter.
 */
package com.talrolia.fmcg.model;

public class PromotionsFinishInfo {

   private String mId ;
    private String mIds;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmIds() {
        return mIds;
    }

    public void setmIds(String mIds) {
        this.mIds = mIds;
    }
}
