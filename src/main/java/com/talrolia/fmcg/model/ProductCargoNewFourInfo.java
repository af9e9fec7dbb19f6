/*
 * Holds fourteen values as one mutable record, eleven ints and three Strings, and does nothing
 * beyond storing and returning them. A record is built empty, with every value, or with every
 * value except product_distirbution_context_show_two_id, and can then be changed through paired
 * get and set methods. Four of the fields are public, so code can also read or assign them
 * directly without going through the accessors. No method checks its input, so any int, zero or
 * negative included, and any String, null included, is stored as given.
 */
package com.talrolia.fmcg.model;

public class ProductCargoNewFourInfo {

	/**
	 * Only the fourteen-argument constructor and its setter assign this field. The no-argument and
	 * thirteen-argument constructors leave it at 0, so an unset value cannot be told apart from a
	 * real 0.
	 */
	private int product_distirbution_context_show_two_id; // 主键
	private int product_distirbution_context_show_user_id; // 用户ID标识
	private int product_distirbution_context_show_two_shixian_id; // 实现ID标识
	private String product_distirbution_context_show_two_shixian_name; // 实现名称
	private int product_distirbution_context_show_two_puhuojiancha_type; // 铺货检查的类型
	private int product_distirbution_context_show_two_pailie_shunxv; // 实现的排列顺序
	private int product_distirbution_context_show_two_jianchadongzuo; // 监察动作ID标识
	private int product_distirbution_context_show_two_mendian_id; // 店面ID标识
	private int product_distirbution_context_show_two_pinxian_id; // 品线ID标识
	/**
	 * This and the next three fields are public while the rest are private. Code can change them
	 * without calling setProduct_distirbution_context_show_two_shifou_tupian and its siblings, so
	 * any logic later added to those setters would not see direct assignments.
	 */
	public int product_distirbution_context_show_two_shifou_tupian; // 是否有图片
	/**
	 * Held as an int, not a boolean, so any int is accepted and nothing here limits it to two
	 * values. Callers must agree among themselves on which values they use.
	 */
	public int product_distirbution_context_show_two_shifou_xuanzhong; // 是否选中
	/**
	 * Stays null unless a constructor, the setter or a direct assignment supplies a String;
	 * toString then prints the text null for it.
	 */
	public String product_distirbution_context_show_two_tupian_url; // 图片地址
	public String product_distirbution_context_show_two_zhi; // 监察动作填写的信息
	/**
	 * Private again after the public run of fields; it is the last parameter of both
	 * argument-taking constructors.
	 */
	private int product_distirbution_context_show_two_biaosanguanlian_id; // 表三的关联id

	/**
	 * Leaves every int at 0 and every String at null, so the fields must be filled afterwards
	 * through setters or direct assignment.
	 */
	public ProductCargoNewFourInfo() {

	}

