package com.talrolia.ezgc.model;

/**
 * Contact record for one user.
 */
public class SilkInfo extends BaseInfo {

	private long mVasId; // 用户登录的唯一标识
	private long superId;
	/**
	 * These three start as empty strings, not null, so their getters return non-null values until
	 * a setter passes null.
	 */
	private String mainNumber = "";
	private String extNumber = ""; // 分机号
	private String companyName = "";
	private long userId;
	private long userCompanyId;
	private String namePy;
	/**
	 * Stored and returned as the same array reference. Changes made by the caller through that
	 * reference show up here.
	 */
	private byte[] avatar;
	private int layerNum;
	private long serialNum; // 序号
	private byte type;
	private byte state;
	private String mCompanyId;
	private String photoURL;
	// The email of user.
	private String email;
	// The title of user.
	private String title;
	// The sex of user.
	private String sex;
	// The client is network or other number
	private boolean isNetwork;
	/**
	 * The two flags are set separately, and nothing here keeps them exclusive.
	 */
	private boolean isClientOtherNumber;

	private String spell;

	private int priority;

	/**
	 * Every field starts from its initializer or the Java default. For example, both state bytes
	 * start at 0.
	 */
	public SilkInfo() {
		super();
	}

	/**
	 * @return the avatar
	 */
	public byte[] getAvatar() {
		return avatar;
	}

	/**
	 * @param avatar
	 *            the avatar to set
	 */
	public void setAvatar(byte[] avatar) {
		this.avatar = avatar;
	}

	public String getExtNumber() {
		return extNumber;
	}

	public void setExtNumber(String extNumber) {
		this.extNumber = extNumber;
	}

	public String getMainNumber() {
		return mainNumber;
	}

	public void setMainNumber(String mainNumber) {
		this.mainNumber = mainNumber;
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

	// if the pending edit is checked
	private byte checkedState;

	private byte modifiedState;

	/**
	 * @return the checkedState
	 */
	public byte getCheckedState() {
		return checkedState;
	}

	/**
	 * @param checkedState
	 *            the checkedState to set
	 */
	public void setCheckedState(byte checkedState) {
		this.checkedState = checkedState;
	}

	/**
	 * @return the serialNum
	 */
	public long getSerialNum() {
		return serialNum;
	}

	/**
	 * @param serialNum
	 *            the serialNum to set
	 */
	public void setSerialNum(int serialNum) {
		this.serialNum = serialNum;
	}

	/**
	 * @return the layerNum
	 */
	public int getLayerNum() {
		return layerNum;
	}

	/**
	 * @param layerNum
	 *            the layerNum to set
	 */
	public void setLayerNum(int layerNum) {
		this.layerNum = layerNum;
	}

	/**
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * @param priority
	 *            the priority to set
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Reads the namePy field. There is no separate last-name field.
	 */
	public String getLastNamePy() {
		return namePy;
	}

	/**
	 * Writes the same namePy field that getLastNamePy reads.
	 */
	public void setLastNamePy(String lastNamePy) {
		this.namePy = lastNamePy;
	}

	/**
	 * @param userCompanyId
	 *            the userCompanyId to set
	 */
	public void setUserCompanyId(long userCompanyId) {
		this.userCompanyId = userCompanyId;
	}

	/**
	 * @return the userCompanyId
	 */
	public long getUserCompanyId() {
		return userCompanyId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * @return the type
	 */
	public byte getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(byte type) {
		this.type = type;
	}

	/**
	 * @return the state
	 */
	public byte getState() {
		return state;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(byte state) {
		this.state = state;
	}

	/**
	 * @return the companyId
	 */
	public String getCompanyId() {
		return mCompanyId;
	}

	/**
	 * @param companyId
	 *            the companyId to set
	 */
	public void setCompanyId(String companyId) {
		this.mCompanyId = companyId;
	}

	/**
	 * @return the vasId
	 */
	public long getVasId() {
		return mVasId;
	}

	/**
	 * @param vasId
	 *            the vasId to set
	 */
	public void setVasId(long vasId) {
		this.mVasId = vasId;
	}

	/**
	 * @return the photoURL
	 */
	public String getPhotoURL() {
		return photoURL;
	}

	/**
	 * @param photoURL
	 *            the photoURL to set
	 */
	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * @return the isNetwork
	 */
	public boolean isNetwork() {
		return isNetwork;
	}

	/**
	 * @param isNetwork
	 *            the isNetwork to set
	 */
	public void setNetwork(boolean isNetwork) {
		this.isNetwork = isNetwork;
	}

	public boolean isClientOtherNumber() {
		return isClientOtherNumber;
	}

	public void setClientOtherNumber(boolean isClientOtherNumber) {
		this.isClientOtherNumber = isClientOtherNumber;
	}

}
