/*
 * Holds the logged-in user's account, company, profile and rights as mutable fields, mostly
 * strings, with getters and setters that store values as given. Two static lists hold points data
 * shared by every instance rather than kept per user. getUserMarkId falls back to Constants.markId
 * while no mark id is set. transfEmployeInfo copies the matching fields of an EmployeesInfo into
 * this object and overwrites what login had set for them.
 */
package com.talrolia.ezgc.model;

import com.talrolia.ezgc.Constants;
import java.util.List;

/**
 * The logged-in user: account, company, profile and rights, as login returns them.
 * list holds the points lines of the main screen and mList the points sections of the profile.
 */
public class User {
	/**
	 * Static and public: one list for the whole process, shared across all User instances and open
	 * to any code. It keeps its contents until reassigned, even when a new User object is created.
	 */
	public static List<String> list;
	/**
	 * Also static, so replacing the user object does not clear these sections.
	 */
	public static List<IntegralQueryInfo> mList;
	/**
	 * Primitive longs, so an id that was never set reads as 0.
	 */
	private long userId;
	private long companyId;
	private long vasUserId;
	private long vasCompanyId;
	/**
	 * 1 means MAN, 2 means WOMAN and 0 means anything else, as transfEmployeInfo assigns it.
	 */
	private int sex;
	/**
	 * The rights flags default to false until they are set.
	 */
	private boolean authMessage;
	private boolean authVoice;
	private String bossCompanyId;
	/**
	 * brithday, companyModile, homeAdress and usereLever are spelled as shown, and their accessors
	 * use the same spelling.
	 */
	private String brithday;
	private String cardId;
	private String companyModile;
	private String createUserId;
	/**
	 * departId is text here, while the colleague record gives a numeric parent id, so
	 * transfEmployeInfo converts it with String.valueOf.
	 */
	private String departId;
	private String departName;
	private String email;
	private String fax;
	private String homeAdress;
	private String homePhone;
	private String mobile;
	private String nickName;
	private String note;
	private String officephone;
	private String orderPer;
	private String otherPhone;
	private String photo;
	private String photoBig;
	private String position;
	private String remark;
	private String title;
	private String trueName;
	private String userBossId;
	private String usereLever;
	private String userJid;
	private String userName;
	private String userMarkId;

	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public long getCompanyId() {
		return companyId;
	}
	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}
	public long getVasUserId() {
		return vasUserId;
	}
	public void setVasUserId(long vasUserId) {
		this.vasUserId = vasUserId;
	}
	public long getVasCompanyId() {
		return vasCompanyId;
	}
	public void setVasCompanyId(long vasCompanyId) {
		this.vasCompanyId = vasCompanyId;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public boolean getAuthMessage() {
		return authMessage;
	}
	public void setAuthMessage(boolean authMessage) {
		this.authMessage = authMessage;
	}
	public boolean getAuthVoice() {
		return authVoice;
	}
	public void setAuthVoice(boolean authVoice) {
		this.authVoice = authVoice;
	}
	public String getBossCompanyId() {
		return bossCompanyId;
	}
	public void setBossCompanyId(String bossCompanyId) {
		this.bossCompanyId = bossCompanyId;
	}
	public String getBrithday() {
		return brithday;
	}
	public void setBrithday(String brithday) {
		this.brithday = brithday;
	}
	public String getCardId() {
		return cardId;
	}
	public void setCardId(String cardId) {
		this.cardId = cardId;
	}
	public String getCompanyModile() {
		return companyModile;
	}
	public void setCompanyModile(String companyModile) {
		this.companyModile = companyModile;
	}
	public String getCreateUserId() {
		return createUserId;
	}
	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}
	public String getDepartId() {
		return departId;
	}
	public void setDepartId(String departId) {
		this.departId = departId;
	}
	public String getDepartName() {
		return departName;
	}
	public void setDepartName(String departName) {
		this.departName = departName;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getHomeAdress() {
		return homeAdress;
	}
	public void setHomeAdress(String homeAdress) {
		this.homeAdress = homeAdress;
	}
	public String getHomePhone() {
		return homePhone;
	}
	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getOfficephone() {
		return officephone;
	}
	public void setOfficephone(String officephone) {
		this.officephone = officephone;
	}
	public String getOrderPer() {
		return orderPer;
	}
	public void setOrderPer(String orderPer) {
		this.orderPer = orderPer;
	}
	public String getOtherPhone() {
		return otherPhone;
	}
	public void setOtherPhone(String otherPhone) {
		this.otherPhone = otherPhone;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getPhotoBig() {
		return photoBig;
	}
	public void setPhotoBig(String photoBig) {
		this.photoBig = photoBig;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTrueName() {
		return trueName;
	}
	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}
	public String getUserBossId() {
		return userBossId;
	}
	public void setUserBossId(String userBossId) {
		this.userBossId = userBossId;
	}
	public String getUsereLever() {
		return usereLever;
	}
	public void setUsereLever(String usereLever) {
		this.usereLever = usereLever;
	}
	public String getUserJid() {
		return userJid;
	}
	public void setUserJid(String userJid) {
		this.userJid = userJid;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setUserMarkId(String userMarkId) {
		this.userMarkId = userMarkId;
	}
	/**
	 * The user's IM mark id (ext.companyNumber); the one of this login while none is set.
	 */
	public String getUserMarkId() {
		// Reads the static Constants.markId on each call, so a later change to it shows through
		// while userMarkId is null. Once a non-null mark id is set, that value is returned
		// instead.
		return userMarkId != null ? userMarkId : Constants.markId;
	}

	/**
	 * Takes the user's data from the colleague record of the local database, as when the login
	 * reply lacked the user id. A null record changes nothing.
	 */
	public void transfEmployeInfo(EmployeesInfo info) {
		// The early return leaves every field as it was when no record is passed.
		if (info == null) {
			return;
		}
		// Fields are overwritten one by one. Fields not listed here, such as mobile, userName, the
		// rights flags and the two static lists, keep their previous values.
		userId = info.getId();
		vasUserId = info.getVasId();
		companyId = info.getCompanyId();
		trueName = info.getName();
		// The numeric parent id becomes text: a parent id of 12 gives departId "12", and an unset
		// parent id of 0 gives "0", not null.
		departId = String.valueOf(info.getParentId());
		departName = info.getParentName();
		email = info.getEmail();
		position = info.getPosition();
		note = info.getSign();
		photo = info.getPhotoUrl();
		photoBig = info.getPhotoBigUrl();
		// After this, getUserMarkId returns the record's mark id unless it is null, in which case
		// the Constants fallback applies.
		userMarkId = info.getUserMarkId();
		userJid = info.getUserJId();
		// The constants sit on the left of equals, so a null sex from the record falls through to
		// 0. WOMAN gives 2, MAN gives 1, and any other value gives 0.
		sex = EmployeesInfo.WOMAN.equals(info.getSex()) ? 2 : EmployeesInfo.MAN.equals(info.getSex()) ? 1 : 0;
	}
}
