/*
 * A mutable item that combines the fields of a downloaded check item with the user's entry: check,
 * value and url carry what was entered, while shopId and mConditonId tie it to its owner.
 * ConditionInfo and SingleProductInfo each hold lists of these.
 */
package com.talrolia.fmcg.model;

/**
 * One check item of a category or a single product, with what the user entered.
 */
public class ProductItemInfo {

    /**
     * A long local id, kept apart from itemId, which is an int as in DownLoadProductInfo.
     */
    private long id;
    private int itemId;
    private int itemType;
    private String name;
    private int orderIndex;
    private int checkType;
    private int dictItem;
    /**
     * check is an int, not a boolean, and starts at 0.
     */
    private int check;
    /**
     * value and url are null until set; nothing here checks them against checkType.
     */
    private String value;
    private String url;
    private long shopId;
    /**
     * A long, the same type as ConditionInfo's id, and 0 until set.
     */
    private long mConditonId;
    /**
     * A boolean here; the downloaded form holds it as an int where 1 means required.
     */
    private boolean required;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public int getCheckType() {
        return checkType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public int getDictItem() {
        return dictItem;
    }

    public void setDictItem(int dictItem) {
        this.dictItem = dictItem;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public long getmConditonId() {
        return mConditonId;
    }

    public void setmConditonId(long mConditonId) {
        this.mConditonId = mConditonId;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
