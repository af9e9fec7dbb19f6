/*
 * Holds one promotion item as plain fields: a display name, text fields for its sort, values and
 * photo, and int check fields that match those in ProductItemInfo; accessors pass values through
 * unchanged.
 */
package com.talrolia.fmcg.model;

/**
 * One item of a promotion, with what the user entered and the photos taken.
 */
public class PromtiomsProjectInfo {

    private long id;
    private String zh_name;
    /**
     * sort is a String, so ordering by it compares text: "10" comes before "9".
     */
    private String sort;
    /**
     * showValue and value are kept separately; setting one never changes the other.
     */
    private String showValue;
    private String value;
    /**
     * One string for the photos; the class does not split it.
     */
    private String photo;
    private int checkType;
    private int dictItem;
    private int check;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getZh_name() {
        return zh_name;
    }

    public void setZh_name(String zh_name) {
        this.zh_name = zh_name;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getShowValue() {
        return showValue;
    }

    public void setShowValue(String showValue) {
        this.showValue = showValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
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
}
