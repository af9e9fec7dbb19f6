/*
 * Keeps one guide's ids and three text fields in plain mutable form; accessors store and return
 * values unchanged and nothing is validated.
 */
package com.talrolia.fmcg.model;

/**
 * One shopping guide of a shop: name, mobile and product type.
 */
public class GuideInfo {

    private long guideInfoId;
    /**
     * Id of the shop the guide belongs to, a long that is 0 until set.
     */
    private long shopInfoId;
    private String guideName;
    /**
     * The mobile number is kept as a string, so leading zeros and other characters survive; no
     * format is checked.
     */
    private String guideMobile;
    private String guideProdType;

    public void setGuideInfoId(long guideInfoId) {
        this.guideInfoId = guideInfoId;
    }

    public long getShopInfoId() {
        return shopInfoId;
    }

    public void setShopInfoId(long shopInfoId) {
        this.shopInfoId = shopInfoId;
    }

    public String getGuideName() {
        return guideName;
    }

    public void setGuideName(String guideName) {
        this.guideName = guideName;
    }

    public String getGuideMobile() {
        return guideMobile;
    }

    public void setGuideMobile(String guideMobile) {
        this.guideMobile = guideMobile;
    }

    public String getGuideProdType() {
        return guideProdType;
    }

    public void setGuideProdType(String guideProdType) {
        this.guideProdType = guideProdType;
    }
}
