/*
 * Holds one product's distribution record as sixteen fields: an int id, eight Strings for names,
 * photos, prices, stock-out text, price tag and remark, and seven more ints for counts and flags.
 * Objects are built empty, through a sixteen-argument constructor, or through a fifteen-argument
 * one that omits the id. After that, each field is read and written through its own getter and
 * setter, none of which validate. toString prints every field in declaration order.
 */
package com.talrolia.fmcg.model;

public class ProductCargoInfo {
	//货品id
	private int product_distirbution_id;
	//货品分销名称
	private String product_distirbution_name;
	//货品分销层级摆放
	private int product_distirbution_grade_arrange;
	//货品分销摆放照片
	private String product_distirbution_cargo_photograph;
	// 货品分销是否冰柜,经销类型
	private int product_distirbution_refrigerator_arrange;
	//货品分销冰柜照片
	private String product_distirbution_refrigerator_phonograph;
	//同店分销价
	private String product_distirbution_market_price;
	// 货品实际零售价
	private String product_distirbution_promote_price;
	//客户断货信息
	private String product_distirbution_stockout;
	// 临期货品套数
	private int product_distirbution_advent_frets;
	// 退货数量
	private int product_distirbution_exchange_number;
	//价格标签
	private String product_distirbution_price_tag;
	//备注信息
	private String product_distirbution_remark;
	//是否编入新货计划
	private int  product_distirbution_new_number;
	//新货编号
	private int  product_distirbution_new_new_number;
	//是否编入退货计划
	private int product_distirbution_whether_compile;
	
	/**
	 * Leaves every int at 0 and every String at null, so setters must fill the fields afterwards;
	 * super() only runs Object's constructor.
	 */
	public ProductCargoInfo() {
		super();
	}
	/**
	 * Takes all sixteen fields in declaration order and assigns each one unchanged. There is no
	 * null or range check, so an empty name or a negative count is stored as given.
	 */
	public ProductCargoInfo(int product_distirbution_id,
			String product_distirbution_name,
			int product_distirbution_grade_arrange,
			String product_distirbution_cargo_photograph,
			int product_distirbution_refrigerator_arrange,
			String product_distirbution_refrigerator_phonograph,
			String product_distirbution_market_price,
			String product_distirbution_promote_price,
			String product_distirbution_stockout,
			int product_distirbution_advent_frets,
			int product_distirbution_exchange_number,
			String product_distirbution_price_tag,
			String product_distirbution_remark,
			int product_distirbution_new_number,
			int product_distirbution_new_new_number,
			int product_distirbution_whether_compile) {
		super();
		this.product_distirbution_id = product_distirbution_id;
		this.product_distirbution_name = product_distirbution_name;
		// grade_arrange holds the level placement as an int, and this class gives no meaning to
		// any particular value.
		this.product_distirbution_grade_arrange = product_distirbution_grade_arrange;
		this.product_distirbution_cargo_photograph = product_distirbution_cargo_photograph;
		this.product_distirbution_refrigerator_arrange = product_distirbution_refrigerator_arrange;
		this.product_distirbution_refrigerator_phonograph = product_distirbution_refrigerator_phonograph;
		this.product_distirbution_market_price = product_distirbution_market_price;
		this.product_distirbution_promote_price = product_distirbution_promote_price;
		this.product_distirbution_stockout = product_distirbution_stockout;
		this.product_distirbution_advent_frets = product_distirbution_advent_frets;
		this.product_distirbution_exchange_number = product_distirbution_exchange_number;
		this.product_distirbution_price_tag = product_distirbution_price_tag;
		this.product_distirbution_remark = product_distirbution_remark;
		this.product_distirbution_new_number = product_distirbution_new_number;
		this.product_distirbution_new_new_number = product_distirbution_new_new_number;
		this.product_distirbution_whether_compile = product_distirbution_whether_compile;
	}
	/**
	 * Works like the sixteen-argument constructor minus the id, so product_distirbution_id stays 0
	 * until setProduct_distirbution_id is called. Arguments bind by position only, and the three
	 * trailing ints go to new_number, new_new_number and whether_compile in that order.
	 */
	public ProductCargoInfo(String product_distirbution_name,
			int product_distirbution_grade_arrange,
			String product_distirbution_cargo_photograph,
			int product_distirbution_refrigerator_arrange,
			String product_distirbution_refrigerator_phonograph,
			String product_distirbution_market_price,
			String product_distirbution_promote_price,
			String product_distirbution_stockout,
			int product_distirbution_advent_frets,
			int product_distirbution_exchange_number,
			String product_distirbution_price_tag,
			String product_distirbution_remark,
			int product_distirbution_new_number,
			int product_distirbution_new_new_number,
			int product_distirbution_whether_compile) {
		super();
		this.product_distirbution_name = product_distirbution_name;
		this.product_distirbution_grade_arrange = product_distirbution_grade_arrange;
		this.product_distirbution_cargo_photograph = product_distirbution_cargo_photograph;
		this.product_distirbution_refrigerator_arrange = product_distirbution_refrigerator_arrange;
		this.product_distirbution_refrigerator_phonograph = product_distirbution_refrigerator_phonograph;
		this.product_distirbution_market_price = product_distirbution_market_price;
		this.product_distirbution_promote_price = product_distirbution_promote_price;
		this.product_distirbution_stockout = product_distirbution_stockout;
		this.product_distirbution_advent_frets = product_distirbution_advent_frets;
		this.product_distirbution_exchange_number = product_distirbution_exchange_number;
		this.product_distirbution_price_tag = product_distirbution_price_tag;
		this.product_distirbution_remark = product_distirbution_remark;
		this.product_distirbution_new_number = product_distirbution_new_number;
		this.product_distirbution_new_new_number = product_distirbution_new_new_number;
		this.product_distirbution_whether_compile = product_distirbution_whether_compile;
	}
	
