package com.talrolia.fmcg.model;

/**
 * 拜访进度
 */
public class VisitFlowInfo
{
	private long mId;
	private long mPlanId;
	private long mCustomerId;
	private long mRecordId;
	/**
	 * Holds UN_COMPLETE (0) or COMPLETE_OK (1). The default 0 therefore means not complete.
	 */
	private int mIsComplete;//是否完成
	private String mUpdateTime;//更新时间
	/**
	 * Both sizes are doubles; uploaded size is counted in bytes, and nothing here keeps it at or
	 * below mRecordSize.
	 */
	private double mRecordSize;
	private double mUploadedSize;//已上传的字节大小
	/**
	 * Holds one of the *_UPLOAD_STATE values 0–4. The default 0 equals UN_UPLOAD_STATE, so a fresh
	 * object reads as not uploaded.
	 */
	private int mUploadState;
	private long mCustomerCheckId;
	/**
	 * The returned ids below all stay 0 until their setter is called. The getter names keep their
	 * prefixes and spellings as written.
	 */
	private long mPromotionId;//商品促销的Id
	private long mVicidId;//生动化回顾的Id
	private long mArrivedId;//到达发回来的Id
	private long mCommentId;//意见及建议返回Id
	private long mUserId;//用户id
	private long mDailId;//路演Id
	private long mProductId;//售点商品的Id
	private long mAuctionId;//竞品采集的Id

	public long getmAuctionId() {
		return mAuctionId;
	}

	public void setmAuctionId(long mAuctionId) {
		this.mAuctionId = mAuctionId;
	}

	/**
	 * 获取售点商品的Id
	 * @return
	 */
	public long getmProductId() {
		return mProductId;
	}

	/**
	 * 设置售点商品的Id
	 * @param mProductId
	 */
	public void setmProductId(long mProductId) {
		this.mProductId = mProductId;
	}

	/**
	 * 大Id
	 */
	private long mUploadFlowId;

	/**
	 * 获取路演的id
	 * @return
	 */
	public long getmDailId() {
		return mDailId;
	}

	/**
	 * 设置路演的id
	 */
	public void setmDailId(long mDailId) {
		this.mDailId = mDailId;
	}

	/**
	 * 获取大Id
	 * @return
	 */
	public long getUploadFlowId() {
		return mUploadFlowId;
	}

	/**
	 * 设置大Id
	 * @param mUploadFlowId
	 */
	public void setUploadFlowId(long mUploadFlowId) {
		this.mUploadFlowId = mUploadFlowId;
	}

	/**
	 * 获取Id
	 * 
	 * @return
	 */
	public long getId()
	{
		return mId;
	}

	/**
	 * 设置id
	 * 
	 * @param mId
	 */
	public void setId(long mId)
	{
		this.mId = mId;
	}

	/**
	 * 获取拜访计划id
	 * 
	 * @return
	 */
	public long getPlanId()
	{
		return mPlanId;
	}

	/**
	 *  设置拜访计划id
	 * 
	 * @param mPlanId
	 */
	public void setPlanId(long mPlanId)
	{
		this.mPlanId = mPlanId;
	}

	/**
	 * 获取商店id 
	 * 
	 * @return
	 */
	public long getCustomerId()
	{
		return mCustomerId;
	}

	/**
	 *  设置商店id
	 * 
	 * @param mCustomerId
	 */
	public void setCustomerId(long mCustomerId)
	{
		this.mCustomerId = mCustomerId;
	}

	/**
	 * 获取记录Id
	 * 
	 * @return
	 */
	public long getRecordId()
	{
		return mRecordId;
	}

	/**
	 * 设置记录Id
	 * 
	 * @param mRecordId
	 */
	public void setRecordId(long mRecordId)
	{
		this.mRecordId = mRecordId;
	}

	/**
	 * 获取门店盘点返回id
	 * @return
	 */
	public long getCustomerCheckId() {
		return mCustomerCheckId;
	}

	/**
	 * 设置门店盘点返回id
	 * @param mCustomerCheckId
	 */
	public void setCustomerCheckId(long mCustomerCheckId) {
		this.mCustomerCheckId = mCustomerCheckId;
	}

