/*
 * A plain mutable record of one shop arrival: every field has a getter and a setter that read or
 * store it unchanged, with no checks and nothing derived. Numbers start at 0 and strings at null
 * until set, so a reader cannot tell an unset id from a stored 0.
 */
package com.talrolia.fmcg.model;

/**
 * One arrival (sign-in) at a shop: where and when the user arrived, the photos taken, and
 * what the server answered (id, record id, save time, error type).
 */
public class ArrivedInfo {

    /**
     * Local id of this arrival, separate from recordId below; both are longs and default to 0.
     */
    private long id;
    private long recordId;
    private long customerId;
    private long planId;
    /**
     * Kept as text; the class imposes no time format, so any parsing or comparing is left to the
     * callers.
     */
    private String saveTime;
    /**
     * Photo paths on the device, held as one string that this class never splits or validates.
     */
    private String localPhotoPaths;
    /**
     * Paths the server returned for the same photos, also one unparsed string.
     */
    private String serverPhotoPaths;
    private String locateWay;
    /**
     * Latitude and longitude are separate doubles, both 0.0 until set.
     */
    private double latitude;
    private double longitude;
    private long saveUserId;
    private String address;
    /**
     * Stored and returned as given; the class attaches no meaning to its value.
     */
    private String synXunZhi;
    /**
     * An int code, 0 until set; the class defines no named constants for it.
     */
    private int errType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public String getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(String saveTime) {
        this.saveTime = saveTime;
    }

    public String getLocalPhotoPaths() {
        return localPhotoPaths;
    }

    public void setLocalPhotoPaths(String localPhotoPaths) {
        this.localPhotoPaths = localPhotoPaths;
    }

    public String getServerPhotoPaths() {
        return serverPhotoPaths;
    }

    public void setServerPhotoPaths(String serverPhotoPaths) {
        this.serverPhotoPaths = serverPhotoPaths;
    }

    public String getLocateWay() {
        return locateWay;
    }

    public void setLocateWay(String locateWay) {
        this.locateWay = locateWay;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getSaveUserId() {
        return saveUserId;
    }

    public void setSaveUserId(long saveUserId) {
        this.saveUserId = saveUserId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSynXunZhi() {
        return synXunZhi;
    }

    public void setSynXunZhi(String synXunZhi) {
        this.synXunZhi = synXunZhi;
    }

    public int getErrType() {
        return errType;
    }

    public void setErrType(int errType) {
        this.errType = errType;
    }
}
