/*
 * Groups a category's check items, note and flags in one mutable object; the item list holds
 * ProductItemInfo, the same item type SingleProductInfo holds, and all accessors pass values
 * through unchanged.
 */
package com.talrolia.fmcg.model;

import java.util.List;

/**
 * One product category of a shop (condition display), with its check items and note.
 */
public class ConditionInfo {

    private long id;
    private String name;
    private long shopId;
    /**
     * A boolean flag that is false until set; nothing in the class reads it.
     */
    private boolean categoryExpand;
    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list are
     * seen here; null until set.
     */
    private List<ProductItemInfo> mList;
    private String mNote;
    /**
     * save and the two ids below default to false and 0.
     */
    private boolean save;
    private long recordId;
    private long userId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public boolean isCategoryExpand() {
        return categoryExpand;
    }

    public void setCategoryExpand(boolean categoryExpand) {
        this.categoryExpand = categoryExpand;
    }

    public List<ProductItemInfo> getmList() {
        return mList;
    }

    public void setmList(List<ProductItemInfo> mList) {
        this.mList = mList;
    }

    public String getmNote() {
        return mNote;
    }

    public void setmNote(String mNote) {
        this.mNote = mNote;
    }

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
