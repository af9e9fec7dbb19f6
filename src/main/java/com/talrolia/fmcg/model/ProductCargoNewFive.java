/*
 * Carries one record of eighteen public fields, twelve ints and six Strings, as a mutable value
 * object that only stores and prints them. Callers build an instance in one of three ways: empty,
 * with all eighteen values, or with every value except product_distirbution_check_id. They can
 * then read or change any field directly or through its getter and setter pair, and both routes
 * touch the same storage. Nothing validates, copies or derives values, so whatever a caller
 * stores, including null Strings or out-of-range ints, comes back unchanged and is printed as-is
 * by toString.
 */
package com.talrolia.fmcg.model;

/**
 * Does not override equals or hashCode, so two instances holding identical values compare unequal
 * and both stay in a HashSet or as separate HashMap keys; only the same reference matches.
 */
public class ProductCargoNewFive {
    /**
     * Set only by the eighteen-argument constructor, by its setter or by direct assignment; the
     * seventeen-argument constructor leaves it at the int default of 0.
     */
    public int product_distirbution_check_id;// 主键id
    public int product_distirbution_check_user_id;// '员工id',
    /**
     * Stored independently of product_distirbution_check_shixian_name below, and nothing here
     * keeps the id and the name in step. Changing one through its setter leaves the other as it
     * was.
     */
    public int product_distirbution_check_shixian_id;
    public String product_distirbution_check_shixian_name;
    public int product_distirbution_check_puhuojiancha_type;
    public int product_distirbution_check_pailie_shunxv;
    public int product_distirbution_check_jianchadongzuo;
    public int product_distirbution_check_mendian_id;
    public int product_distirbution_check_pinxian_id;// '品项ID',
    /**
     * Any int is accepted here and by setProduct_distirbution_check_shifou_tupian, since nothing
     * checks the 0/1 range in the comment. A new empty instance starts at 0.
     */
    public int product_distirbution_check_shifou_tupian;// '是否有图片：0.否、1.是',
    public int product_distirbution_check_shifou_xuanzhong;// '是否选中当前行',
    /**
     * Separate from product_distirbution_check_sz_shuzi further down. Both carry the same comment,
     * but each has its own constructor slot, getter and setter, so writing one never changes the
     * other.
     */
    public int product_distirbution_check_shuzi;// '上传数值',
    public String product_distirbution_check_tupian_url;// '上传图片路径',
    /**
     * These three values are kept as Strings with no parsing. A value such as "12.50" in
     * product_distirbution_check_danjia stays text, and a caller needing a number must convert it
     * itself.
     */
    public String product_distirbution_check_zhi;
    public String product_distirbution_check_zidian;
    public String product_distirbution_check_danjia;
    public int product_distirbution_check_sz_shuzi;// '上传数值',
    public String product_distirbution_check_sz_zhaopian;// '上传图片路径',
    /**
     * Leaves every int field at 0 and every String field at null, so toString on a fresh instance
     * prints "=0" or "=null" for each entry.
     */
    public ProductCargoNewFive() {
    }

