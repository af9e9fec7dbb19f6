/*
 * Holds seven int values as one mutable record, built by one of three constructors and read or
 * changed through plain get and set methods. All fields are private and no method checks its
 * input, so any int, zero or negative included, is stored as given. The class does not override
 * toString, so printing an instance gives Object's default class name and hash code rather than
 * the field values.
 */
package com.talrolia.fmcg.model;

public class ProductCargoNewThreeInfo {

	private int product_distirbution_show_one_user_id; // 用户ID标识
	private int product_distirbution_context_show_one_mendian_id; // 店面ID标识
	private int product_distirbution_context_show_one_pinxian_id; // 品线ID标识
	private int product_distirbution_context_show_one_pinxianjiancha_id; // 品线检查ID标识
	private int product_distirbution_context_show_one_danpinjiancha_id; // 单品检查ID标识
	private int product_distirbution_context_show_one_biaosiguanlian_id; // 表四的关联ID标识
	/**
	 * Declared last, yet it is the first parameter of the seven-argument constructor, so field
	 * order is no guide to argument order here. The six-argument and no-argument constructors
	 * leave it at 0.
	 */
	private int product_distirbution_context_show_one_id; // 主键

	/**
	 * All seven parameters are ints, so the compiler cannot catch two arguments passed in swapped
	 * positions. The key comes first, then the other six in the order their fields are declared
	 * above.
	 */
	public ProductCargoNewThreeInfo(int product_distirbution_context_show_one_id,
			int product_distirbution_show_one_user_id, int product_distirbution_context_show_one_mendian_id,
			int product_distirbution_context_show_one_pinxian_id,
			int product_distirbution_context_show_one_pinxianjiancha_id,
			int product_distirbution_context_show_one_danpinjiancha_id,
			int product_distirbution_context_show_one_biaosiguanlian_id) {
		super();
		this.product_distirbution_context_show_one_id = product_distirbution_context_show_one_id;
		this.product_distirbution_show_one_user_id = product_distirbution_show_one_user_id;
		this.product_distirbution_context_show_one_mendian_id = product_distirbution_context_show_one_mendian_id;
		this.product_distirbution_context_show_one_pinxian_id = product_distirbution_context_show_one_pinxian_id;
		this.product_distirbution_context_show_one_pinxianjiancha_id = product_distirbution_context_show_one_pinxianjiancha_id;
		this.product_distirbution_context_show_one_danpinjiancha_id = product_distirbution_context_show_one_danpinjiancha_id;
		this.product_distirbution_context_show_one_biaosiguanlian_id = product_distirbution_context_show_one_biaosiguanlian_id;
	}

	/**
	 * Omits product_distirbution_context_show_one_id, which stays 0. Because every parameter is an
	 * int, the overloads are told apart only by count, so dropping or adding one argument silently
	 * switches constructor and shifts every value by one field. For example, new
	 * ProductCargoNewThreeInfo(5, 1, 2, 3, 4, 6, 7) stores 5 as the key and 1 as the user id,
	 * while the same call without the 5 stores 1 as the user id and leaves the key at 0.
	 */
	public ProductCargoNewThreeInfo(int product_distirbution_show_one_user_id,
			int product_distirbution_context_show_one_mendian_id, int product_distirbution_context_show_one_pinxian_id,
			int product_distirbution_context_show_one_pinxianjiancha_id,
			int product_distirbution_context_show_one_danpinjiancha_id,
			int product_distirbution_context_show_one_biaosiguanlian_id) {
		super();
		this.product_distirbution_show_one_user_id = product_distirbution_show_one_user_id;
		this.product_distirbution_context_show_one_mendian_id = product_distirbution_context_show_one_mendian_id;
		this.product_distirbution_context_show_one_pinxian_id = product_distirbution_context_show_one_pinxian_id;
		this.product_distirbution_context_show_one_pinxianjiancha_id = product_distirbution_context_show_one_pinxianjiancha_id;
		this.product_distirbution_context_show_one_danpinjiancha_id = product_distirbution_context_show_one_danpinjiancha_id;
		this.product_distirbution_context_show_one_biaosiguanlian_id = product_distirbution_context_show_one_biaosiguanlian_id;
	}

	/**
	 * Leaves all seven ints at 0; there are no String fields, so nothing in this class can be
	 * null.
	 */
	public ProductCargoNewThreeInfo() {
	}

	/**
	 * Returns 0 for instances built without the seven-argument constructor until the setter below
	 * runs.
	 */
	public int getProduct_distirbution_context_show_one_id() {
		return product_distirbution_context_show_one_id;
	}

	/**
	 * Accepts any int without checking. The field is private, so this setter and the
	 * seven-argument constructor are its only writers.
	 */
	public void setProduct_distirbution_context_show_one_id(int product_distirbution_context_show_one_id) {
		this.product_distirbution_context_show_one_id = product_distirbution_context_show_one_id;
	}

	public int getProduct_distirbution_show_one_user_id() {
		return product_distirbution_show_one_user_id;
	}

	public void setProduct_distirbution_show_one_user_id(int product_distirbution_show_one_user_id) {
		this.product_distirbution_show_one_user_id = product_distirbution_show_one_user_id;
	}

	public int getProduct_distirbution_context_show_one_mendian_id() {
		return product_distirbution_context_show_one_mendian_id;
	}

	public void setProduct_distirbution_context_show_one_mendian_id(int product_distirbution_context_show_one_mendian_id) {
		this.product_distirbution_context_show_one_mendian_id = product_distirbution_context_show_one_mendian_id;
	}

	public int getProduct_distirbution_context_show_one_pinxian_id() {
		return product_distirbution_context_show_one_pinxian_id;
	}

	public void setProduct_distirbution_context_show_one_pinxian_id(int product_distirbution_context_show_one_pinxian_id) {
		this.product_distirbution_context_show_one_pinxian_id = product_distirbution_context_show_one_pinxian_id;
	}

	public int getProduct_distirbution_context_show_one_pinxianjiancha_id() {
		return product_distirbution_context_show_one_pinxianjiancha_id;
	}

	public void setProduct_distirbution_context_show_one_pinxianjiancha_id(
			int product_distirbution_context_show_one_pinxianjiancha_id) {
		this.product_distirbution_context_show_one_pinxianjiancha_id = product_distirbution_context_show_one_pinxianjiancha_id;
	}

	public int getProduct_distirbution_context_show_one_danpinjiancha_id() {
		return product_distirbution_context_show_one_danpinjiancha_id;
	}

	public void setProduct_distirbution_context_show_one_danpinjiancha_id(
			int product_distirbution_context_show_one_danpinjiancha_id) {
		this.product_distirbution_context_show_one_danpinjiancha_id = product_distirbution_context_show_one_danpinjiancha_id;
	}

	public int getProduct_distirbution_context_show_one_biaosiguanlian_id() {
		return product_distirbution_context_show_one_biaosiguanlian_id;
	}

	public void setProduct_distirbution_context_show_one_biaosiguanlian_id(
			int product_distirbution_context_show_one_biaosiguanlian_id) {
		this.product_distirbution_context_show_one_biaosiguanlian_id = product_distirbution_context_show_one_biaosiguanlian_id;
	}

}
