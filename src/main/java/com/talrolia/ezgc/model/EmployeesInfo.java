/*
 * Describes one employee as a DepartmentInfo subtype, adding contact fields, presence values and
 * ids built from the extension number. Presence lives in two ints. type uses 0 for online and
 * defaults to 1, and mode is combined with sex by getState into one of eight EmpState values.
 * getUserJId and getUserMarkId build their ids from extNumber on first read and cache them, so
 * extNumber should be set before either is called. Equality rests on extNumber alone.
 */
package com.talrolia.ezgc.model;

import com.talrolia.ezgc.Constants;

public class EmployeesInfo extends DepartmentInfo {
	private static final long serialVersionUID = 1L;

	private String spell;
	
	/**
	 * Codes compared with sex in getState. Any value other than MAN takes the woman branch.
	 */
	public static final String MAN = "1";
	public static final String WOMAN = "2";
	/**
	 * Values for group_proporty, which starts as ADD.
	 */
	public static final int ADD = 5;
	public static final int REMOVE = 6;
	public static final int MODIFY = 7;
	
	/**
	 * CHAT and AVAILABEL share 0. Group.getOnlineMemberCount compares type with CHAT. getState
	 * treats mode 0, 2 and 4 the way these constants number available, away and do-not-disturb.
	 */
	public static final int CHAT = 0;
	public static final int AVAILABEL = 0;
	public static final int UNAVAILABEL = 1;
	public static final int AWAY = 2;
	public static final int DND = 4;
	
	private int index;//索引值
	private String extNumber;
	private String photoUrl;
	private String position;
	private String sign;// 签名
	private String email;
	private String userMarkId;
	private String userJId;
	private String sex;
	private long companyId;
	private long companyNumber;
	private int mode;//模式
	private int type = 1;//是否在线
	
	private int userStatus;//用户的状态
	
	private boolean isCheck; //用于多选标记
	private String photoBigUrl;//大头像Url
	
	private int group_proporty = ADD;
	
	private String quanPing;
	
	
	public String getQuanPing() {
		return quanPing;
	}
	public int getGroup_proporty() {
		return group_proporty;
	}
	public void setGroup_proporty(int group_proporty) {
		this.group_proporty = group_proporty;
	}
	public void setQuanPing(String quanPing) {
		this.quanPing = quanPing;
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	public enum EmpState {
		manAvailable, manAway, manDnd, manUnavailable, womanAvailable,  womanAway,  womanDnd,  womanUnavailable;
	}

	/**
	 * Returns the name field inherited from the superclass as the string form.
	 */
	public String toString() {
		return name;
	}
	
	public int getUserStatus() {
		return userStatus;
	}
	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}
	
	public String getExtNumber() {
		return extNumber;
	}
	
	public String getPhotoBigUrl() {
		return photoBigUrl;
	}
	public void setPhotoBigUrl(String photoBigUrl) {
		this.photoBigUrl = photoBigUrl;
	}
	public void setExtNumber(String extNumber) {
		this.extNumber = extNumber;
	}

	private String mainNumber;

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

	public long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	public long getCompanyNumber() {
		return companyNumber;
	}

	public void setCompanyNumber(long companyNumber) {
		this.companyNumber = companyNumber;
	}
	
	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public String getUserJId() {
		if(userJId == null){
			// Built once from extNumber and Constants.COMPANY_NUMBER, then cached in userJId. If
			// extNumber is still null at that point, the text "null" is baked in. Later
			// setExtNumber calls do not refresh the value unless setUserJId(null) clears the
			// cache.
			userJId = this.extNumber + "." + Constants.COMPANY_NUMBER + "@" + "im.example"
					+ "/" + "ezgcontactandroid";
		}
		return userJId;
	}
	
	public void setUserJId(String userJId) {
		this.userJId = userJId;
	}

	public String getUserMarkId() {
		if(userMarkId == null){
			// Example: extNumber "8001" gives "8001." followed by COMPANY_NUMBER. The result is
			// cached the same way as userJId.
			userMarkId = this.extNumber + "." + Constants.COMPANY_NUMBER;
		}
		return userMarkId;
	}
	public void setUserMarkId(String userMarkId) {
		this.userMarkId = userMarkId;
	}

	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * Requires sex to be non-null. Example: sex "1", type 0, mode 2 gives manAway, and sex "2",
	 * type 0, mode 3 gives womanUnavailable. Any type other than 0 gives the Unavailable value
	 * whatever the mode.
	 */
	public EmpState getState() {
		EmpState status;
		if (sex.equals(MAN))
			if (type == 0) {
				switch (mode) {
				case 0:
					status = EmpState.manAvailable;
					break;
				case 2:
					status = EmpState.manAway;
					break;
				case 4:
					status = EmpState.manDnd;
					break;
				default:
					status = EmpState.manUnavailable;
					break;
				}
			} else
				status = EmpState.manUnavailable;
		else if (type == 0) {
			switch (mode) {
			case 0:
				status = EmpState.womanAvailable;
				break;
			case 2:
				status = EmpState.womanAway;
				break;
			case 4:
				status = EmpState.womanDnd;
				break;
			default:
				status = EmpState.womanUnavailable;
				break;
			}
		} else
			status = EmpState.womanUnavailable;
		return status;
	}

	/**
	 * Sets type back to 1, which isOnLine and getState read as not online.
	 */
	public void setOutline() {
		this.type = 1;
	}
	
	public boolean isOnLine(){
		return type == 0;
	}
	
	@Override
    public boolean equals(Object object) {//判断是否为同一对象
        return object instanceof EmployeesInfo && //自定义规则：同extNumber为同一对象
        		object!=null &&
        		((EmployeesInfo)object).getExtNumber()!=null &&
        		((EmployeesInfo)object).getExtNumber().equals(getExtNumber()); 
	}
	
}
