/*
 * Holds one vivid check item in plain mutable fields: item id and name, the shop, record and user
 * it belongs to, the entered value and photo url, and ints for order, photo and check marks;
 * accessors store and return values unchanged.
 */
package com.talrolia.fmcg.model;

/**
 * One merchandising (vivid) check item of a shop, with its check mark and photos.
 */
public class VividCheckItemInfo {

    private long id;
    private long itemId;
    private String itemName;
    private long shopId;
    private long recordId;
    private long vasUserId;
    private String value;
    /**
     * Kept as a String while every other id here is a long, so it is compared as text.
     */
    private String livelySellId;
    private String url;
    /**
     * A plain int position; the class does no sorting.
     */
    private int order;
    /**
     * isPhoto and isCheck are ints, 0 until set, so callers compare them to a number rather than
     * test them as booleans.
     */
    private int isPhoto;
    private int isCheck;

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

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getVasUserId() {
        return vasUserId;
    }

    public void setVasUserId(long vasUserId) {
        this.vasUserId = vasUserId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLivelySellId() {
        return livelySellId;
    }

    public void setLivelySellId(String livelySellId) {
        this.livelySellId = livelySellId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getIsPhoto() {
        return isPhoto;
    }

    public void setIsPhoto(int isPhoto) {
        this.isPhoto = isPhoto;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }
}
