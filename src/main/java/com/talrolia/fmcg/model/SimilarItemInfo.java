/*
 * Holds one competitor check item in plain mutable fields: its item id and name, the user's entry
 * in three string fields, int flags for check and photo, and the record, shop, similarId and user
 * ids it belongs to. Each accessor stores or returns its field unchanged.
 */
package com.talrolia.fmcg.model;

/**
 * One check item of a competitor product, with what the user entered and the photos taken.
 */
public class SimilarItemInfo {

    /**
     * Local id; itemId below is also a long here, unlike the int itemId of ProductItemInfo.
     */
    private long id;
    private long itemId;
    private String itemName;
    /**
     * itemValue, value and valueName are three separate strings, each null until set.
     */
    private String itemValue;
    private String value;
    private String valueName;
    /**
     * isCheck and isPhoto are ints, not booleans, so callers compare them to a number; both start
     * at 0.
     */
    private int isCheck;
    private int isPhoto;
    /**
     * A plain int position; nothing here keeps it unique among items.
     */
    private int order;
    private long recordId;
    private long shopId;
    /**
     * Links the item to a competitor product by a long id, 0 until set.
     */
    private long similarId;
    /**
     * type is an int code that the class does not interpret.
     */
    private int type;
    private String url;
    private long vasUserId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public int getIsPhoto() {
        return isPhoto;
    }

    public void setIsPhoto(int isPhoto) {
        this.isPhoto = isPhoto;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public long getSimilarId() {
        return similarId;
    }

    public void setSimilarId(long similarId) {
        this.similarId = similarId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getVasUserId() {
        return vasUserId;
    }

    public void setVasUserId(long vasUserId) {
        this.vasUserId = vasUserId;
    }
}
