/*
 * Carries seven plain values: three ids, a name, a factory, a shop id and a user id. Each has one
 * getter and one setter that copy it in or out with no checks.
 */
package com.talrolia.fmcg.model;

/**
 * There is only the implicit no-argument constructor, so each long starts at 0 and each String at
 * null until its setter is called.
 */
public class AuctionSimilar {
   private long mId;
   private long mSimilarId;
   private long mProductId;
   private String mName;
   private String mFactory;
   private long mShopId;
    private long mUserId;

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public long getSimilarId() {
        return mSimilarId;
    }

    public void setSimilarId(long mSimilarId) {
        this.mSimilarId = mSimilarId;
    }

    public long getProductId() {
        return mProductId;
    }

    public void setProductId(long mProductId) {
        this.mProductId = mProductId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getFactory() {
        return mFactory;
    }

    public void setFactory(String mFactory) {
        this.mFactory = mFactory;
    }

    public long getShopId() {
        return mShopId;
    }

    public void setShopId(long mShopId) {
        this.mShopId = mShopId;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long mUserId) {
        this.mUserId = mUserId;
    }
}
