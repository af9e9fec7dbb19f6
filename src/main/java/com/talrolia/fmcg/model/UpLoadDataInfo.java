package com.talrolia.fmcg.model;

import java.util.List;

/**
 * 上传
 *
 * 
 */
public class UpLoadDataInfo {
	/**
	 * Holds one upload job: the record id, a stop flag, package bytes and the business objects
	 * being sent.
	 */
	private String recordId;//记录Id
	/**
	 * Defaults to false until setStop is called.
	 */
	private boolean isStop;
	/**
	 * Both byte arrays are stored and returned by reference, so writing into a returned array
	 * changes this object's data. Either may be null.
	 */
	private byte currentPackage[];//当前的分包
	private byte packageSize[];//总的分包大小
	private List<String> mPackage;
	private List<PromotionsInfo> mPro_list;//商品列表
	private VividReview mVividReview;//生动化回顾
	private TouInStoreInfo mTouInStoreInfo;//进店拜访汇总表
	
	/**
	 * 是否停止
	 * @return
	 */
	public boolean isStop() {
		return isStop;
	}
	/**
	 * 设置是否停止
	 * @param isStop
	 */
	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
	/**
	 * 获取当前的分包
	 * @return
	 */
	public byte[] getCurrentPackage() {
		return currentPackage;
	}
	/**
	 * 设置当前的分包
	 * @param currentPackage
	 */
	public void setCurrentPackage(byte[] currentPackage) {
		this.currentPackage = currentPackage;
	}
	/**
	 * 获取记录id
	 * @return
	 */
	public String getRecordId() {
		return recordId;
	}
	/**
	 * 设置记录id
	 * @param recordId
	 */
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	/**
	 * 获取用户提交的商品集合
	 * @return
	 */
	public List<PromotionsInfo> getmPro_list() {
		return mPro_list;
	}
	/**
	 * 设置用户提交的商品集合
	 * @param m_pro_list
	 */
	public void setmPro_list(List<PromotionsInfo> m_pro_list) {
		this.mPro_list = m_pro_list;
	}

	/**
	 * 获取生动化回顾
	 * @return
	 */
	public VividReview getmVividReview() {
		return mVividReview;
	}
	/**
	 * 设置生动化回顾
	 * @param mVividReview
	 */
	public void setmVividReview(VividReview mVividReview) {
		this.mVividReview = mVividReview;
	}

	/**
	 * 获取进店拜访汇总表
	 * @return
	 */
	public TouInStoreInfo getmTouInStoreInfo() {
		return mTouInStoreInfo;
	}
	/**
	 * 设置进店拜访汇总表
	 * @param mTouInStoreInfo
	 */
	public void setmTouInStoreInfo(TouInStoreInfo mTouInStoreInfo) {
		this.mTouInStoreInfo = mTouInStoreInfo;
	}
	public List<String> getmPackage() {
		return mPackage;
	}
	public void setmPackage(List<String> mPackage) {
		this.mPackage = mPackage;
	}

	/**
	 * 获取总的分包大小
	 * @return
	 */
	public byte[] getPackageSize() {
		return packageSize;
	}


	/**
	 * Stores the given array itself; no length check or copy is made.
	 */
	public void setPackageSize(byte[] packageSize) {
		this.packageSize = packageSize;
	}
}
