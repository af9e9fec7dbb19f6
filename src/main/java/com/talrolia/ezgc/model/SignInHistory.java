/*
 * Holds one check-in record: place, time, note, photo url, coordinates, flag, device id, the
 * owner's id and extra text, a link flag and comments. It is Serializable, but the comments are a
 * List of CheckInComment, so serializing works only if the list and its elements are serializable
 * too. The owner is kept only as a numeric id. getBelongsPerson turns that id into a colleague
 * record on each call by asking the TalkEngine singleton.
 */
package com.talrolia.ezgc.model;

import com.talrolia.ezgc.TalkEngine;
import java.io.Serializable;
import java.util.List;

/**
 * A check-in (visit record): where and when, the photo and note, who made it and the comments
 * on it. Passed between screens as an extra.
 */
public class SignInHistory implements Serializable {
	/**
	 * Fixed version id; changing it breaks reading of instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private String name;
	private String address;
	private String time;
	private String content;
	private String imgUrl;
	private double lat;
	private double lon;
	private int flag;
	private String deviceImei;
	/**
	 * Only the id is stored. getBelongsPerson looks the colleague object up on demand, so that
	 * object is never part of the serialized form.
	 */
	private long belongsPersonId;
	private String belongsPersonExt;
	private boolean isLink;
	private int commentCount;
	private List<CheckInComment> comments;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public String getDeviceImei() {
		return deviceImei;
	}
	public void setDeviceImei(String deviceImei) {
		this.deviceImei = deviceImei;
	}
	public void setBelongsPersonId(long belongsPersonId) {
		this.belongsPersonId = belongsPersonId;
	}
	public String getBelongsPersonExt() {
		return belongsPersonExt;
	}
	public void setBelongsPersonExt(String belongsPersonExt) {
		this.belongsPersonExt = belongsPersonExt;
	}
	/**
	 * Named getIsLink rather than isIsLink, so JavaBeans introspection sees a property named
	 * isLink.
	 */
	public boolean getIsLink() {
		return isLink;
	}
	public void setIsLink(boolean isLink) {
		this.isLink = isLink;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public List<CheckInComment> getComments() {
		return comments;
	}
	public void setComments(List<CheckInComment> comments) {
		this.comments = comments;
	}

	/**
	 * The colleague who made the check-in, looked up by the user id that the server sent; null
	 * when no such colleague is known.
	 */
	public EmployeesInfo getBelongsPerson() {
		// Resolved on every call rather than cached, so the result follows the engine's colleague
		// list at the moment of the call.
		return TalkEngine.getInstance().getEmployeeByVasId(belongsPersonId);
	}
}
