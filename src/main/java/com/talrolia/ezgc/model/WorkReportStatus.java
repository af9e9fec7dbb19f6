/*
 * Holds one report's status as integer marks and reads them through the is* predicates. isLate,
 * isNormal and isReview hold only when writeMark equals MARK_WRITED, so late or review marks on an
 * unwritten report are ignored. Several constants share the values 1 and 0, so each field must be
 * compared only with its own constants. hasReviewer is static, shared by all instances, and read
 * through isHasReviewer.
 */
package com.talrolia.ezgc.model;

public class WorkReportStatus {
	public static final int MARK_WRITED = 1;
	public static final int MARK_NOT_WRITED = 0;
	public static final int MARK_LATE = 1;
	public static final int MARK_NORMAL = 0;
	public static final int MARK_REVIEW = 1;
	private long reportId;
	private String suject;
	private String date;
	private int writeMark;
	private int lateMark;
	private int count;
	private int reviewMark;
	public static boolean hasReviewer;
	
	public int getWriteMark() {
		return writeMark;
	}
	public void setWriteMark(int writeMark) {
		this.writeMark = writeMark;
	}

	public int getLateMark() {
		return lateMark;
	}
	public void setLateMark(int lateMark) {
		this.lateMark = lateMark;
	}

	public int getReviewMark() {
		return reviewMark;
	}
	public void setReviewMark(int reviewMark) {
		this.reviewMark = reviewMark;
	}
	
	public long getReportId() {
		return reportId;
	}
	public void setReportId(long reportId) {
		this.reportId = reportId;
	}
	public String getSuject() {
		return suject;
	}
	public void setSuject(String suject) {
		this.suject = suject;
	}
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}

	public boolean isWrited(){
		return this.writeMark == MARK_WRITED;
	}
	public boolean isLate(){
		return isWrited() && this.lateMark == MARK_LATE;
	}
	public boolean isNormal(){
		return isWrited() && !isLate();
	}
	public boolean isReview(){
		return isWrited() && this.reviewMark == MARK_REVIEW;
	}
	/**
	 * A writeMark other than 0 or 1 makes both isWrited and isNotWrited return false.
	 */
	public boolean isNotWrited(){
		return this.writeMark == MARK_NOT_WRITED;
	}
	public boolean isHasReviewer(){
		return WorkReportStatus.hasReviewer;
	}

}
