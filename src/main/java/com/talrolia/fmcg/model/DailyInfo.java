/*
 * Groups header values and a List of DailItemInfo objects in one holder, with a getter and a
 * setter per field. The setter stores the given list reference and the getter returns that same
 * reference, so a change made through either is seen on both sides. The list is null until it is
 * set.
 */
package com.talrolia.fmcg.model;

import java.util.List;

public class DailyInfo {
    /**
     * count is an independent int; nothing here keeps it equal to the size of dailItemList.
     */
    private int count;
    private long tempId;
    private String tempNo;
    private String inspectTypeName;
    private int shopType;
    private List<DailItemInfo> dailItemList;
    private String tempName;
    /**
     * itemIds is held as a single String, apart from the itemId values inside dailItemList, and it
     * is neither parsed nor checked here.
     */
    private String itemIds;
    private int save;
    private long recordId;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTempId() {
        return tempId;
    }

    public void setTempId(long tempId) {
        this.tempId = tempId;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    public String getInspectTypeName() {
        return inspectTypeName;
    }

    public void setInspectTypeName(String inspectTypeName) {
        this.inspectTypeName = inspectTypeName;
    }

    public int getShopType() {
        return shopType;
    }

    public void setShopType(int shopType) {
        this.shopType = shopType;
    }

    public List<DailItemInfo> getDailItemList() {
        return dailItemList;
    }

    public void setDailItemList(List<DailItemInfo> dailItemList) {
        this.dailItemList = dailItemList;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public String getItemIds() {
        return itemIds;
    }

    public void setItemIds(String itemIds) {
        this.itemIds = itemIds;
    }

    public int getSave() {
        return save;
    }

    public void setSave(int save) {
        this.save = save;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }
}
