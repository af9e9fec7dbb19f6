/*
 * Holds one item record as plain fields, each with a getter and a setter and no checks or logic.
 * The commented sample shows the keys itemId, itemName, checkType, itemValue and orderIndex, which
 * match field names one to one.
 */
package com.talrolia.fmcg.model;

public class DailItemInfo {
//    [{"itemId":1, "itemName":"货品分销是否完善"，"checkType":1，"itemValue":"否", "orderIndex":1},
//    {"itemId":2, "itemName":"竞品分销是否完善"，"checkType":1，"itemValue":"是", "orderIndex":2}],

    private int itemId;
    private int orderIndex;
    private String itemName;
    private int checkType;
    private String itemValue;
    /**
     * value, valueName, url, dictItem, tempId and check have no key in the sample above, so they
     * stay null or 0 unless their setters are called.
     */
    private String value;
    private String valueName;
    private String url;
    private int dictItem;
    /**
     * tempId has the same name and long type as the tempId in DailyInfo, while itemId and
     * orderIndex are ints.
     */
    private long tempId;
    private int check;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getCheckType() {
        return checkType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    /**
     * getValue returns the value field, a separate String from itemValue, which getItemValue
     * returns, so the two must not be swapped.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public String getValueName() {
        return valueName;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDictItem() {
        return dictItem;
    }

    public void setDictItem(int dictItem) {
        this.dictItem = dictItem;
    }

    public long getTempId() {
        return tempId;
    }

    public void setTempId(long tempId) {
        this.tempId = tempId;
    }

	public int getCheck() {
		return check;
	}

	public void setCheck(int check) {
		this.check = check;
	}
}
