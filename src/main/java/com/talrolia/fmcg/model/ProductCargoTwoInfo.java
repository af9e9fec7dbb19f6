/*
 * Mutable record of sixteen values for one display entry: an ID, a name, several int counts and
 * flags, two photo fields, and price, stock-out, price-tag and remark values kept as text. It
 * offers a no-argument constructor, a 16-argument constructor that includes the ID and a
 * 15-argument one without it, plus a getter/setter pair per field and a toString that prints every
 * field. No logic links fields together: for example nothing requires a refrigerator photo when
 * the refrigerator value is set, and the prices are never parsed or compared in this class.
 */
package com.talrolia.fmcg.model;

public class ProductCargoTwoInfo {

	private int product_distirbution_two_id; //ID
	private String product_distirbution_two_name; //名称
	/**
	 * An int with no range check; this class gives no meaning to particular values.
	 */
	private int product_distirbution_two_grade_arrange; //等级陈列
	/**
	 * Kept as a String that is neither loaded nor checked here, so null and empty text are both
	 * accepted.
	 */
	private String product_distirbution_two_two_cargo_photograph; //陈列照片
	/**
	 * Same handling as the grade value: any int is stored and 0 is the default.
	 */
	private int product_distirbution_two_refrigerator_arrange; //冰柜陈列
	/**
	 * Paired in meaning with the field above, but nothing here forces both to be set together.
	 */
	private String product_distirbution_two_refrigerator_phonograph; //冰柜照片
	/**
	 * Both prices are Strings, so text such as "3.50" is stored verbatim and no numeric parsing,
	 * rounding or comparison of market against promotion price happens in this class; non-numeric
	 * text is accepted.
	 */
	private String product_distirbution_two_market_price; //市场价
	private String product_distirbution_two_promote_price; //促销价
	/**
	 * Stock-out state is a String rather than a boolean, so its allowed values are not fixed by
	 * this class.
	 */
	private String product_distirbution_two_stockout; //缺货
	/**
	 * This int and the next have no inline comment and no range check; both read 0 until set.
	 */
	private int product_distirbution_two_advent_frets;
	private int product_distirbution_two_exchange_number;
	/**
	 * Price tag and remark are adjacent Strings in both constructors, so their argument order must
	 * be kept when calling.
	 */
	private String product_distirbution_two_price_tag; //价格牌
	private String product_distirbution_two_remark; //备注
	/**
	 * This int and the one below are stored separately; the accessors for the second drop the two_
	 * segment from their names.
	 */
	private int product_distirbution_two_new_number;
	private int product_distirbution_two_new_new_number;
	/**
	 * An int flag rather than a boolean; any int is stored and this class assigns no meaning to
	 * particular values.
	 */
	private int product_distirbution_two_whether_compile; //是否编辑状态


	/**
	 * Leaves ints at 0 and Strings at null, so toString shows null for each text field until the
	 * setters fill them.
	 */
	public ProductCargoTwoInfo() {
		super();
	}

	/**
	 * Positional 16-argument constructor, ID first; three Strings (market price, promotion price,
	 * stock-out) run back to back, as do the last three ints, so swapping adjacent arguments of
	 * the same type compiles silently but stores the wrong values.
	 */
	public ProductCargoTwoInfo(int product_distirbution_two_id, String product_distirbution_two_name, int product_distirbution_two_grade_arrange, String product_distirbution_two_two_cargo_photograph, int product_distirbution_two_refrigerator_arrange, String product_distirbution_two_refrigerator_phonograph, String product_distirbution_two_market_price, String product_distirbution_two_promote_price, String product_distirbution_two_stockout, int product_distirbution_two_advent_frets, int product_distirbution_two_exchange_number, String product_distirbution_two_price_tag, String product_distirbution_two_remark, int product_distirbution_two_new_number, int product_distirbution_two_new_new_number, int product_distirbution_two_whether_compile) {
		this.product_distirbution_two_id = product_distirbution_two_id;
		this.product_distirbution_two_name = product_distirbution_two_name;
		this.product_distirbution_two_grade_arrange = product_distirbution_two_grade_arrange;
		this.product_distirbution_two_two_cargo_photograph = product_distirbution_two_two_cargo_photograph;
		this.product_distirbution_two_refrigerator_arrange = product_distirbution_two_refrigerator_arrange;
		this.product_distirbution_two_refrigerator_phonograph = product_distirbution_two_refrigerator_phonograph;
		this.product_distirbution_two_market_price = product_distirbution_two_market_price;
		this.product_distirbution_two_promote_price = product_distirbution_two_promote_price;
		this.product_distirbution_two_stockout = product_distirbution_two_stockout;
		this.product_distirbution_two_advent_frets = product_distirbution_two_advent_frets;
		this.product_distirbution_two_exchange_number = product_distirbution_two_exchange_number;
		this.product_distirbution_two_price_tag = product_distirbution_two_price_tag;
		this.product_distirbution_two_remark = product_distirbution_two_remark;
		this.product_distirbution_two_new_number = product_distirbution_two_new_number;
		this.product_distirbution_two_new_new_number = product_distirbution_two_new_new_number;
		this.product_distirbution_two_whether_compile = product_distirbution_two_whether_compile;
	}

