/*
 * Holds one upload row in plain fields: ids for the record, plan and shop, the shop's name and
 * update time as text, size and progress as doubles, and ints for the upload state and package
 * count; nothing is computed here.
 */
package com.talrolia.fmcg.model;

/**
 * One row of the upload list: a finished visit, its size and how far its upload is
 * (uploadState as the VisitFlowInfo states).
 */
public class UploadInfo {

    private long recordId;
    private long planId;
    private long shopInfoId;
    private String shopName;
    private String updateTime;
    /**
     * size and progress are doubles with no unit or range fixed by this class; any percentage must
     * be worked out by the caller, e.g. 2.5 of 10.0 is 25%.
     */
    private double size;
    private double progress;
    private int uploadState;
    /**
     * An int count, 0 until set.
     */
    private int packageCount;

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public long getShopInfoId() {
        return shopInfoId;
    }

    public void setShopInfoId(long shopInfoId) {
        this.shopInfoId = shopInfoId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public int getPackageCount() {
        return packageCount;
    }

    public void setPackageCount(int packageCount) {
        this.packageCount = packageCount;
    }
}
