/*
 * Holds one located address as plain fields (an id, the address text, latitude and longitude),
 * with a getter and setter for each and no checks.
 */
package com.talrolia.ezgc.model;

/**
 * One address of a client company, with its located point.
 */
public class AddressInfo {
	private String locId;
	private String address;
	private double lat;
	private double lon;

	public String getLocId() {
		return locId;
	}
	public void setLocId(String locId) {
		this.locId = locId;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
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
}