	/**
	 * Concatenates every field as name=value pairs inside ProductCargoInfo [...], in the order the
	 * fields are declared. A null String field prints as the text null rather than throwing.
	 */
	@Override
	public String toString() {
		return "ProductCargoInfo [product_distirbution_id="
				+ product_distirbution_id
				+ ", product_distirbution_name="
				+ product_distirbution_name
				+ ", product_distirbution_grade_arrange="
				+ product_distirbution_grade_arrange
				+ ", product_distirbution_cargo_photograph="
				+ product_distirbution_cargo_photograph
				+ ", product_distirbution_refrigerator_arrange="
				+ product_distirbution_refrigerator_arrange
				+ ", product_distirbution_refrigerator_phonograph="
				+ product_distirbution_refrigerator_phonograph
				+ ", product_distirbution_market_price="
				+ product_distirbution_market_price
				+ ", product_distirbution_promote_price="
				+ product_distirbution_promote_price
				+ ", product_distirbution_stockout="
				+ product_distirbution_stockout
				+ ", product_distirbution_advent_frets="
				+ product_distirbution_advent_frets
				+ ", product_distirbution_exchange_number="
				+ product_distirbution_exchange_number
				+ ", product_distirbution_price_tag="
				+ product_distirbution_price_tag
				+ ", product_distirbution_remark="
				+ product_distirbution_remark
				+ ", product_distirbution_new_number="
				+ product_distirbution_new_number
				+ ", product_distirbution_new_new_number="
				+ product_distirbution_new_new_number
				+ ", product_distirbution_whether_compile="
				+ product_distirbution_whether_compile + "]";
	}
	/**
	 * Each getter and setter below touches exactly one field and keeps no other state, so setting
	 * one value never changes another.
	 */
	public int getProduct_distirbution_id() {
		return product_distirbution_id;
	}
	/**
	 * This setter is the only way to give an id to an object built by the fifteen-argument or the
	 * no-argument constructor.
	 */
	public void setProduct_distirbution_id(int product_distirbution_id) {
		this.product_distirbution_id = product_distirbution_id;
	}
	public String getProduct_distirbution_name() {
		return product_distirbution_name;
	}
	public void setProduct_distirbution_name(String product_distirbution_name) {
		this.product_distirbution_name = product_distirbution_name;
	}
	public int getProduct_distirbution_grade_arrange() {
		return product_distirbution_grade_arrange;
	}
	public void setProduct_distirbution_grade_arrange(
			int product_distirbution_grade_arrange) {
		this.product_distirbution_grade_arrange = product_distirbution_grade_arrange;
	}
	/**
	 * The photo fields are plain Strings, and nothing here checks their content or requires them
	 * to be non-empty.
	 */
	public String getProduct_distirbution_cargo_photograph() {
		return product_distirbution_cargo_photograph;
	}
	public void setProduct_distirbution_cargo_photograph(
			String product_distirbution_cargo_photograph) {
		this.product_distirbution_cargo_photograph = product_distirbution_cargo_photograph;
	}
	/**
	 * The field comment gives two meanings, refrigerator and distribution type, for this one int;
	 * the class keeps any int value without checking it against a set of codes.
	 */
	public int getProduct_distirbution_refrigerator_arrange() {
		return product_distirbution_refrigerator_arrange;
	}
	public void setProduct_distirbution_refrigerator_arrange(
			int product_distirbution_refrigerator_arrange) {
		this.product_distirbution_refrigerator_arrange = product_distirbution_refrigerator_arrange;
	}
	public String getProduct_distirbution_refrigerator_phonograph() {
		return product_distirbution_refrigerator_phonograph;
	}
	public void setProduct_distirbution_refrigerator_phonograph(
			String product_distirbution_refrigerator_phonograph) {
		this.product_distirbution_refrigerator_phonograph = product_distirbution_refrigerator_phonograph;
	}
	/**
	 * Both prices are Strings, so no number format, currency or scale is enforced. Callers that
	 * compare or add prices must parse them first, and a null price comes back as null.
	 */
	public String getProduct_distirbution_market_price() {
		return product_distirbution_market_price;
	}
	public void setProduct_distirbution_market_price(
			String product_distirbution_market_price) {
		this.product_distirbution_market_price = product_distirbution_market_price;
	}
	public String getProduct_distirbution_promote_price() {
		return product_distirbution_promote_price;
	}
	public void setProduct_distirbution_promote_price(
			String product_distirbution_promote_price) {
		this.product_distirbution_promote_price = product_distirbution_promote_price;
	}
	/**
	 * stockout is free text rather than a flag or a count, and it may hold null.
	 */
	public String getProduct_distirbution_stockout() {
		return product_distirbution_stockout;
	}
	public void setProduct_distirbution_stockout(
			String product_distirbution_stockout) {
		this.product_distirbution_stockout = product_distirbution_stockout;
	}
	/**
	 * Counts such as advent_frets and exchange_number are ints with no lower bound here, so a
	 * negative value set by a caller is returned unchanged.
	 */
	public int getProduct_distirbution_advent_frets() {
		return product_distirbution_advent_frets;
	}
	public void setProduct_distirbution_advent_frets(
			int product_distirbution_advent_frets) {
		this.product_distirbution_advent_frets = product_distirbution_advent_frets;
	}
	public int getProduct_distirbution_exchange_number() {
		return product_distirbution_exchange_number;
	}
	public void setProduct_distirbution_exchange_number(
			int product_distirbution_exchange_number) {
		this.product_distirbution_exchange_number = product_distirbution_exchange_number;
	}
	/**
	 * price_tag and remark are adjacent String parameters in both constructors, so passing them in
	 * swapped order still compiles; keep the order shown.
	 */
	public String getProduct_distirbution_price_tag() {
		return product_distirbution_price_tag;
	}
	public void setProduct_distirbution_price_tag(
			String product_distirbution_price_tag) {
		this.product_distirbution_price_tag = product_distirbution_price_tag;
	}
	public String getProduct_distirbution_remark() {
		return product_distirbution_remark;
	}
	public void setProduct_distirbution_remark(
			String product_distirbution_remark) {
		this.product_distirbution_remark = product_distirbution_remark;
	}
	/**
	 * The field comments frame new_number and whether_compile as yes-or-no questions, yet any int
	 * is stored; new_new_number holds a number rather than a flag.
	 */
	public int getProduct_distirbution_new_number() {
		return product_distirbution_new_number;
	}
	public void setProduct_distirbution_new_number(
			int product_distirbution_new_number) {
		this.product_distirbution_new_number = product_distirbution_new_number;
	}
	public int getProduct_distirbution_new_new_number() {
		return product_distirbution_new_new_number;
	}
	public void setProduct_distirbution_new_new_number(
			int product_distirbution_new_new_number) {
		this.product_distirbution_new_new_number = product_distirbution_new_new_number;
	}
	/**
	 * whether_compile is the last field in both constructors and in toString, so a field added
	 * after it needs adding to all three places to keep them in step.
	 */
	public int getProduct_distirbution_whether_compile() {
		return product_distirbution_whether_compile;
	}
	public void setProduct_distirbution_whether_compile(
			int product_distirbution_whether_compile) {
		this.product_distirbution_whether_compile = product_distirbution_whether_compile;
	}
	
}
