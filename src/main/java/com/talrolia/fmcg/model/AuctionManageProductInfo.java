/*
 * Holds one product row as four plain fields with accessors that store and return values
 * unchanged; productId, shopId and userId are longs that start at 0, and productName starts at
 * null.
 */
package com.talrolia.fmcg.model;

/**
 * One of the shop's own products that a competitor product can be related to.
 */
public class AuctionManageProductInfo {

    private long productId;
    private String productName;
    /**
     * shopId and userId are kept next to the product; nothing here checks that they match any
     * other record.
     */
    private long shopId;
    private long userId;

    public long getProductid() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