    /**
     * Arguments are positional, and many adjacent ones share the int type. Swapping, say,
     * product_distirbution_check_mendian_id and product_distirbution_check_pinxian_id still
     * compiles and silently stores each value in the other field, so call sites must keep this
     * exact order.
     */
    public ProductCargoNewFive(int product_distirbution_check_id, int product_distirbution_check_user_id,
                               int product_distirbution_check_shixian_id, String product_distirbution_check_shixian_name, int product_distirbution_check_puhuojiancha_type, int product_distirbution_check_pailie_shunxv,
                               int product_distirbution_check_jianchadongzuo, int product_distirbution_check_mendian_id, int product_distirbution_check_pinxian_id,
                               int product_distirbution_check_shifou_tupian, int product_distirbution_check_shifou_xuanzhong, int product_distirbution_check_shuzi,
                               String product_distirbution_check_tupian_url, String product_distirbution_check_zhi, String product_distirbution_check_zidian, String product_distirbution_check_danjia,
                               int product_distirbution_check_sz_shuzi, String product_distirbution_check_sz_zhaopian) {
        // Explicitly runs Object's no-argument constructor, which the compiler would insert
        // anyway. The assignments that follow need no particular order, since none reads another
        // field.
        super();
        this.product_distirbution_check_id = product_distirbution_check_id;
        this.product_distirbution_check_user_id = product_distirbution_check_user_id;
        this.product_distirbution_check_shixian_id = product_distirbution_check_shixian_id;
        this.product_distirbution_check_shixian_name = product_distirbution_check_shixian_name;
        this.product_distirbution_check_puhuojiancha_type = product_distirbution_check_puhuojiancha_type;
        this.product_distirbution_check_pailie_shunxv = product_distirbution_check_pailie_shunxv;
        this.product_distirbution_check_jianchadongzuo = product_distirbution_check_jianchadongzuo;
        this.product_distirbution_check_mendian_id = product_distirbution_check_mendian_id;
        this.product_distirbution_check_pinxian_id = product_distirbution_check_pinxian_id;
        this.product_distirbution_check_shifou_tupian = product_distirbution_check_shifou_tupian;
        this.product_distirbution_check_shifou_xuanzhong = product_distirbution_check_shifou_xuanzhong;
        this.product_distirbution_check_shuzi = product_distirbution_check_shuzi;
        this.product_distirbution_check_tupian_url = product_distirbution_check_tupian_url;
        this.product_distirbution_check_zhi = product_distirbution_check_zhi;
        this.product_distirbution_check_zidian = product_distirbution_check_zidian;
        this.product_distirbution_check_danjia = product_distirbution_check_danjia;
        this.product_distirbution_check_sz_shuzi = product_distirbution_check_sz_shuzi;
        this.product_distirbution_check_sz_zhaopian = product_distirbution_check_sz_zhaopian;
    }

    /**
     * Takes the same order as the full constructor minus the leading id. An instance built here
     * reports id 0 through its getter and in toString until setProduct_distirbution_check_id or a
     * direct assignment changes it.
     */
    public ProductCargoNewFive(int product_distirbution_check_user_id,
                               int product_distirbution_check_shixian_id, String product_distirbution_check_shixian_name, int product_distirbution_check_puhuojiancha_type, int product_distirbution_check_pailie_shunxv,
                               int product_distirbution_check_jianchadongzuo, int product_distirbution_check_mendian_id, int product_distirbution_check_pinxian_id,
                               int product_distirbution_check_shifou_tupian, int product_distirbution_check_shifou_xuanzhong, int product_distirbution_check_shuzi,
                               String product_distirbution_check_tupian_url, String product_distirbution_check_zhi, String product_distirbution_check_zidian, String product_distirbution_check_danjia,
                               int product_distirbution_check_sz_shuzi, String product_distirbution_check_sz_zhaopian) {
        super();
        this.product_distirbution_check_user_id = product_distirbution_check_user_id;
        this.product_distirbution_check_shixian_id = product_distirbution_check_shixian_id;
        this.product_distirbution_check_shixian_name = product_distirbution_check_shixian_name;
        this.product_distirbution_check_puhuojiancha_type = product_distirbution_check_puhuojiancha_type;
        this.product_distirbution_check_pailie_shunxv = product_distirbution_check_pailie_shunxv;
        this.product_distirbution_check_jianchadongzuo = product_distirbution_check_jianchadongzuo;
        this.product_distirbution_check_mendian_id = product_distirbution_check_mendian_id;
        this.product_distirbution_check_pinxian_id = product_distirbution_check_pinxian_id;
        this.product_distirbution_check_shifou_tupian = product_distirbution_check_shifou_tupian;
        this.product_distirbution_check_shifou_xuanzhong = product_distirbution_check_shifou_xuanzhong;
        this.product_distirbution_check_shuzi = product_distirbution_check_shuzi;
        this.product_distirbution_check_tupian_url = product_distirbution_check_tupian_url;
        this.product_distirbution_check_zhi = product_distirbution_check_zhi;
        this.product_distirbution_check_zidian = product_distirbution_check_zidian;
        this.product_distirbution_check_danjia = product_distirbution_check_danjia;
        this.product_distirbution_check_sz_shuzi = product_distirbution_check_sz_shuzi;
        this.product_distirbution_check_sz_zhaopian = product_distirbution_check_sz_zhaopian;
    }

