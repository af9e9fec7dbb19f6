/*
 * Holds six values as one mutable record, five ints and one String, built by one of three
 * constructors and changed through plain get and set methods that accept any value without checks.
 * All fields are private, so after construction the accessors are the only way to read or change
 * them.
 */
package com.talrolia.fmcg.model;

public class ProductCargoNewOneInfo {

	/**
	 * Only the six-argument constructor and its setter assign this field; the other two
	 * constructors leave it at 0.
	 */
	private int product_distirbution_one_id; // 产品分销信息主键
	private int product_distirbution_one_user_id; // 用户ID标识
	private int product_distirbution_one_mendian_id; // 店面ID标识
	private int product_distirbution_one_condition; // 铺货评估条件
	private String product_distirbution_one_condition_name; // 条件名称
	private int product_distirbution_one_guanlian_id;// 关联ID标识

	/**
	 * Takes every field in declaration order. The ints sit in positions one to four and six with
	 * the String in position five, so swapping two ints compiles but stores them in the wrong
	 * fields.
	 */
	public ProductCargoNewOneInfo(int product_distirbution_one_id,
			int product_distirbution_one_user_id, int product_distirbution_one_mendian_id,
			int product_distirbution_one_condition, String product_distirbution_one_condition_name,
			int product_distirbution_one_guanlian_id) {
		super();
		this.product_distirbution_one_id = product_distirbution_one_id;
		this.product_distirbution_one_user_id = product_distirbution_one_user_id;
		this.product_distirbution_one_mendian_id = product_distirbution_one_mendian_id;
		this.product_distirbution_one_condition = product_distirbution_one_condition;
		this.product_distirbution_one_condition_name = product_distirbution_one_condition_name;
		this.product_distirbution_one_guanlian_id = product_distirbution_one_guanlian_id;
	}

	/**
	 * Omits product_distirbution_one_id, which stays 0. The overloads differ only in arity, so a
	 * call with five arguments selects this one and every value shifts one position earlier.
	 */
	public ProductCargoNewOneInfo(int product_distirbution_one_user_id,
			int product_distirbution_one_mendian_id, int product_distirbution_one_condition,
			String product_distirbution_one_condition_name, int product_distirbution_one_guanlian_id) {
		super();
		this.product_distirbution_one_user_id = product_distirbution_one_user_id;
		this.product_distirbution_one_mendian_id = product_distirbution_one_mendian_id;
		this.product_distirbution_one_condition = product_distirbution_one_condition;
		this.product_distirbution_one_condition_name = product_distirbution_one_condition_name;
		this.product_distirbution_one_guanlian_id = product_distirbution_one_guanlian_id;
	}

	/**
	 * Leaves every int at 0 and the condition name null until setters run.
	 */
	public ProductCargoNewOneInfo() {
	}

	@Override
	public String toString() {
		// Lists all six fields as name=value pairs in declaration order. A record from the
		// no-argument constructor prints every int as 0 and the name as null.
		return "ProductCargoNewOneInfo [product_distirbution_one_id=" + product_distirbution_one_id
				+ ", product_distirbution_one_user_id=" + product_distirbution_one_user_id
				+ ", product_distirbution_one_mendian_id=" + product_distirbution_one_mendian_id
				+ ", product_distirbution_one_condition=" + product_distirbution_one_condition
				+ ", product_distirbution_one_condition_name=" + product_distirbution_one_condition_name
				+ ", product_distirbution_one_guanlian_id=" + product_distirbution_one_guanlian_id + "]";
	}

	public int getProduct_distirbution_one_id() {
		return product_distirbution_one_id;
	}

	/**
	 * Accepts any int, including 0 or a negative number, without checking.
	 */
	public void setProduct_distirbution_one_id(int product_distirbution_one_id) {
		this.product_distirbution_one_id = product_distirbution_one_id;
	}

	public int getProduct_distirbution_one_user_id() {
		return product_distirbution_one_user_id;
	}

	public void setProduct_distirbution_one_user_id(int product_distirbution_one_user_id) {
		this.product_distirbution_one_user_id = product_distirbution_one_user_id;
	}

	public int getProduct_distirbution_one_mendian_id() {
		return product_distirbution_one_mendian_id;
	}

	public void setProduct_distirbution_one_mendian_id(int product_distirbution_one_mendian_id) {
		this.product_distirbution_one_mendian_id = product_distirbution_one_mendian_id;
	}

	public int getProduct_distirbution_one_condition() {
		return product_distirbution_one_condition;
	}

	public void setProduct_distirbution_one_condition(int product_distirbution_one_condition) {
		this.product_distirbution_one_condition = product_distirbution_one_condition;
	}

	public String getProduct_distirbution_one_condition_name() {
		return product_distirbution_one_condition_name;
	}

	/**
	 * Stores the reference as given, null included; toString then prints null for it.
	 */
	public void setProduct_distirbution_one_condition_name(String product_distirbution_one_condition_name) {
		this.product_distirbution_one_condition_name = product_distirbution_one_condition_name;
	}

	public int getProduct_distirbution_one_guanlian_id() {
		return product_distirbution_one_guanlian_id;
	}

	public void setProduct_distirbution_one_guanlian_id(int product_distirbution_one_guanlian_id) {
		this.product_distirbution_one_guanlian_id = product_distirbution_one_guanlian_id;
	}

}
