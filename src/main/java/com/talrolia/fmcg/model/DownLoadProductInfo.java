/*
 * Holds one downloaded check item as int fields plus a name; the same fields appear in
 * ProductItemInfo, which keeps required as a boolean instead.
 */
package com.talrolia.fmcg.model;

/**
 * One product check item as downloaded; required is 1 when the item must be filled.
 */
public class DownLoadProductInfo {

    private int itemId;
    private String name;
    private int checkType;
    private int dictItem;
    private int itemType;
    private int orderIndex;
    private int required;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    /**
     * Returns the int flag, not a boolean; turning it into ProductItemInfo's boolean needs a
     * comparison such as required == 1, since Java does not convert int to boolean.
     */
    public int isRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }
}