	/**
	 * Identical to the 16-argument form without the leading ID, which therefore stays 0; a call
	 * moves between the two forms by adding or dropping that first int.
	 */
	public ProductCargoTwoInfo(String product_distirbution_two_name, int product_distirbution_two_grade_arrange, String product_distirbution_two_two_cargo_photograph, int product_distirbution_two_refrigerator_arrange, String product_distirbution_two_refrigerator_phonograph, String product_distirbution_two_market_price, String product_distirbution_two_promote_price, String product_distirbution_two_stockout, int product_distirbution_two_advent_frets, int product_distirbution_two_exchange_number, String product_distirbution_two_price_tag, String product_distirbution_two_remark, int product_distirbution_two_new_number, int product_distirbution_two_new_new_number, int product_distirbution_two_whether_compile) {
		this.product_distirbution_two_name = product_distirbution_two_name;
		this.product_distirbution_two_grade_arrange = product_distirbution_two_grade_arrange;
		this.product_distirbution_two_two_cargo_photograph = product_distirbution_two_two_cargo_photograph;
		this.product_distirbution_two_refrigerator_arrange = product_distirbution_two_refrigerator_arrange;
		this.product_distirbution_two_refrigerator_phonograph = product_distirbution_two_refrigerator_phonograph;
		this.product_distirbution_two_market_price = product_distirbution_two_market_price;
		this.product_distirbution_two_promote_price = product_distirbution_two_promote_price;
		this.product_distirbution_two_stockout = product_distirbution_two_stockout;
		this.product_distirbution_two_advent_frets = product_distirbution_two_advent_frets;
		this.product_distirbution_two_exchange_number = product_distirbution_two_exchange_number;
		this.product_distirbution_two_price_tag = product_distirbution_two_price_tag;
		this.product_distirbution_two_remark = product_distirbution_two_remark;
		this.product_distirbution_two_new_number = product_distirbution_two_new_number;
		this.product_distirbution_two_new_new_number = product_distirbution_two_new_new_number;
		this.product_distirbution_two_whether_compile = product_distirbution_two_whether_compile;
	}

	/**
	 * Prints all sixteen fields in declaration order; null Strings appear as the text null because
	 * concatenation converts them, so this does not throw on a partly filled object.
	 */
	@Override
	public String toString() {
		return "ProductCargoTwoInfo [product_distirbution_two_id="
				+ product_distirbution_two_id
				+ ", product_distirbution_two_name="
				+ product_distirbution_two_name
				+ ", product_distirbution_two_grade_arrange="
				+ product_distirbution_two_grade_arrange
				+ ", product_distirbution_two_two_cargo_photograph="
				+ product_distirbution_two_two_cargo_photograph
				+ ", product_distirbution_two_refrigerator_arrange="
				+ product_distirbution_two_refrigerator_arrange
				+ ", product_distirbution_two_refrigerator_phonograph="
				+ product_distirbution_two_refrigerator_phonograph
				+ ", product_distirbution_two_market_price="
				+ product_distirbution_two_market_price
				+ ", product_distirbution_two_promote_price="
				+ product_distirbution_two_promote_price
				+ ", product_distirbution_two_stockout="
				+ product_distirbution_two_stockout
				+ ", product_distirbution_two_advent_frets="
				+ product_distirbution_two_advent_frets
				+ ", product_distirbution_two_exchange_number="
				+ product_distirbution_two_exchange_number
				+ ", product_distirbution_two_price_tag="
				+ product_distirbution_two_price_tag
				+ ", product_distirbution_two_remark="
				+ product_distirbution_two_remark
				+ ", product_distirbution_two_new_number="
				+ product_distirbution_two_new_number
				+ ", product_distirbution_two_new_new_number="
				+ product_distirbution_two_new_new_number
				+ ", product_distirbution_two_whether_compile="
				+ product_distirbution_two_whether_compile + "]";
	}

	/**
	 * Reads 0 for objects built without an ID until the setter runs.
	 */
	public int getProduct_distirbution_two_id() {
		return product_distirbution_two_id;
	}

	public void setProduct_distirbution_two_id(int product_distirbution_two_id) {
		this.product_distirbution_two_id = product_distirbution_two_id;
	}

	public String getProduct_distirbution_two_name() {
		return product_distirbution_two_name;
	}

	public void setProduct_distirbution_two_name(
			String product_distirbution_two_name) {
		this.product_distirbution_two_name = product_distirbution_two_name;
	}

	public int getProduct_distirbution_two_grade_arrange() {
		return product_distirbution_two_grade_arrange;
	}

	public void setProduct_distirbution_two_grade_arrange(
			int product_distirbution_two_grade_arrange) {
		this.product_distirbution_two_grade_arrange = product_distirbution_two_grade_arrange;
	}

