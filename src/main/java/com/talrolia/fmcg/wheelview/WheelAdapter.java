package com.talrolia.fmcg.wheelview;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

	/**
	 * 获取指定索引项的值, 索引的范围是 0 ~ getItemsCount()
	 * @param index 要获取的索引项
	 * @return 索引对应的值
	 */
	public String getItem(int index);

	/**
	 * 返回所有索引项的个数
	 * @return 索引的个数
	 */
	public int getItemsCount();
	
	/**
	 * 返回项的最大长度
	 * @return 最大长度
	 */
	public int getMaximumLength();
}
