/*
 * Holds one customer's contact data and derives values used to list and search customers.
 * getFirstLetter turns the stored full pinyin into a single uppercase index letter, or "#" when no
 * letter applies. getNumberList builds a three-entry phone list on first call and keeps it, and
 * getFirstNumber scans that cached list. The three phone fields start as "" rather than null, so
 * the list never holds null unless a setter stored it.
 */
package com.talrolia.ezgc.model;

import com.talrolia.ezgc.utils.PinyinUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ClientInfo 
 */
public class ClientInfo  extends BaseInfo{
	/**
	 * Values returned by getCheckState; the setter accepts any byte, so these three are not
	 * enforced.
	 */
	public static final byte CHECK_STATE_NOTCHECKED = 0;
	public static final byte CHECK_STATE_CHECKED = 1;
	public static final byte CHECK_STATE_REJECTED = 2;
    /**
     * Values for the sex field; nothing stops other bytes from being stored, including the default
     * 0.
     */
    public static final byte SEX_MALE = 1;
    public static final byte SEX_FEMALE = 2;
	
	private long vasId;//电信vasid
	
	private long groupId;//分组id
	private String groupName;
	private long userNo;//电信用户编号
	private long customerId;//电信客户id
	
	private long companyNum;//公司编号
	private String cusName;//单位名称
	private String clientCode;
	private String spell;
	private String city;
	private String firstInfo;
	
	private String nickName;
	private String station;
	private byte sex;
	private byte checkState;
	/**
	 * Starts as "" so the number list built from it skips it as empty instead of holding null.
	 */
	private String mainNumber = "";
	private String secondNumber = "";
	private String thirdNumber = "";
	private String fax;
	private String email;
	private String specialDate;
	private String interest;
	private String pinyin;
	/**
	 * Only 0, 1 and 2 are described; the int is stored as given without checking.
	 */
	private int actionType;//操作类型：0：编辑 1：新建 2预约
	private String quanPing;

	private List<String> numberList;
	private String departMent;
	
	public String getQuanPing() {
		return quanPing;
	}
	public void setQuanPing(String quanPing) {
		this.quanPing = quanPing;
	}
	
	public int getActionType() {
		return actionType;
	}
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getStation() {
		return station;
	}
	public void setStation(String station) {
		this.station = station;
	}
	public byte getSex() {
		return sex;
	}
	/**
	 * @param sex 1:男   2：女
	 */
	public void setSex(byte sex) {
		this.sex = sex;
	}
	public String getMainNumber() {
		return mainNumber;
	}
	public void setMainNumber(String mainNumber) {
		this.mainNumber = mainNumber;
	}
	public String getSecondNumber() {
		return secondNumber;
	}
	public void setSecondNumber(String secondNumber) {
		this.secondNumber = secondNumber;
	}
	public String getThirdNumber() {
		return thirdNumber;
	}
	public void setThirdNumber(String thirdNumber) {
		this.thirdNumber = thirdNumber;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getSpecialDate() {
		return specialDate;
	}
	public void setSpecialDate(String specialDate) {
		this.specialDate = specialDate;
	}
	public String getInterest() {
		return interest;
	}
	public void setInterest(String interest) {
		this.interest = interest;
	}
	/**
	 * 拼音
	 * @return
	 */
	public String getPinyin() {
		return pinyin;
	}
	/**
	 * 搜索关键字符
	 * @return
	 */
	public String getFirstLetter() {
		// A null or empty quanPing gives "#"; otherwise the first character decides, e.g.
		// "zhangsan" gives "Z", and a first character that PinyinUtil.charIsNotLetter rejects
		// gives "#".
		if(StringUtil.isNotEmpty(quanPing) && quanPing.length() >0){
			char ch = quanPing.charAt(0);
			if(PinyinUtil.charIsNotLetter(ch))
				return "#";
			else return quanPing.toUpperCase().substring(0, 1);
		}
		
		return "#";
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	/**
	 * 客户生成的唯一编码
	 * @return
	 */
	public String getClientCode() {
		return clientCode;
	}
	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	/**
	 * 审核状态 0：未审核 1：审核通过 2：审核未通过
	 * @return
	 */
	public byte getCheckState() {
		return checkState;
	}
	public void setCheckState(byte checkState) {
		this.checkState = checkState;
	}
	public long getCompanyNum() {
		return companyNum;
	}
	public void setCompanyNum(long companyNum) {
		this.companyNum = companyNum;
	}
	public String getCusName() {
		return cusName;
	}
	public void setCusName(String cusName) {
		this.cusName = cusName;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public long getVasId() {
		return vasId;
	}
	public void setVasId(long vasId) {
		this.vasId = vasId;
	}
	public long getGroupId() {
		return groupId;
	}
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
	
	public String getFirstInfo() {
		return firstInfo;
	}
	public void setFirstInfo(String firstInfo) {
		this.firstInfo = firstInfo;
	}
	public String getSpell() {
		return spell;
	}
	public void setSpell(String spell) {
		this.spell = spell;
	}
	
	/**
	 * 电信用户编号
	 * @return
	 */
	public long getUserNo() {
		return userNo;
	}
	public void setUserNo(long userNo) {
		this.userNo = userNo;
	}
	/**
	 * 电信客户id
	 * @return
	 */
	public long getCustomerId() {
		return customerId;
	}
	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}
	public List<String> getNumberList() {
		// Built once from the three numbers as they are at the first call and then cached; later
		// setMainNumber, setSecondNumber or setThirdNumber calls do not change the returned list.
		if(numberList == null){
			// Always three entries in main, second, third order, empty strings included, so
			// positions stay fixed.
			numberList = new ArrayList<String>();
			numberList.add(mainNumber);
			numberList.add(secondNumber);
			numberList.add(thirdNumber);
		}
		return numberList;
	}
	/** The first non-empty number of getNumberList, or an empty string when there is none. */
	public String getFirstNumber() {
		for (String number : getNumberList()) {
			if (StringUtil.isNotEmpty(number)) {
				return number;
			}
		}
		return "";
	}
	public String getDepartMent() {
		return departMent;
	}
	public void setDepartMent(String departMent) {
		this.departMent = departMent;
	}
	
}
