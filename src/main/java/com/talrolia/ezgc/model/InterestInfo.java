/*
 * Holds one nearby place: name, address, distance as text, coordinates as doubles, a second
 * coordinate pair as ints, and a source.
 */
package com.talrolia.ezgc.model;

/**
 * A point of interest near the current position (check-in place).
 */
public class InterestInfo {
	private String name;
	private String address;
	/**
	 * The distance stays text as supplied, so sorting by it as a string would put "10" before "9".
	 */
	private String distance;
	private double lat;
	private double lon;
	/**
	 * latWD and lonJD are int fields separate from lat and lon; setting one pair does not update
	 * the other.
	 */
	private int latWD;
	private int lonJD;
	private String source;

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
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public int getLatWD() {
		return latWD;
	}
	public void setLatWD(int latWD) {
		this.latWD = latWD;
	}
	public int getLonJD() {
		return lonJD;
	}
	public void setLonJD(int lonJD) {
		this.lonJD = lonJD;
	}
	public void setSource(String source) {
		this.source = source;
	}
}
