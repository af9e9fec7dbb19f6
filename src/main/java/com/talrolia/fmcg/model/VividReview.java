/*
 * Holds one display review of a shop as a plain bean: a long id, a shop id, a String user check
 * id, one int count and a group of String fields for display items, check result, notes, an
 * extended field, samples, shopping guide and booth decoration. Each getter returns exactly what
 * its setter stored, with no validation or conversion.
 */
package com.talrolia.fmcg.model;

//生动化审核类
public class VividReview {
	
	/**
	 * Unlike the other fields, this one starts with an upper-case letter and has no m prefix.
	 */
	private String UserCheckId;
	private long mId,mShopId;
	/**
	 * None of these String fields is initialised here, so each reads as null until its setter
	 * runs.
	 */
	private String mPoster,mShelf,mChaPai,mWeiDang,mDiaoqi,mTaiKa,mBinMen,
	mKehuBinGui,mZiyouBinGui,mCheck,mNodes,mExtended_field,mSample,mShoppingGuide,mDecoratingBooth;
	/**
	 * mPosterNum is the only int field and is stored apart from the mPoster string, so this class
	 * does not keep the two consistent.
	 */
	private int mPosterNum;
	/**
	 * Accessor names keep the m prefix, for example getmSample rather than getSample, so JavaBeans
	 * introspection sees a property named mSample; renaming them changes the property names that
	 * such lookups find.
	 */
	public String getmSample() {
		return mSample;
	}
	public void setmSample(String mSample) {
		this.mSample = mSample;
	}
	public String getmShoppingGuide() {
		return mShoppingGuide;
	}
	public void setmShoppingGuide(String mShoppingGuide) {
		this.mShoppingGuide = mShoppingGuide;
	}
	public String getmDecoratingBooth() {
		return mDecoratingBooth;
	}
	public void setmDecoratingBooth(String mDecoratingBooth) {
		this.mDecoratingBooth = mDecoratingBooth;
	}
	public long getmId() {
		return mId;
	}
	public void setmId(long mId) {
		this.mId = mId;
	}
	public long getmShopId() {
		return mShopId;
	}
	public void setmShopId(long mShopId) {
		this.mShopId = mShopId;
	}
	public String getmPoster() {
		return mPoster;
	}
	public void setmPoster(String mPoster) {
		this.mPoster = mPoster;
	}
	public int getmPosterNum() {
		return mPosterNum;
	}
	public void setmPosterNum(int mPosterNum) {
		this.mPosterNum = mPosterNum;
	}
	public String getmShelf() {
		return mShelf;
	}
	public void setmShelf(String mShelf) {
		this.mShelf = mShelf;
	}
	public String getmWeiDang() {
		return mWeiDang;
	}
	public void setmWeiDang(String mWeiDang) {
		this.mWeiDang = mWeiDang;
	}
	public String getmChaPai() {
		return mChaPai;
	}
	public void setmChaPai(String mChaPai) {
		this.mChaPai = mChaPai;
	}
	public String getmDiaoqi() {
		return mDiaoqi;
	}
	public void setmDiaoqi(String mDiaoqi) {
		this.mDiaoqi = mDiaoqi;
	}
	public String getmTaiKa() {
		return mTaiKa;
	}
	public void setmTaiKa(String mTaiKa) {
		this.mTaiKa = mTaiKa;
	}
	public String getmBinMen() {
		return mBinMen;
	}
	public void setmBinMen(String mBinMen) {
		this.mBinMen = mBinMen;
	}
	public String getmZiyouBinGui() {
		return mZiyouBinGui;
	}
	public void setmZiyouBinGui(String mZiyouBinGui) {
		this.mZiyouBinGui = mZiyouBinGui;
	}
	public String getmKehuBinGui() {
		return mKehuBinGui;
	}
	public void setmKehuBinGui(String mKehuBinGui) {
		this.mKehuBinGui = mKehuBinGui;
	}
	public String getUserCheckId() {
		return UserCheckId;
	}
	/**
	 * The field is assigned without this because the parameter name differs from it only in the
	 * case of its first letter.
	 */
	public void setUserCheckId(String userCheckId) {
		UserCheckId = userCheckId;
	}
	public String getmCheck() {
		return mCheck;
	}
	public void setmCheck(String mCheck) {
		this.mCheck = mCheck;
	}
	public String getmNodes() {
		return mNodes;
	}
	public void setmNodes(String mNodes) {
		this.mNodes = mNodes;
	}
	public String getmExtended_field() {
		return mExtended_field;
	}
	public void setmExtended_field(String mExtended_field) {
		this.mExtended_field = mExtended_field;
	}
	
}