	/**
	 * Assigns all fourteen values in declaration order. Eleven parameters are ints, several of
	 * them adjacent, so swapping two ints still compiles but silently stores them in the wrong
	 * fields; callers must match this order exactly.
	 */
	public ProductCargoNewFourInfo(int product_distirbution_context_show_two_id,
			int product_distirbution_context_show_user_id, int product_distirbution_context_show_two_shixian_id,
			String product_distirbution_context_show_two_shixian_name,
			int product_distirbution_context_show_two_puhuojiancha_type,
			int product_distirbution_context_show_two_pailie_shunxv,
			int product_distirbution_context_show_two_jianchadongzuo, int product_distirbution_context_show_two_mendian_id,
			int product_distirbution_context_show_two_pinxian_id,
			int product_distirbution_context_show_two_shifou_tupian, int product_distirbution_context_show_two_shifou_xuanzhong,
			String product_distirbution_context_show_two_tupian_url, String product_distirbution_context_show_two_zhi,
			int product_distirbution_context_show_two_biaosanguanlian_id) {
		// Explicit call to Object's no-argument constructor, which Java would make anyway; the
		// assignments below do not depend on one another's order.
		super();
		this.product_distirbution_context_show_two_id = product_distirbution_context_show_two_id;
		this.product_distirbution_context_show_user_id = product_distirbution_context_show_user_id;
		this.product_distirbution_context_show_two_shixian_id = product_distirbution_context_show_two_shixian_id;
		this.product_distirbution_context_show_two_shixian_name = product_distirbution_context_show_two_shixian_name;
		this.product_distirbution_context_show_two_puhuojiancha_type = product_distirbution_context_show_two_puhuojiancha_type;
		this.product_distirbution_context_show_two_pailie_shunxv = product_distirbution_context_show_two_pailie_shunxv;
		this.product_distirbution_context_show_two_jianchadongzuo = product_distirbution_context_show_two_jianchadongzuo;
		this.product_distirbution_context_show_two_mendian_id = product_distirbution_context_show_two_mendian_id;
		this.product_distirbution_context_show_two_pinxian_id = product_distirbution_context_show_two_pinxian_id;
		this.product_distirbution_context_show_two_shifou_tupian = product_distirbution_context_show_two_shifou_tupian;
		this.product_distirbution_context_show_two_shifou_xuanzhong = product_distirbution_context_show_two_shifou_xuanzhong;
		this.product_distirbution_context_show_two_tupian_url = product_distirbution_context_show_two_tupian_url;
		this.product_distirbution_context_show_two_zhi = product_distirbution_context_show_two_zhi;
		this.product_distirbution_context_show_two_biaosanguanlian_id = product_distirbution_context_show_two_biaosanguanlian_id;
	}

	/**
	 * Same as the full constructor but without product_distirbution_context_show_two_id, which
	 * therefore keeps its default 0. The two overloads differ only in arity, so a call with
	 * thirteen arguments selects this one and every value sits one position earlier than in the
	 * fourteen-argument form.
	 */
	public ProductCargoNewFourInfo(int product_distirbution_context_show_user_id,
			int product_distirbution_context_show_two_shixian_id, String product_distirbution_context_show_two_shixian_name,
			int product_distirbution_context_show_two_puhuojiancha_type,
			int product_distirbution_context_show_two_pailie_shunxv,
			int product_distirbution_context_show_two_jianchadongzuo, int product_distirbution_context_show_two_mendian_id,
			int product_distirbution_context_show_two_pinxian_id,
			int product_distirbution_context_show_two_shifou_tupian, int product_distirbution_context_show_two_shifou_xuanzhong,
			String product_distirbution_context_show_two_tupian_url, String product_distirbution_context_show_two_zhi,
			int product_distirbution_context_show_two_biaosanguanlian_id) {
		super();
		this.product_distirbution_context_show_user_id = product_distirbution_context_show_user_id;
		this.product_distirbution_context_show_two_shixian_id = product_distirbution_context_show_two_shixian_id;
		this.product_distirbution_context_show_two_shixian_name = product_distirbution_context_show_two_shixian_name;
		this.product_distirbution_context_show_two_puhuojiancha_type = product_distirbution_context_show_two_puhuojiancha_type;
		this.product_distirbution_context_show_two_pailie_shunxv = product_distirbution_context_show_two_pailie_shunxv;
		this.product_distirbution_context_show_two_jianchadongzuo = product_distirbution_context_show_two_jianchadongzuo;
		this.product_distirbution_context_show_two_mendian_id = product_distirbution_context_show_two_mendian_id;
		this.product_distirbution_context_show_two_pinxian_id = product_distirbution_context_show_two_pinxian_id;
		this.product_distirbution_context_show_two_shifou_tupian = product_distirbution_context_show_two_shifou_tupian;
		this.product_distirbution_context_show_two_shifou_xuanzhong = product_distirbution_context_show_two_shifou_xuanzhong;
		this.product_distirbution_context_show_two_tupian_url = product_distirbution_context_show_two_tupian_url;
		this.product_distirbution_context_show_two_zhi = product_distirbution_context_show_two_zhi;
		this.product_distirbution_context_show_two_biaosanguanlian_id = product_distirbution_context_show_two_biaosanguanlian_id;
	}

