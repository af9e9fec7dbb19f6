/*
 * Extends the shop record with census data: a census record id, time, person, an extension field,
 * and arrays of related guide and sample ids. It inherits toXmlString unchanged, so none of the
 * added fields appear in that XML.
 */
package com.talrolia.fmcg.model;

/**
 *
 * 普查入库的信息
 *
 */
public class ShopInfoCheck extends ShopInfo {
    /**
     * Kept apart from the inherited shopInfoId; the two ids are set independently.
     */
    private long shopCheckId;        //普查记录id
    private String checkTime;        //普查时间
    private String checkPerson;        //普查人员
    private String extendFeild;        //扩展字段
    /**
     * Both id arrays start null, and their setters keep the caller's array itself, so edits to it
     * after the call show through the getters.
     */
    private String[] guideCheckIds = null;        //关联导购员表id
    private String[] sampleCheckIds = null;        //关联样品表id

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public String getCheckPerson() {
        return checkPerson;
    }

    public void setCheckPerson(String checkPerson) {
        this.checkPerson = checkPerson;
    }

    public String getExtendFeild() {
        return extendFeild;
    }

    public void setExtendFeild(String extendFeild) {
        this.extendFeild = extendFeild;
    }

    public long getShopCheckId() {
        return shopCheckId;
    }

    public void setShopCheckId(long shopCheckId) {
        this.shopCheckId = shopCheckId;
    }

    public String[] getGuideCheckIds() {
        return guideCheckIds;
    }

    public void setGuideCheckIds(String[] guideCheckIds) {
        this.guideCheckIds = guideCheckIds;
    }

    public String[] getSampleCheckIds() {
        return sampleCheckIds;
    }

    public void setSampleCheckIds(String[] sampleCheckIds) {
        this.sampleCheckIds = sampleCheckIds;
    }

}
