/*
 * A plain holder for one in-store visit summary with six String fields, including the shop and
 * user ids and the submit date. Nothing is parsed, converted or validated.
 */
package com.talrolia.fmcg.model;

/**
 *  进店拜访汇总表
 * 
 */
public class TouInStoreInfo {
	private String mId;
	private String summaryId;
	private String mShopId;
	private String summaryContent;
	private String userId;
	/**
	 * Stored as raw text; no date format is checked here.
	 */
	private String sumbitDate;
	
	public String getmId() {
		return mId;
	}
	public void setmId(String mId) {
		this.mId = mId;
	}
	public String getSummaryId() {
		return summaryId;
	}
	public void setSummaryId(String summaryId) {
		this.summaryId = summaryId;
	}
	public String getmShopId() {
		return mShopId;
	}
	public void setmShopId(String mShopId) {
		this.mShopId = mShopId;
	}
	public String getSummaryContent() {
		return summaryContent;
	}
	public void setSummaryContent(String summaryContent) {
		this.summaryContent = summaryContent;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getSumbitDate() {
		return sumbitDate;
	}
	public void setSumbitDate(String sumbitDate) {
		this.sumbitDate = sumbitDate;
	}
}
