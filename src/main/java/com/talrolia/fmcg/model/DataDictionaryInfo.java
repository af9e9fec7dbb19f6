/*
 * Carries one downloaded dictionary row as seven plain fields: dictId and the name, plus grade,
 * companyId, type, sort and addCompanyId, all longs, with accessors that store and return them
 * unchanged.
 */
package com.talrolia.fmcg.model;

/**
 * One dictionary entry as downloaded, before it is stored in dictionary_table.
 */
public class DataDictionaryInfo {

    private long dictId;
    private String name;
    /**
     * grade, type and sort are whole numbers, so any ordering done by sort compares numerically,
     * e.g. 9 before 10.
     */
    private long grade;
    private long companyId;
    private long type;
    private long sort;
    /**
     * A second company id kept apart from companyId; the class does not relate the two.
     */
    private long addCompanyId;

    public long getDictId() {
        return dictId;
    }

    public void setDictId(long dictId) {
        this.dictId = dictId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getGrade() {
        return grade;
    }

    public void setGrade(long grade) {
        this.grade = grade;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public long getAddCompanyId() {
        return addCompanyId;
    }

    public void setAddCompanyId(long addCompanyId) {
        this.addCompanyId = addCompanyId;
    }
}