	@Override
	public String toString() {
		// Joins each of the fourteen fields as name=value, in declaration order, inside square
		// brackets. Ints print in decimal and null Strings print as null. For example, a record
		// from the no-argument constructor starts with ProductCargoNewFourInfo
		// [product_distirbution_context_show_two_id=0 and ends with
		// product_distirbution_context_show_two_biaosanguanlian_id=0].
		return "ProductCargoNewFourInfo [product_distirbution_context_show_two_id="
				+ product_distirbution_context_show_two_id + ", product_distirbution_context_show_user_id="
				+ product_distirbution_context_show_user_id + ", product_distirbution_context_show_two_shixian_id="
				+ product_distirbution_context_show_two_shixian_id
				+ ", product_distirbution_context_show_two_shixian_name="
				+ product_distirbution_context_show_two_shixian_name
				+ ", product_distirbution_context_show_two_puhuojiancha_type="
				+ product_distirbution_context_show_two_puhuojiancha_type
				+ ", product_distirbution_context_show_two_pailie_shunxv="
				+ product_distirbution_context_show_two_pailie_shunxv
				+ ", product_distirbution_context_show_two_jianchadongzuo="
				+ product_distirbution_context_show_two_jianchadongzuo
				+ ", product_distirbution_context_show_two_mendian_id="
				+ product_distirbution_context_show_two_mendian_id
				+ ", product_distirbution_context_show_two_pinxian_id="
				+ product_distirbution_context_show_two_pinxian_id
				+ ", product_distirbution_context_show_two_shifou_tupian="
				+ product_distirbution_context_show_two_shifou_tupian
				+ ", product_distirbution_context_show_two_shifou_xuanzhong="
				+ product_distirbution_context_show_two_shifou_xuanzhong
				+ ", product_distirbution_context_show_two_tupian_url="
				+ product_distirbution_context_show_two_tupian_url + ", product_distirbution_context_show_two_zhi="
				+ product_distirbution_context_show_two_zhi
				+ ", product_distirbution_context_show_two_biaosanguanlian_id="
				+ product_distirbution_context_show_two_biaosanguanlian_id + "]";
	}

	/**
	 * Returns 0 for objects built by the no-argument or thirteen-argument constructor until the
	 * setter below is called.
	 */
	public int getProduct_distirbution_context_show_two_id() {
		return product_distirbution_context_show_two_id;
	}

	/**
	 * Because the field is private, this setter and the fourteen-argument constructor are the only
	 * ways to give it a value. No check is made, so 0 or a negative number is stored as is.
	 */
	public void setProduct_distirbution_context_show_two_id(int product_distirbution_context_show_two_id) {
		this.product_distirbution_context_show_two_id = product_distirbution_context_show_two_id;
	}

	public int getProduct_distirbution_context_show_user_id() {
		return product_distirbution_context_show_user_id;
	}

	public void setProduct_distirbution_context_show_user_id(int product_distirbution_context_show_user_id) {
		this.product_distirbution_context_show_user_id = product_distirbution_context_show_user_id;
	}

	public int getProduct_distirbution_context_show_two_shixian_id() {
		return product_distirbution_context_show_two_shixian_id;
	}

	public void setProduct_distirbution_context_show_two_shixian_id(int product_distirbution_context_show_two_shixian_id) {
		this.product_distirbution_context_show_two_shixian_id = product_distirbution_context_show_two_shixian_id;
	}

	public String getProduct_distirbution_context_show_two_shixian_name() {
		return product_distirbution_context_show_two_shixian_name;
	}

	public void setProduct_distirbution_context_show_two_shixian_name(String product_distirbution_context_show_two_shixian_name) {
		this.product_distirbution_context_show_two_shixian_name = product_distirbution_context_show_two_shixian_name;
	}

	public int getProduct_distirbution_context_show_two_puhuojiancha_type() {
		return product_distirbution_context_show_two_puhuojiancha_type;
	}

	public void setProduct_distirbution_context_show_two_puhuojiancha_type(int product_distirbution_context_show_two_puhuojiancha_type) {
		this.product_distirbution_context_show_two_puhuojiancha_type = product_distirbution_context_show_two_puhuojiancha_type;
	}