    /**
     * Builds the text by string concatenation in field declaration order, which turns a null
     * String into the literal null rather than throwing. For example, an empty instance begins
     * "ProductCargoNewFive [product_distirbution_check_id=0,
     * product_distirbution_check_user_id=0," and ends
     * "product_distirbution_check_sz_zhaopian=null]".
     */
    @Override
    public String toString() {
        return "ProductCargoNewFive [product_distirbution_check_id=" + product_distirbution_check_id + ", product_distirbution_check_user_id=" + product_distirbution_check_user_id +
                ", product_distirbution_check_shixian_id=" + product_distirbution_check_shixian_id + ", product_distirbution_check_shixian_name=" + product_distirbution_check_shixian_name +
                ", product_distirbution_check_puhuojiancha_type=" + product_distirbution_check_puhuojiancha_type + ", product_distirbution_check_pailie_shunxv=" + product_distirbution_check_pailie_shunxv +
                ", product_distirbution_check_jianchadongzuo=" + product_distirbution_check_jianchadongzuo + ", product_distirbution_check_mendian_id=" + product_distirbution_check_mendian_id + ", product_distirbution_check_pinxian_id=" + product_distirbution_check_pinxian_id +
                ", product_distirbution_check_shifou_tupian=" + product_distirbution_check_shifou_tupian +
                ", product_distirbution_check_shifou_xuanzhong=" + product_distirbution_check_shifou_xuanzhong + ", product_distirbution_check_shuzi=" + product_distirbution_check_shuzi +
                ", product_distirbution_check_tupian_url=" + product_distirbution_check_tupian_url + ", product_distirbution_check_zhi=" + product_distirbution_check_zhi +
                ", product_distirbution_check_zidian=" + product_distirbution_check_zidian +
                ", product_distirbution_check_danjia=" + product_distirbution_check_danjia + ", product_distirbution_check_sz_shuzi=" + product_distirbution_check_sz_shuzi +
                ", product_distirbution_check_sz_zhaopian=" + product_distirbution_check_sz_zhaopian + "]";
    }

    /**
     * Each getter returns its field as stored and each setter overwrites it with no check, so the
     * public field and its accessors are interchangeable. Accessor names repeat the field names
     * with a capitalised first letter, so renaming a field means renaming its pair as well.
     */
    public int getProduct_distirbution_check_id() {
        return product_distirbution_check_id;
    }

    public void setProduct_distirbution_check_id(int product_distirbution_check_id) {
        this.product_distirbution_check_id = product_distirbution_check_id;
    }

    public int getProduct_distirbution_check_user_id() {
        return product_distirbution_check_user_id;
    }

    public void setProduct_distirbution_check_user_id(int product_distirbution_check_user_id) {
        this.product_distirbution_check_user_id = product_distirbution_check_user_id;
    }

    public int getProduct_distirbution_check_shixian_id() {
        return product_distirbution_check_shixian_id;
    }

    public void setProduct_distirbution_check_shixian_id(int product_distirbution_check_shixian_id) {
        this.product_distirbution_check_shixian_id = product_distirbution_check_shixian_id;
    }

    public String getProduct_distirbution_check_shixian_name() {
        return product_distirbution_check_shixian_name;
    }

    public void setProduct_distirbution_check_shixian_name(String product_distirbution_check_shixian_name) {
        this.product_distirbution_check_shixian_name = product_distirbution_check_shixian_name;
    }

    public int getProduct_distirbution_check_puhuojiancha_type() {
        return product_distirbution_check_puhuojiancha_type;
    }

    public void setProduct_distirbution_check_puhuojiancha_type(int product_distirbution_check_puhuojiancha_type) {
        this.product_distirbution_check_puhuojiancha_type = product_distirbution_check_puhuojiancha_type;
    }

    public int getProduct_distirbution_check_pailie_shunxv() {
        return product_distirbution_check_pailie_shunxv;
    }

    public void setProduct_distirbution_check_pailie_shunxv(int product_distirbution_check_pailie_shunxv) {
        this.product_distirbution_check_pailie_shunxv = product_distirbution_check_pailie_shunxv;
    }

    public int getProduct_distirbution_check_jianchadongzuo() {
        return product_distirbution_check_jianchadongzuo;
    }

    public void setProduct_distirbution_check_jianchadongzuo(int product_distirbution_check_jianchadongzuo) {
        this.product_distirbution_check_jianchadongzuo = product_distirbution_check_jianchadongzuo;
    }

