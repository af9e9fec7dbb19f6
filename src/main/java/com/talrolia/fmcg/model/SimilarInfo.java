package com.talrolia.fmcg.model;

import com.talrolia.ezgc.utils.PinyinUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.List;

/**
 * 相似品明细
 * 
 * 
 */
public class SimilarInfo
{
	/**
	 * Ids start at 0, prices at 0.0, and strings and mItems at null until a setter runs. No setter
	 * validates or copies its argument.
	 */
	private long mId;
	private String mFactory;
	private String pinyin;
	/**
	 * Has no accessor in this class; only pinyin feeds getFirstLetter.
	 */
	private String quanPing;
	private long mRelatedProductId;
	private long mSiminlarId;
	private String mRelatedProduct;
	private String mSiminlar;
	private long mUserId;
	private long mShopId;
	private long mRecordId;
	/**
	 * Plain doubles with no currency or rounding applied here; the promotion price is held
	 * separately from the market price.
	 */
	private double mPrice;
	private double mPromotionPrice;
	/**
	 * Start and end times are kept as given strings; nothing here parses them or checks that start
	 * comes before end.
	 */
	private String mStartTime;
	private String mEndTime;
	private String mRemarks;
	/**
	 * Stored by reference and may be null; getItems returns the same list that was set.
	 */
	private List<SimilarItemInfo> mItems;// 相似品明细的子明细

	/**
	 * 获取相似品明细的id
	 * 
	 * @return
	 */
	public long getId()
	{
		return mId;
	}

	/**
	 * 设置相似品明细的id
	 * 
	 * @param mId
	 */
	public void setId(long mId)
	{
		this.mId = mId;
	}

	/**
	 * 获取关联商品id
	 * 
	 * @return
	 */
	public long getRelatedProductId()
	{
		return mRelatedProductId;
	}

	/**
	 * 设置关联商品id
	 * 
	 * @param mRelatedProductId
	 */
	public void setRelatedProductId(long mRelatedProductId)
	{
		this.mRelatedProductId = mRelatedProductId;
	}

	/**
	 * 获取相似品Id
	 * 
	 * @return
	 */
	public long getSiminlarId()
	{
		return mSiminlarId;
	}

	/**
	 * 设置相似品Id
	 * 
	 * @param mSiminlarId
	 */
	public void setSiminlarId(long mSiminlarId)
	{
		this.mSiminlarId = mSiminlarId;
	}

	/**
	 * 获取关联商品名称
	 * 
	 * @return
	 */
	public String getRelatedProduct()
	{
		return mRelatedProduct;
	}

	/**
	 * 设置关联商品名称
	 * 
	 * @param mRelatedProduct
	 */
	public void setRelatedProduct(String mRelatedProduct)
	{
		this.mRelatedProduct = mRelatedProduct;
	}

	/**
	 * 获取相似品名称
	 * 
	 * @return
	 */
	public String getSiminlar()
	{
		return mSiminlar;
	}

	/**
	 * 设置相似品名称
	 * 
	 * @param mSiminlar
	 */
	public void setSiminlar(String mSiminlar)
	{
		this.mSiminlar = mSiminlar;
	}

	/**
	 * 获取关联商品市场价
	 * 
	 * @return
	 */
	public double getPrice()
	{
		return mPrice;
	}

	/**
	 * 设置关联商品市场价
	 * 
	 * @param mPrice
	 */
	public void setPrice(double mPrice)
	{
		this.mPrice = mPrice;
	}

	/**
	 * 获取关联商品促销价
	 * 
	 * @return
	 */
	public double getPromotionPrice()
	{
		return mPromotionPrice;
	}

	/**
	 * 设置关联商品促销价
	 * 
	 * @param mPromotionPrice
	 */
	public void setPromotionPrice(double mPromotionPrice)
	{
		this.mPromotionPrice = mPromotionPrice;
	}

	/**
	 * 获取促销开始时间
	 * 
	 * @return
	 */
	public String getStartTime()
	{
		return mStartTime;
	}

	/**
	 * 设置促销开始时间
	 * 
	 * @param mStartTime
	 */
	public void setStartTime(String mStartTime)
	{
		this.mStartTime = mStartTime;
	}

	/**
	 * 获取促销结束时间
	 * 
	 * @return
	 */
	public String getEndTime()
	{
		return mEndTime;
	}

	/**
	 * 设置促销结束时间
	 * 
	 * @param mEndTime
	 */
	public void setEndTime(String mEndTime)
	{
		this.mEndTime = mEndTime;
	}

	/**
	 * 获取备注
	 * 
	 * @return
	 */
	public String getRemarks()
	{
		return mRemarks;
	}

	/**
	 * 设置备注
	 * 
	 * @param mRemarks
	 */
	public void setRemarks(String mRemarks)
	{
		this.mRemarks = mRemarks;
	}

	/**
	 * 获取相似品的子明细
	 * 
	 * @return
	 */
	public List<SimilarItemInfo> getItems()
	{
		return mItems;
	}

	/**
	 * 设置相似品的子明细
	 * 
	 * @param mItems
	 */
	public void setItems(List<SimilarItemInfo> mItems)
	{
		this.mItems = mItems;
	}

	/**
	 * 获取用户id
	 * 
	 * @return
	 */
	public long getUserId()
	{
		return mUserId;
	}

	/**
	 * 设置用户id
	 * 
	 * @param mUserId
	 */
	public void setUserId(long mUserId)
	{
		this.mUserId = mUserId;
	}

	/**
	 * 获取商店id
	 * 
	 * @return
	 */
	public long getShopId()
	{
		return mShopId;
	}

	/**
	 * 设置商店id
	 * 
	 * @param mShopId
	 */
	public void setShopId(long mShopId)
	{
		this.mShopId = mShopId;
	}

	/**
	 * 获取记录id
	 * 
	 * @return
	 */
	public long getRecordId()
	{
		return mRecordId;
	}

	/**
	 * 设置记录id
	 * 
	 * @param mRecord
	 */
	public void setRecordId(long mRecord)
	{
		this.mRecordId = mRecord;
	}

	/**
	 * 获取生产厂家
	 * 
	 * @return
	 */
	public String getFactory()
	{
		return mFactory;
	}

	/**
	 * 设置生产厂家
	 * 
	 * @param mFactory
	 */
	public void setFactory(String mFactory)
	{
		this.mFactory = mFactory;
	}
	/**
     * 获取 首字母
     *
     * @return
     */
	public String getFirstLetter() {
		// Returns "#" for an empty pinyin or when PinyinUtil says the first character is not a
		// letter. Otherwise it returns that character upper-cased, so "abc" gives "A" when
		// PinyinUtil accepts 'a'. The result is never null and always one character.
		if(StringUtil.isNotEmpty(pinyin)){
			if(pinyin.length() > 0){
				if(PinyinUtil.charIsNotLetter(pinyin.charAt(0))){
					return "#";
				}else{
					return pinyin.toUpperCase().substring(0, 1);
				}
			}
			else{
				return "#";
			}
		}else{
			return "#";
		}
	}

	/**
	 * 获取 拼音
	 *
	 * @return
	 */
	public String getPinyin() {
		return pinyin;
	}

	/**
	 * 设置 拼音
	 *
	 * @param pinyin
	 */
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
