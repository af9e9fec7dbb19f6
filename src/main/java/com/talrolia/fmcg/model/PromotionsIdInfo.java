/*
 * Mutable holder pairing a long id, which defaults to 0, with a text field mStoreIds, each exposed
 * through a getter and setter.
 */
package com.talrolia.fmcg.model;

public class PromotionsIdInfo {
    private long id ;
    private String mStoreIds;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getmStoreIds() {
        return mStoreIds;
    }

    public void setmStoreIds(String mStoreIds) {
        this.mStoreIds = mStoreIds;
    }
}
