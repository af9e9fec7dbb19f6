/*
 * Mutable holder for one product comparison: a product ID and a shop ID as longs, a product type,
 * and the company's own and a competitor's price as text, each with a getter and setter.
 */
package com.talrolia.fmcg.model;

public class SampleInfo {
    //我们商品的ID
    private long sampleInfoId;
    public long getSampleInfoId() {
        return sampleInfoId;
    }

    public void setSampleInfoId(long sampleInfoId) {
        this.sampleInfoId = sampleInfoId;
    }

    //门店的ID
    private long shopInfoId;
    public long getShopInfoId() {
        return shopInfoId;
    }

    public void setShopInfoId(long shopInfoId) {
        this.shopInfoId = shopInfoId;
    }

    //商品的种类
    private String sampleProdType;

    public String getSampleProdType() {
        return sampleProdType;
    }

    public void setSampleProdType(String sampleProdType) {
        this.sampleProdType = sampleProdType;
    }

    //我们公司的 商品 价格
    private String sampleMycompsum;

    /**
     * Returns the price text as stored; because both prices are Strings, comparing them needs
     * parsing outside this class, and non-numeric text is not rejected.
     */
    public String getSampleMycompsum() {
        return sampleMycompsum;
    }

    public void setSampleMycompsum(String sampleMycompsum) {
        this.sampleMycompsum = sampleMycompsum;
    }

    //竞争公司的 商品 价格
    private String sampleOthercompsum;

    public String getSampleOthercompsum() {
        return sampleOthercompsum;
    }

    public void setSampleOthercompsum(String sampleOthercompsum) {
        this.sampleOthercompsum = sampleOthercompsum;
    }

}