    public int getProduct_distirbution_check_mendian_id() {
        return product_distirbution_check_mendian_id;
    }

    public void setProduct_distirbution_check_mendian_id(int product_distirbution_check_mendian_id) {
        this.product_distirbution_check_mendian_id = product_distirbution_check_mendian_id;
    }

    public int getProduct_distirbution_check_pinxian_id() {
        return product_distirbution_check_pinxian_id;
    }

    public void setProduct_distirbution_check_pinxian_id(int product_distirbution_check_pinxian_id) {
        this.product_distirbution_check_pinxian_id = product_distirbution_check_pinxian_id;
    }

    /**
     * Returns whatever int was last stored. A caller reading it as a yes/no flag sees values other
     * than 0 or 1 if any were stored.
     */
    public int getProduct_distirbution_check_shifou_tupian() {
        return product_distirbution_check_shifou_tupian;
    }

    public void setProduct_distirbution_check_shifou_tupian(int product_distirbution_check_shifou_tupian) {
        this.product_distirbution_check_shifou_tupian = product_distirbution_check_shifou_tupian;
    }

    public int getProduct_distirbution_check_shifou_xuanzhong() {
        return product_distirbution_check_shifou_xuanzhong;
    }

    /**
     * Changes only this instance and touches no other object's value, so setting one row to
     * selected does not reset any other.
     */
    public void setProduct_distirbution_check_shifou_xuanzhong(int product_distirbution_check_shifou_xuanzhong) {
        this.product_distirbution_check_shifou_xuanzhong = product_distirbution_check_shifou_xuanzhong;
    }

    public int getProduct_distirbution_check_shuzi() {
        return product_distirbution_check_shuzi;
    }

    public void setProduct_distirbution_check_shuzi(int product_distirbution_check_shuzi) {
        this.product_distirbution_check_shuzi = product_distirbution_check_shuzi;
    }

    /**
     * Stores the String reference as given, with no check that it is a path or URL, so an empty
     * string and null are both kept and returned unchanged.
     */
    public String getProduct_distirbution_check_tupian_url() {
        return product_distirbution_check_tupian_url;
    }

    public void setProduct_distirbution_check_tupian_url(String product_distirbution_check_tupian_url) {
        this.product_distirbution_check_tupian_url = product_distirbution_check_tupian_url;
    }

    public String getProduct_distirbution_check_zhi() {
        return product_distirbution_check_zhi;
    }

    public void setProduct_distirbution_check_zhi(String product_distirbution_check_zhi) {
        this.product_distirbution_check_zhi = product_distirbution_check_zhi;
    }

    public String getProduct_distirbution_check_zidian() {
        return product_distirbution_check_zidian;
    }

    public void setProduct_distirbution_check_zidian(String product_distirbution_check_zidian) {
        this.product_distirbution_check_zidian = product_distirbution_check_zidian;
    }

    /**
     * Returns the text as stored. A null here prints as null in toString, but it throws a
     * NullPointerException if a caller parses it with Double.parseDouble.
     */
    public String getProduct_distirbution_check_danjia() {
        return product_distirbution_check_danjia;
    }

    public void setProduct_distirbution_check_danjia(String product_distirbution_check_danjia) {
        this.product_distirbution_check_danjia = product_distirbution_check_danjia;
    }

    /**
     * Reads the second numeric value, independent of getProduct_distirbution_check_shuzi. The two
     * are passed in different positions, twelfth and seventeenth in the full constructor, so a
     * shifted argument list can fill one with the other's value.
     */
    public int getProduct_distirbution_check_sz_shuzi() {
        return product_distirbution_check_sz_shuzi;
    }

    public void setProduct_distirbution_check_sz_shuzi(int product_distirbution_check_sz_shuzi) {
        this.product_distirbution_check_sz_shuzi = product_distirbution_check_sz_shuzi;
    }

    public String getProduct_distirbution_check_sz_zhaopian() {
        return product_distirbution_check_sz_zhaopian;
    }

    /**
     * Like product_distirbution_check_tupian_url, this keeps any String reference unchanged. The
     * two image-path fields are independent, so updating one leaves the other's value in place.
     */
    public void setProduct_distirbution_check_sz_zhaopian(String product_distirbution_check_sz_zhaopian) {
        this.product_distirbution_check_sz_zhaopian = product_distirbution_check_sz_zhaopian;
    }
}
