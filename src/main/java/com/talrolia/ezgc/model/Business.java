/*
 * Carries one sales opportunity record between screens and data code as a plain mutable bean.
 * Identifiers are longs or ints that default to 0 when unset, while names, amounts and dates are
 * kept as unparsed text. Several values exist twice, as display text and as a numeric id
 * (feasibility and feasibilityId, staStr and staId, source and sourceId), and nothing here keeps
 * each pair in step. Multi-valued fields such as products and contacts are packed into single
 * comma-separated strings, which callers must split and join themselves.
 */
package com.talrolia.ezgc.model;

/**
 * @ClassName: Business 
 * @Description: 商机
 */
public class Business {
	/**
	 * Defaults to 0 when never set, so a 0 cannot be told apart from an unset value.
	 */
	private long employeeId;//员工id
	/**
	 * Only 0 and 1 are described, but any int is accepted; nothing here enforces that range.
	 */
	private int editStatus;//编辑状态(0为不能编辑，1：为可编辑)
	/**
	 * Example: "12,15" stands for two products; the order and any spaces are kept exactly as the
	 * caller writes them.
	 */
	private String productIds;//产品id，多个产品id以逗号分隔
	private long cId;//客户id
	private String cName;//客户名称
	private String subject;//主题
	/**
	 * Stays 0 until setBizId is called, so a freshly built object has 0 as its id.
	 */
	private long bizId;//商机id
	private String proName;//商机名称
	/**
	 * Kept as text, so formatting and any currency marks are kept and sums need parsing by the
	 * caller.
	 */
	private String volume;//金额
    /**
     * Holds the same comma-separated layout as linkIds; the code does not check that both lists
     * hold the same number of entries.
     */
    private String linkNames;//商机联系人姓名，多个以逗号分隔
    private String linkIds;//商机联系人id，多个以逗号分隔
	private String phaStr;
	private String staStr;
	private String phaName;//当前销售阶段
	private String description;//商机描述
	private String program;//方案
	private String source;//商机来源
	/**
	 * Stored as a String and never parsed, so a value in any other format is accepted unchanged.
	 */
	private String expSD;//期望开单日期（yyyy-MM-dd）
	private String feasibility;//可行度
	private String heat;
	private String offer;
	
	private String creDate;//创建时间
	/**
	 * Set independently of the feasibility text; changing one leaves the other as it was.
	 */
	private int feasibilityId;
	/**
	 * Plain int defaulting to 0; this class gives it no further meaning.
	 */
	private int count;
	private int staId;
	private int sourceId;
	
	
	public long getEmployeeId() {
		return employeeId;
	}
	public void setEmployeeId(long employeeId) {
		this.employeeId = employeeId;
	}
	public int getEditStatus() {
		return editStatus;
	}
	public void setEditStatus(int editStatus) {
		this.editStatus = editStatus;
	}
	public String getProductIds() {
		return productIds;
	}
	public void setProductIds(String productIds) {
		this.productIds = productIds;
	}
	public long getCId() {
		return cId;
	}
	public void setCId(long cId) {
		this.cId = cId;
	}
	public String getCName() {
		return cName;
	}
	public void setCName(String cName) {
		this.cName = cName;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public long getBizId() {
		return bizId;
	}
	public void setBizId(long bizId) {
		this.bizId = bizId;
	}
	public String getProName() {
		return proName;
	}
	public void setProName(String proName) {
		this.proName = proName;
	}
	public String getVolume() {
		return volume;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
	public String getLinkNames() {
		return linkNames;
	}
	public void setLinkNames(String linkNames) {
		this.linkNames = linkNames;
	}
	public String getLinkIds() {
		return linkIds;
	}
	public void setLinkIds(String linkIds) {
		this.linkIds = linkIds;
	}
	public String getCreDate() {
		return creDate;
	}
	public void setCreDate(String creDate) {
		this.creDate = creDate;
	}
	public String getPhaStr() {
		return phaStr;
	}
	public void setPhaStr(String phaStr) {
		this.phaStr = phaStr;
	}
	public String getStaStr() {
		return staStr;
	}
	public String getPhaName() {
		return phaName;
	}
	public void setPhaName(String phaName) {
		this.phaName = phaName;
	}
	/**
	 * This setter sits apart from getStaStr but still writes only staStr and leaves staId
	 * unchanged.
	 */
	public void setStaStr(String staStr) {
		this.staStr = staStr;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getOffer() {
		return offer;
	}
	public void setOffer(String offer) {
		this.offer = offer;
	}
	public String getFeasibility() {
		return feasibility;
	}
	public void setFeasibility(String feasibility) {
		this.feasibility = feasibility;
	}
	public String getProgram() {
		return program;
	}
	public void setProgram(String program) {
		this.program = program;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getHeat() {
		return heat;
	}
	public void setHeat(String heat) {
		this.heat = heat;
	}
	public String getExpSD() {
		return expSD;
	}
	public void setExpSD(String expSD) {
		this.expSD = expSD;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	public int getFeasibilityId() {
		return feasibilityId;
	}
	/**
	 * Updating the id does not refresh feasibility, so callers that change one should also set the
	 * other.
	 */
	public void setFeasibilityId(int feasibilityId) {
		this.feasibilityId = feasibilityId;
	}
	public int getStaId() {
		return staId;
	}
	public void setStaId(int staId) {
		this.staId = staId;
	}
	public int getSourceId() {
		return sourceId;
	}
	/**
	 * Like the other id fields, it is independent of the matching text field, here source.
	 */
	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}
}
