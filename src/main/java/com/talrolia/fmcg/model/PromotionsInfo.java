/*
 * Mutable holder for one promotion: a start and end date, a gift flag, a save mode, a list of
 * PromtiomsProjectInfo items, and several text and long fields, each with a getter and setter. No
 * method checks fields against each other, so an end date before the start date, or a checkType of
 * "1" with a null list, is stored as given.
 */
package com.talrolia.fmcg.model;

import java.util.List;

public class PromotionsInfo {
    private String startDate; //促销开始时间
    private String endDate;  //促销结束时间
    /**
     * Held as a String, so any text is stored; nothing restricts it to the two values listed.
     */
    private String checkType;  //有无赠品    0:没有,1:有(选择有则增加赠品的组件)
    /**
     * Any int is accepted; the default 0 is the save-without-submit case, so an object whose
     * setSave is never called reads as that case.
     */
    private int save;  //0:保存 不提交
    private List<PromtiomsProjectInfo> list; //赠品信息，当有无赠品选择有的时候传递的是list

    private String mStoreIds;

    public String getmStoreIds() {
        return mStoreIds;
    }

    public void setmStoreIds(String mStoreIds) {
        this.mStoreIds = mStoreIds;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCheckType() {
        return checkType;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public int getSave() {
        return save;
    }

    public void setSave(int save) {
        this.save = save;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * object; it is null until setList runs.
     */
    public List<PromtiomsProjectInfo> getList() {
        return list;
    }

    /**
     * Keeps the caller's list reference rather than copying it.
     */
    public void setList(List<PromtiomsProjectInfo> list) {
        this.list = list;
    }


    private String mTheme;
    private String name;
    private String mCatalogs;
    //类别配置表id
    private String date;
//活动时间
    private String mNotes; //陈列面填写备注

    private String mCheckUserId;


    private String projectIds; //项配置id
    /**
     * Both long ids read 0 until set; mStoreId here and the text field mStoreIds are separate, and
     * setting one does not update the other.
     */
    private long id;
    private long mStoreId;

    public String getmTheme() {
        return mTheme;
    }

    public void setmTheme(String mTheme) {
        this.mTheme = mTheme;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getmCatalogs() {
        return mCatalogs;
    }

    public void setmCatalogs(String mCatalogs) {
        this.mCatalogs = mCatalogs;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getmNotes() {
        return mNotes;
    }

    public void setmNotes(String mNotes) {
        this.mNotes = mNotes;
    }

    public String getmCheckUserId() {
        return mCheckUserId;
    }

    public void setmCheckUserId(String mCheckUserId) {
        this.mCheckUserId = mCheckUserId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getmStoreId() {
        return mStoreId;
    }

    public void setmStoreId(long mStoreId) {
        this.mStoreId = mStoreId;
    }

    public String getProjectIds() {
        return projectIds;
    }

    public void setProjectIds(String projectIds) {
        this.projectIds = projectIds;
    }
}
