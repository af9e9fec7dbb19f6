/*
 * Mutable data holder for one record of eight values: seven int identifiers and one String name,
 * with a no-argument constructor, two field-setting constructors, a getter/setter pair per field
 * and a toString that prints every field. Nothing here validates values or ties them to each
 * other; ints read 0 and the name reads null until they are assigned. equals and hashCode are not
 * overridden, so two instances holding the same values are still different objects in comparisons
 * and in hash-based collections.
 */
package com.talrolia.fmcg.model;

public class ProductCargoNewTwoInfo {

	private int product_distirbution_new_two_id; //ID
	private int product_distirbution_new_two_user_id; //用户ID
	private int product_distirbution_one_product_id; //单品id
	private String product_distirbution_new_two_benname; //本品名称
	private int product_distirbution_new_two_pinpai_id; //品牌id
	private int product_distirbution_new_two_mendian_id; //门店id
	/**
	 * Carries no inline comment; like the other id fields it is a plain int that reads 0 when
	 * never assigned.
	 */
	private int product_distirbution_new_two_pinxian_id;

	private int product_distirbution_new_two_biaoyiguanlian_id; //标易相联的 id


	/**
	 * Leaves every int at 0 and the name at null, so an object built this way is filled in through
	 * the setters one field at a time.
	 */
	public ProductCargoNewTwoInfo() {
		super();
	}

	/**
	 * Positional constructor, ID first: three ints precede the name and four follow it, so
	 * swapping two neighbouring int arguments still compiles but stores each value in the wrong
	 * field.
	 */
	public ProductCargoNewTwoInfo(int product_distirbution_new_two_id, int product_distirbution_new_two_user_id, int product_distirbution_one_product_id, String product_distirbution_new_two_benname, int product_distirbution_new_two_pinpai_id, int product_distirbution_new_two_mendian_id, int product_distirbution_new_two_pinxian_id, int product_distirbution_new_two_biaoyiguanlian_id) {
		this.product_distirbution_new_two_id = product_distirbution_new_two_id;
		this.product_distirbution_new_two_user_id = product_distirbution_new_two_user_id;
		this.product_distirbution_one_product_id = product_distirbution_one_product_id;
		this.product_distirbution_new_two_benname = product_distirbution_new_two_benname;
		this.product_distirbution_new_two_pinpai_id = product_distirbution_new_two_pinpai_id;
		this.product_distirbution_new_two_mendian_id = product_distirbution_new_two_mendian_id;
		this.product_distirbution_new_two_pinxian_id = product_distirbution_new_two_pinxian_id;
		this.product_distirbution_new_two_biaoyiguanlian_id = product_distirbution_new_two_biaoyiguanlian_id;
	}

	/**
	 * Same assignments as the full constructor except the ID, which keeps its default; for example
	 * new ProductCargoNewTwoInfo(5, 12, "x", 3, 7, 2, 9) gives
	 * getProduct_distirbution_new_two_id() == 0 and getProduct_distirbution_new_two_pinxian_id()
	 * == 2.
	 */
	public ProductCargoNewTwoInfo(int product_distirbution_new_two_user_id, int product_distirbution_one_product_id, String product_distirbution_new_two_benname, int product_distirbution_new_two_pinpai_id, int product_distirbution_new_two_mendian_id, int product_distirbution_new_two_pinxian_id, int product_distirbution_new_two_biaoyiguanlian_id) {
		this.product_distirbution_new_two_user_id = product_distirbution_new_two_user_id;
		this.product_distirbution_one_product_id = product_distirbution_one_product_id;
		this.product_distirbution_new_two_benname = product_distirbution_new_two_benname;
		this.product_distirbution_new_two_pinpai_id = product_distirbution_new_two_pinpai_id;
		this.product_distirbution_new_two_mendian_id = product_distirbution_new_two_mendian_id;
		this.product_distirbution_new_two_pinxian_id = product_distirbution_new_two_pinxian_id;
		this.product_distirbution_new_two_biaoyiguanlian_id = product_distirbution_new_two_biaoyiguanlian_id;
	}

