/*
 * Plain holder for one review of a work report, filled field by field through its setters: the
 * review's id, the reviewer's id and name, the review text, when it was added and an item count.
 */
package com.talrolia.ezgc.model;

/**
 * A review of a work report.
 */
public class WorkReportReview {
	private long reviewId;
	private long userId;
	private String userName;
	private String reviewContent;
	/**
	 * Kept as the string it is given; no date parsing happens in this class.
	 */
	private String addTime;
	private int itemCount;

	public long getReviewId() {
		return reviewId;
	}
	public void setReviewId(long reviewId) {
		this.reviewId = reviewId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getReviewContent() {
		return reviewContent;
	}
	public void setReviewContent(String reviewContent) {
		this.reviewContent = reviewContent;
	}
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
}
