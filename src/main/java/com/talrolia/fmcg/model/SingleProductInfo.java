/*
 * Holds one product's check items, note and flags, shaped like ConditionInfo but with a
 * conditionInfoId linking it to a category; all accessors store and return values unchanged.
 */
package com.talrolia.fmcg.model;

import java.util.List;

/**
 * One single product of a shop's category, with its check items and note.
 */
public class SingleProductInfo {

    private long id;
    /**
     * A long, matching the type of ConditionInfo's id; 0 until set.
     */
    private long conditionInfoId;
    private long shopId;
    private String name;
    /**
     * The setter keeps the given list itself rather than a copy, so edits made through either
     * reference are shared.
     */
    private List<ProductItemInfo> mList;
    private String mNote;
    /**
     * save starts false and recordId starts at 0.
     */
    private boolean save;
    private long recordId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getConditionInfoId() {
        return conditionInfoId;
    }

    public void setConditionInfoId(long conditionInfoId) {
        this.conditionInfoId = conditionInfoId;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