	/**
	 * 获取商品促销返回id
	 * @return
	 */
	public long getPromotionId() {
		return mPromotionId;
	}

	/**
	 * 设置商品促销返回id
	 * @param mPromotionId
	 */
	public void setPromotionId(long mPromotionId) {
		this.mPromotionId = mPromotionId;
	}

	/**
	 * 获取生动化回顾返回id
	 * @return
	 */
	public long getVicidId() {
		return mVicidId;
	}

	/**
	 * 设置生动化回顾返回id
	 * @param mVicidId
	 */
	public void setVicidId(long mVicidId) {
		this.mVicidId = mVicidId;
	}

	/**
	 * 获取到达发回数据的id
	 * @return
	 */
	public long getArrivedId() {
		return mArrivedId;
	}

	/**
	 * 设置到达发回数据的id
	 * @param mArrivedId
	 */
	public void setArrivedId(long mArrivedId) {
		this.mArrivedId = mArrivedId;
	}

	/**
	 * 获取到达意见及建议返回的Id
	 * @return
	 */
	public long getCommentId() {
		return mCommentId;
	}

	/**
	 * 设置到达意见及建议返回的Id
	 * @param mCommentId
	 */
	public void setCommentId(long mCommentId) {
		this.mCommentId = mCommentId;
	}

	/**
	 * 获取用户的id
	 * @return
	 */
	public long getUserId() {
		return mUserId;
	}

	/**
	 * 设置用户的id
	 * @param mUserId
	 */
	public void setUserId(long mUserId) {
		this.mUserId = mUserId;
	}

	/**
	 * 获取是否完成
	 * 
	 * @return
	 */
	public int isComplete()
	{
		// Returns the int flag, not a boolean. Compare it with COMPLETE_OK rather than treating
		// non-zero as true.
		return mIsComplete;
	}

	/**
	 * 设置是否完成
	 * 
	 * @param isComplete
	 */
	public void setIsComplete(int isComplete)
	{
		// Accepts any int; nothing restricts it to UN_COMPLETE or COMPLETE_OK.
		mIsComplete = isComplete;
	}

	/**
	 * 获取更新时间
	 * 
	 * @return
	 */
	public String getUpdateTime()
	{
		return mUpdateTime;
	}

	/**
	 *  设置更新时间
	 * 
	 * @param updateTime
	 */
	public void setUpdateTime(String updateTime)
	{
		mUpdateTime = updateTime;
	}

	/**
	 * 获取记录的大小
	 * 
	 * @return
	 */
	public double getRecordSize()
	{
		return mRecordSize;
	}

	/**
	 * 设置记录的大小
	 * 
	 * @param recordSzie
	 */
	public void setRecordSize(double recordSzie)
	{
		mRecordSize = recordSzie;
	}

	/**
	 * 获取字节上传大小
	 * 
	 * @return
	 */
	public double getUploadedSize()
	{
		return mUploadedSize;
	}

	/**
	 *  设置字节上传大小
	 * 
	 * @param uploadedSize
	 */
	public void setUploadedSize(double uploadedSize)
	{
		mUploadedSize = uploadedSize;
	}

	/**
	 * 获取上传状态
	 * 
	 * @return
	 */
	public int getUploadState()
	{
		return mUploadState;
	}

	/**
	 *  设置上传状态
	 * 
	 * @param uploadState
	 */
	public void setUploadState(int uploadState)
	{
		// Accepts any int; nothing checks it against the 0–4 state constants.
		mUploadState = uploadState;
	}

	/**
	 * 未完成
	 */
	public static final int UN_COMPLETE = 0;

	/**
	 * 完成
	 */
	public static final int COMPLETE_OK = 1;

	/**
	 * 未上传
	 */
	public static final int UN_UPLOAD_STATE = 0;

	/**
	 * 上传中
	 */
	public static final int UPLOADING_STATE = 1;

	/**
	 * 暂停上传
	 */
	public static final int PAUSE_UPLOAD_STATE = 2;

	/**
	 * 等待上传
	 */
	public static final int WAITING_UPLOAD_STATE = 3;

	/**
	 * 上传失败
	 */
	public static final int FAIL_UPLOAD_STATE = 4;
}
