package com.talrolia.fmcg.model;

/**
 * One dictionary entry as read for a selector: its id and its name.
 */
public class DictionaryInfo {

    private long dataId;
    private String dataName;

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }
}