	/**
	 * Prints all eight fields in declaration order as name=value pairs inside brackets; a null
	 * name appears as the text null rather than throwing, because string concatenation converts
	 * null that way.
	 */
	@Override
	public String toString() {
		return "ProductCargoNewTwoInfo [product_distirbution_new_two_id="
				+ product_distirbution_new_two_id
				+ ", product_distirbution_new_two_user_id="
				+ product_distirbution_new_two_user_id
				+ ", product_distirbution_one_product_id="
				+ product_distirbution_one_product_id
				+ ", product_distirbution_new_two_benname="
				+ product_distirbution_new_two_benname
				+ ", product_distirbution_new_two_pinpai_id="
				+ product_distirbution_new_two_pinpai_id
				+ ", product_distirbution_new_two_mendian_id="
				+ product_distirbution_new_two_mendian_id
				+ ", product_distirbution_new_two_pinxian_id="
				+ product_distirbution_new_two_pinxian_id
				+ ", product_distirbution_new_two_biaoyiguanlian_id="
				+ product_distirbution_new_two_biaoyiguanlian_id + "]";
	}

	/**
	 * Reads 0 for an object made with the no-argument or seven-argument constructor until
	 * setProduct_distirbution_new_two_id is called.
	 */
	public int getProduct_distirbution_new_two_id() {
		return product_distirbution_new_two_id;
	}

	/**
	 * Like every setter here, stores the argument directly, so zero and negative values are
	 * accepted without any check.
	 */
	public void setProduct_distirbution_new_two_id(
			int product_distirbution_new_two_id) {
		this.product_distirbution_new_two_id = product_distirbution_new_two_id;
	}

	public int getProduct_distirbution_new_two_user_id() {
		return product_distirbution_new_two_user_id;
	}

	public void setProduct_distirbution_new_two_user_id(
			int product_distirbution_new_two_user_id) {
		this.product_distirbution_new_two_user_id = product_distirbution_new_two_user_id;
	}

	public int getProduct_distirbution_one_product_id() {
		return product_distirbution_one_product_id;
	}

	public void setProduct_distirbution_one_product_id(
			int product_distirbution_one_product_id) {
		this.product_distirbution_one_product_id = product_distirbution_one_product_id;
	}

	/**
	 * May return null, since neither the constructors nor the setter reject a null name.
	 */
	public String getProduct_distirbution_new_two_benname() {
		return product_distirbution_new_two_benname;
	}

	public void setProduct_distirbution_new_two_benname(
			String product_distirbution_new_two_benname) {
		this.product_distirbution_new_two_benname = product_distirbution_new_two_benname;
	}

	public int getProduct_distirbution_new_two_pinpai_id() {
		return product_distirbution_new_two_pinpai_id;
	}

	public void setProduct_distirbution_new_two_pinpai_id(
			int product_distirbution_new_two_pinpai_id) {
		this.product_distirbution_new_two_pinpai_id = product_distirbution_new_two_pinpai_id;
	}

	public int getProduct_distirbution_new_two_mendian_id() {
		return product_distirbution_new_two_mendian_id;
	}

	public void setProduct_distirbution_new_two_mendian_id(
			int product_distirbution_new_two_mendian_id) {
		this.product_distirbution_new_two_mendian_id = product_distirbution_new_two_mendian_id;
	}

	public int getProduct_distirbution_new_two_pinxian_id() {
		return product_distirbution_new_two_pinxian_id;
	}

	public void setProduct_distirbution_new_two_pinxian_id(
			int product_distirbution_new_two_pinxian_id) {
		this.product_distirbution_new_two_pinxian_id = product_distirbution_new_two_pinxian_id;
	}

	public int getProduct_distirbution_new_two_biaoyiguanlian_id() {
		return product_distirbution_new_two_biaoyiguanlian_id;
	}

	public void setProduct_distirbution_new_two_biaoyiguanlian_id(
			int product_distirbution_new_two_biaoyiguanlian_id) {
		this.product_distirbution_new_two_biaoyiguanlian_id = product_distirbution_new_two_biaoyiguanlian_id;
	}


}
