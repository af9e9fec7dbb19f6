/*
 * Holds one visit record as a plain mutable bean: ids tying it to a company, route, plan,
 * customer, user and shop, plus status and flag bytes, time strings and a failure description.
 * Callers fill it through setters and read it back through getters, and no method validates,
 * converts or derives anything, so each value comes back exactly as stored. The static byte
 * constants name execution outcomes and upload states, but nothing in the class checks that a
 * field holds one of them.
 */
package com.talrolia.fmcg.model;

public class VisitInfo {
	/**
	 * 未执行
	 * **/
	public static byte UNDO = 0;
	/**
	 * 已完成
	 * **/
	public static byte DONE = 1;
	/**
	 * 执行失败
	 * **/
	public static byte FAILE = 2;

	/**
	 * 已上传
	 * **/
	public static byte UPLOADED = (byte) 1;
	/**
	 * 未上传
	 * **/
	public static byte UN_UPLOADED = (byte) 0;
	/**
	 * The upload constants reuse the values 0 and 1 of the execution constants above, so a bare
	 * byte cannot show which scale it belongs to; compare it only against the set that matches the
	 * field being read.
	 */
	private long companyId;

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(String deleteTime) {
		this.deleteTime = deleteTime;
	}

	public long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}


	/**
	 * These accessors drop the m prefix of their backing field mRecordId, which is declared
	 * further down, and the other m-prefixed fields follow the same pattern.
	 */
	public long getRecordId() {
		return mRecordId;
	}

	public void setRecordId(long mRecordId) {
		this.mRecordId = mRecordId;
	}

	/**
	 * mExecuteTime below starts as an empty string, so getExecuteTime returns "" before any set,
	 * while the other String fields and mShopInfo stay null until their setters run.
	 */
	private long mRecordId;
	/***** 执行时间 **********/
	private String mExecuteTime = "";
	/**
	 * 店铺信息
	 * **/
	private ShopInfo mShopInfo;
	private String no;
	private String deleteTime;
	private long mId;
	private long mRouteId;
	private long mPlanId;
	private long mCustomerId;
	private long mUserId;
	/**
	 * Unset byte fields read as 0, the same value as UNDO and UN_UPLOADED.
	 */
	private byte mStatus;
	private byte mFlowFlag;
	private String mRouteName;
	private String mStartTime;
	private String mEndTime;
	private byte planType;
	private byte planExecuteStatus;
	private long inspected;
	public long getInspected() {
		return inspected;
	}

	public void setInspected(long inspected) {
		this.inspected = inspected;
	}

	private byte excuseFlag;

	public byte getExcuseFlag() {
		return excuseFlag;
	}

	public void setExcuseFlag(byte excuseFlag) {
		this.excuseFlag = excuseFlag;
	}

	private String mCause;//执行失败描述

	/**
	 * Stores the argument as given; passing null replaces the empty-string default, and later
	 * reads then return null.
	 */
	public void setExecuteTime(String time) {
		mExecuteTime = time;
	}

	public String getExecuteTime() {
		return mExecuteTime;
	}

	public ShopInfo getShopInfo() {
		return mShopInfo;
	}

	public void setShopInfo(ShopInfo mShopInfo) {
		this.mShopInfo = mShopInfo;
	}

	public long getId() {
		return mId;
	}

	public void setId(long mId) {
		this.mId = mId;
	}

	public long getRouteId() {
		return mRouteId;
	}

	public void setRouteId(long mRouteId) {
		this.mRouteId = mRouteId;
	}

	public long getPlanId() {
		return mPlanId;
	}

	public void setPlanId(long mPlanId) {
		this.mPlanId = mPlanId;
	}

	public long getCustomerId() {
		return mCustomerId;
	}

	public void setCustomerId(long mCustomerId) {
		this.mCustomerId = mCustomerId;
	}

	public long getUserId() {
		return mUserId;
	}

	public void setUserId(long mUserId) {
		this.mUserId = mUserId;
	}

	public byte getStatus() {
		return mStatus;
	}

	public void setStatus(byte mStatus) {
		this.mStatus = mStatus;
	}

	public byte getFlowFlag() {
		return mFlowFlag;
	}

	public void setFlowFlag(byte mFlowFlag) {
		this.mFlowFlag = mFlowFlag;
	}

	public String getRouteName() {
		return mRouteName;
	}

	public void setRouteName(String mRouteName) {
		this.mRouteName = mRouteName;
	}

	public String getStartTime() {
		return mStartTime;
	}

	public void setStartTime(String mStartTime) {
		this.mStartTime = mStartTime;
	}

	public String getEndTime() {
		return mEndTime;
	}

	public void setEndTime(String mEndTime) {
		this.mEndTime = mEndTime;
	}

	public String getCause() {
		return mCause;
	}

	public void setCause(String mCause) {
		this.mCause = mCause;
	}

	public byte getPlanType() {
		return planType;
	}

	public void setPlanType(byte planType) {
		this.planType = planType;
	}

	public byte getPlanExecuteStatus() {
		return planExecuteStatus;
	}

	public void setPlanExecuteStatus(byte planExecuteStatus) {
		this.planExecuteStatus = planExecuteStatus;
	}
	
}