	/**
	 * Returns the stored String as is, possibly null or empty; no format check is applied.
	 */
	public String getProduct_distirbution_two_two_cargo_photograph() {
		return product_distirbution_two_two_cargo_photograph;
	}

	public void setProduct_distirbution_two_two_cargo_photograph(
			String product_distirbution_two_two_cargo_photograph) {
		this.product_distirbution_two_two_cargo_photograph = product_distirbution_two_two_cargo_photograph;
	}

	public int getProduct_distirbution_two_refrigerator_arrange() {
		return product_distirbution_two_refrigerator_arrange;
	}

	public void setProduct_distirbution_two_refrigerator_arrange(
			int product_distirbution_two_refrigerator_arrange) {
		this.product_distirbution_two_refrigerator_arrange = product_distirbution_two_refrigerator_arrange;
	}

	/**
	 * Returns the stored String as is, possibly null or empty; no format check is applied.
	 */
	public String getProduct_distirbution_two_refrigerator_phonograph() {
		return product_distirbution_two_refrigerator_phonograph;
	}

	public void setProduct_distirbution_two_refrigerator_phonograph(
			String product_distirbution_two_refrigerator_phonograph) {
		this.product_distirbution_two_refrigerator_phonograph = product_distirbution_two_refrigerator_phonograph;
	}

	/**
	 * Returns the price text exactly as stored, so a caller that needs a number must parse it and
	 * handle text that is not numeric.
	 */
	public String getProduct_distirbution_two_market_price() {
		return product_distirbution_two_market_price;
	}

	public void setProduct_distirbution_two_market_price(
			String product_distirbution_two_market_price) {
		this.product_distirbution_two_market_price = product_distirbution_two_market_price;
	}

	/**
	 * Same as the market price: raw text, with no check that it is numeric or below the market
	 * price.
	 */
	public String getProduct_distirbution_two_promote_price() {
		return product_distirbution_two_promote_price;
	}

	public void setProduct_distirbution_two_promote_price(
			String product_distirbution_two_promote_price) {
		this.product_distirbution_two_promote_price = product_distirbution_two_promote_price;
	}

	/**
	 * Returns the raw text; null is possible when the field was never set.
	 */
	public String getProduct_distirbution_two_stockout() {
		return product_distirbution_two_stockout;
	}

	public void setProduct_distirbution_two_stockout(
			String product_distirbution_two_stockout) {
		this.product_distirbution_two_stockout = product_distirbution_two_stockout;
	}

	public int getProduct_distirbution_two_advent_frets() {
		return product_distirbution_two_advent_frets;
	}

	public void setProduct_distirbution_two_advent_frets(
			int product_distirbution_two_advent_frets) {
		this.product_distirbution_two_advent_frets = product_distirbution_two_advent_frets;
	}

	public int getProduct_distirbution_two_exchange_number() {
		return product_distirbution_two_exchange_number;
	}

	public void setProduct_distirbution_two_exchange_number(
			int product_distirbution_two_exchange_number) {
		this.product_distirbution_two_exchange_number = product_distirbution_two_exchange_number;
	}

	public String getProduct_distirbution_two_price_tag() {
		return product_distirbution_two_price_tag;
	}

	public void setProduct_distirbution_two_price_tag(
			String product_distirbution_two_price_tag) {
		this.product_distirbution_two_price_tag = product_distirbution_two_price_tag;
	}

	public String getProduct_distirbution_two_remark() {
		return product_distirbution_two_remark;
	}

	public void setProduct_distirbution_two_remark(
			String product_distirbution_two_remark) {
		this.product_distirbution_two_remark = product_distirbution_two_remark;
	}

	public int getProduct_distirbution_two_new_number() {
		return product_distirbution_two_new_number;
	}

	public void setProduct_distirbution_two_new_number(
			int product_distirbution_two_new_number) {
		this.product_distirbution_two_new_number = product_distirbution_two_new_number;
	}

	/**
	 * This getter and its setter omit the two_ segment the field carries, so JavaBeans
	 * introspection reports the property as product_distirbution_new_new_number, while the
	 * constructors and toString use the field's own name.
	 */
	public int getProduct_distirbution_new_new_number() {
		return product_distirbution_two_new_new_number;
	}

	/**
	 * Writes product_distirbution_two_new_new_number despite the shorter name; renaming either
	 * accessor changes the property name seen by anything that binds through accessor names.
	 */
	public void setProduct_distirbution_new_new_number(
			int product_distirbution_two_new_new_number) {
		this.product_distirbution_two_new_new_number = product_distirbution_two_new_new_number;
	}

	/**
	 * Returns the raw int; no boolean view is offered, so callers compare it against the values
	 * their own code uses.
	 */
	public int getProduct_distirbution_two_whether_compile() {
		return product_distirbution_two_whether_compile;
	}

	/**
	 * Any int is stored; nothing limits the field to two values.
	 */
	public void setProduct_distirbution_two_whether_compile(
			int product_distirbution_two_whether_compile) {
		this.product_distirbution_two_whether_compile = product_distirbution_two_whether_compile;
	}


}
