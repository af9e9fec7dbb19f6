/*
 * Holds an attendance place or record as plain fields, and works out its distance from the
 * device's current position held in Constants. getDistance uses -1 to mean unknown, and
 * getIntDistance turns that into text for display. Because the current position is read at each
 * call, the same object gives new distances as Constants.CURRENT_LAT and CURRENT_LON change.
 */
package com.talrolia.ezgc.model;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.utils.StringUtil;

/**
 * Attendance place (or record): where one may punch in, and how far the current position is from it.
 */
public class AttendanceInfo {
	private long id;
	private String name;
	private String address;
	private String date;
	private String time;
	private int type;
	private int status;
	private int dataFrom;
	private double lat;
	private double lon;
	private double checkDinstance;
	private byte canBeOutSpace;
	private boolean checked;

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
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getDataFrom() {
		return dataFrom;
	}
	public void setDataFrom(int dataFrom) {
		this.dataFrom = dataFrom;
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
	public double getCheckDinstance() {
		return checkDinstance;
	}
	public void setCheckDinstance(double checkDinstance) {
		this.checkDinstance = checkDinstance;
	}
	public byte getCanBeOutSpace() {
		return canBeOutSpace;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public void setCanBeOutSpace(byte canBeOutSpace) {
		this.canBeOutSpace = canBeOutSpace;
	}

	/**
	 * Distance in metres from the current position (Constants.CURRENT_LAT/LON) to this place, or
	 * -1 while either point is unknown (0).
	 */
	public double getDistance() {
		// A coordinate of exactly 0 counts as unknown, so a point lying on the equator or the
		// prime meridian also gives -1.
		if (Constants.CURRENT_LAT == 0 || Constants.CURRENT_LON == 0 || lat == 0 || lon == 0) {
			return -1;
		}
		return StringUtil.getDistanceDouble(Constants.CURRENT_LAT, Constants.CURRENT_LON, lat, lon);
	}

	/**
	 * The distance in whole metres as text, "" while it is unknown.
	 */
	public String getIntDistance() {
		double distance = getDistance();
		// The cast drops the fraction, so 152.9 metres gives "152"; the -1 for unknown gives "".
		return distance < 0 ? "" : String.valueOf((int) distance);
	}
}
