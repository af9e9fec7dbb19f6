/*
 * Holds one contact's dialing data: several number slots, an optional list of PhoneInfo entries,
 * company and person details, backup ids and sync-state bytes. Phones arrive through addPhone,
 * which strips "+86" before storing. getMainNumber falls back to the first stored phone when the
 * main number slot is empty, so the number fields and the phone list work together. Most other
 * members are plain getters and setters over the fields.
 */
package com.talrolia.ezgc.model;

import com.talrolia.ezgc.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class DialInfo extends BaseInfo{
	private String extNumber = "";
	/**
	 * Starts as the empty string so getMainNumber can call equals on it. Setting it to null makes
	 * getMainNumber throw.
	 */
	private String mainNumber = "";
	private String sencondNumber = "";
	private String thirdNumber = "";
	private String highNumber = "";
	private String highName = "";
	private String cursName;
	
	private int userCompanyId;
	private int userId;
    private String spell;
    private String companyName=""; // 公司名称
    private String clinent_code;//自定义客户编码
    private PhoneInfo mPhoneInfo;  // 电话号码
    /**
     * Null until addPhone, getPhones or setPhones runs. The first two create an ArrayList on
     * demand.
     */
    private List<PhoneInfo> phones;
    private String photoURL;//头像地址
    private String email;
    private String title;
    private String sex;
    private boolean isNetwork; //是否是cards客户
    
    // 名片备份
    private long superId;
    private String mCompanyId;
    private long mVasId;
    
    //条码名片备份
    private List<EmailInfo> emails;
    private boolean isClientOtherNumber;
    
    // 人员架构
    private int layerNum;
    // 是否有效卡片
    private byte state;
    // 状态序号
    private int serialNum;
    // 卡片名字的拼音
    private String namePy;
    // 卡片优先级
    private int priority;
    
  //同步过程状态
    private byte modifiedState;
    private byte checkedState;
	private byte type;

    /**
     * Stored and returned as the same array reference, with no copy in either direction.
     */
    private byte[] avatar;
    
    
	public String getSencondNumber() {
		return sencondNumber;
	}
	public void setSencondNumber(String sencondNumber) {
		this.sencondNumber = sencondNumber;
	}
	public String getThirdNumber() {
		return thirdNumber;
	}
	public void setThirdNumber(String thirdNumber) {
		this.thirdNumber = thirdNumber;
	}

	public String getCursName() {
		return cursName;
	}

	public void setCursName(String cursName) {
		this.cursName = cursName;
	}

	/**
	 * Requires a non-null phone with a non-null number. When the number starts with "+86", every
	 * "+86" in it is removed, e.g. "+8613912345678" becomes "13912345678". The passed phone object
	 * itself is changed before it is appended.
	 */
	public void addPhone(PhoneInfo phone) {
		if (phones == null)
			phones = new ArrayList<PhoneInfo>();
		if(phone.getPhoneNumber().startsWith("+86"))
		{
			phone.setPhoneNumber(phone.getPhoneNumber().replace("+86", ""));
		}
			
		// mainNumber takes this phone's number only when it is null. With the default "" it stays
		// empty, and getMainNumber then answers from the list instead.
		if(mainNumber == null)
			mainNumber = phone.getPhoneNumber();
		phones.add(phone);
	}
	
	public String getClinent_code() {
		return clinent_code;
	}

	public void setClinent_code(String clinent_code) {
		this.clinent_code = clinent_code;
	}

	
	
	public PhoneInfo getPhoneInfo(){
		return mPhoneInfo;
	}
	
	public void setPhoneInfo(PhoneInfo phone){
		mPhoneInfo = phone;
	}
	
	public byte[] getAvatar() {
		return avatar;
	}

	public void setAvatar(byte[] avatar) {
		this.avatar = avatar;
	}

	public String getExtNumber() {
		return extNumber;
	}

	public void setExtNumber(String extNumber) {
		this.extNumber = extNumber;
	}

	/**
	 * Example: with mainNumber "" and phones holding "0211234" then "0217777", this returns
	 * "0211234". Any non-empty mainNumber wins over the list.
	 */
	public String getMainNumber() {
		if(mainNumber.equals("") && phones != null && phones.size() >0)
		{
			return phones.get(0).getPhoneNumber();
		}
		return mainNumber;
	}

	public void setMainNumber(String mainNumber) {
		this.mainNumber = mainNumber;
	}

	public String getHighNumber() {
		return highNumber;
	}

	public void setHighNumber(String highNumber) {
		this.highNumber = highNumber;
	}

	public String getHighName() {
		return highName;
	}

	public void setHighName(String highName) {
		this.highName = highName;
	}

	public String getSpell() {
		return spell;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public long getSuperId() {
		return superId;
	}

	public void setSuperId(long superId) {
		this.superId = superId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public byte getModifiedState() {
		return modifiedState;
	}

	public void setModifiedState(byte modifiedState) {
		this.modifiedState = modifiedState;
	}

	public byte getCheckedState() {
		return checkedState;
	}

	public void setCheckedState(byte checkedState) {
		this.checkedState = checkedState;
	}

	public int getSerialNum() {
		return serialNum;
	}

	public void setSerialNum(int serialNum) {
		this.serialNum = serialNum;
	}

	public int getLayerNum() {
		return layerNum;
	}

	public void setLayerNum(int layerNum) {
		this.layerNum = layerNum;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Reads and writes the namePy field under the LastNamePy accessor names.
	 */
	public String getLastNamePy() {
		return namePy;
	}

	public void setLastNamePy(String lastNamePy) {
		this.namePy = lastNamePy;
	}

	public void setUserCompanyId(int userCompanyId) {
		this.userCompanyId = userCompanyId;
	}
	
	public int getUserCompanyId() {
		return userCompanyId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public String getCompanyId() {
		return mCompanyId;
	}

	public void setCompanyId(String companyId) {
		this.mCompanyId = companyId;
	}

	public long getVasId() {
		return mVasId;
	}

	public void setVasId(long vasId) {
		this.mVasId = vasId;
	}

	/**
	 * When CommonUtil.isEmpty reports the list empty, a fresh ArrayList is stored and returned.
	 * Callers therefore get a non-null list they can add to directly.
	 */
	public List<PhoneInfo> getPhones() {
		if(CommonUtil.isEmpty(this.phones)){
			this.phones = new ArrayList<PhoneInfo>();
		}
		return phones;
	}

	public void setPhones(List<PhoneInfo> phones) {
		this.phones = phones;
	}

	/**
	 * @return the photoURL
	 */
	public String getPhotoURL() {
		return photoURL;
	}

	/**
	 * @param photoURL the photoURL to set
	 */
	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the sex
	 */
	public String getSex() {
		return sex;
	}

	/**
	 * @param sex the sex to set
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}

	public boolean isNetwork() {
		return isNetwork;
	}

	public void setNetwork(boolean isNetwork) {
		this.isNetwork = isNetwork;
	}
	
	public List<EmailInfo> getEmails() {
		return emails;
	}

	public void setEmails(List<EmailInfo> emails) {
		this.emails = emails;
	}
	
	public boolean isClientOtherNumber() {
		return isClientOtherNumber;
	}

	public void setClientOtherNumber(boolean isClientOtherNumber) {
		this.isClientOtherNumber = isClientOtherNumber;
	}

	/**
	 * Precondition: spell must be non-null and non-empty, because substring(0, 1) throws
	 * otherwise. A first character outside a–z and A–Z maps to "#", and case is kept. For example,
	 * "li" gives "l", "Li" gives "L" and "3d" gives "#".
	 */
	public String getFirstLetter(){
        String str = spell.substring(0, 1);

        if(!str.matches("[a-zA-Z]")){
            str = "#";
        }
        return str;
    }

}