	public int getProduct_distirbution_context_show_two_pailie_shunxv() {
		return product_distirbution_context_show_two_pailie_shunxv;
	}

	public void setProduct_distirbution_context_show_two_pailie_shunxv(int product_distirbution_context_show_two_pailie_shunxv) {
		this.product_distirbution_context_show_two_pailie_shunxv = product_distirbution_context_show_two_pailie_shunxv;
	}

	public int getProduct_distirbution_context_show_two_jianchadongzuo() {
		return product_distirbution_context_show_two_jianchadongzuo;
	}

	public void setProduct_distirbution_context_show_two_jianchadongzuo(int product_distirbution_context_show_two_jianchadongzuo) {
		this.product_distirbution_context_show_two_jianchadongzuo = product_distirbution_context_show_two_jianchadongzuo;
	}

	public int getProduct_distirbution_context_show_two_mendian_id() {
		return product_distirbution_context_show_two_mendian_id;
	}

	public void setProduct_distirbution_context_show_two_mendian_id(int product_distirbution_context_show_two_mendian_id) {
		this.product_distirbution_context_show_two_mendian_id = product_distirbution_context_show_two_mendian_id;
	}

	public int getProduct_distirbution_context_show_two_pinxian_id() {
		return product_distirbution_context_show_two_pinxian_id;
	}

	public void setProduct_distirbution_context_show_two_pinxian_id(int product_distirbution_context_show_two_pinxian_id) {
		this.product_distirbution_context_show_two_pinxian_id = product_distirbution_context_show_two_pinxian_id;
	}

	/**
	 * Returns the public field itself, so a value assigned directly to the field, without the
	 * setter, is still what this returns.
	 */
	public int getProduct_distirbution_context_show_two_shifou_tupian() {
		return product_distirbution_context_show_two_shifou_tupian;
	}

	public void setProduct_distirbution_context_show_two_shifou_tupian(int product_distirbution_context_show_two_shifou_tupian) {
		this.product_distirbution_context_show_two_shifou_tupian = product_distirbution_context_show_two_shifou_tupian;
	}

	public int getProduct_distirbution_context_show_two_shifou_xuanzhong() {
		return product_distirbution_context_show_two_shifou_xuanzhong;
	}

	public void setProduct_distirbution_context_show_two_shifou_xuanzhong(int product_distirbution_context_show_two_shifou_xuanzhong) {
		this.product_distirbution_context_show_two_shifou_xuanzhong = product_distirbution_context_show_two_shifou_xuanzhong;
	}

	/**
	 * May return null if no String was ever supplied for this field; callers that use the result
	 * must handle that case.
	 */
	public String getProduct_distirbution_context_show_two_tupian_url() {
		return product_distirbution_context_show_two_tupian_url;
	}

	public void setProduct_distirbution_context_show_two_tupian_url(String product_distirbution_context_show_two_tupian_url) {
		this.product_distirbution_context_show_two_tupian_url = product_distirbution_context_show_two_tupian_url;
	}

	/**
	 * Returns whatever String was last stored, through a constructor, the setter or a direct
	 * assignment to the public field, null included.
	 */
	public String getProduct_distirbution_context_show_two_zhi() {
		return product_distirbution_context_show_two_zhi;
	}

	public void setProduct_distirbution_context_show_two_zhi(String product_distirbution_context_show_two_zhi) {
		this.product_distirbution_context_show_two_zhi = product_distirbution_context_show_two_zhi;
	}

	public int getProduct_distirbution_context_show_two_biaosanguanlian_id() {
		return product_distirbution_context_show_two_biaosanguanlian_id;
	}

	/**
	 * Stores any int without checking. The field is private, so this setter and the two
	 * argument-taking constructors are its only writers.
	 */
	public void setProduct_distirbution_context_show_two_biaosanguanlian_id(
			int product_distirbution_context_show_two_biaosanguanlian_id) {
		this.product_distirbution_context_show_two_biaosanguanlian_id = product_distirbution_context_show_two_biaosanguanlian_id;
	}

}
