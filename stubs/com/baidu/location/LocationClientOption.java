/*
 * Stand-in for the Baidu location SDK (com.baidu.location), not the real SDK: a plain local
 * replacement with only the members this project calls. The position comes from the system
 * property baidu.location = "latitude,longitude[,radius]" (default 31.230416,121.473701,30).
 */
package com.baidu.location;

/** How a LocationClient reports: GPS or network type, and every scanSpan ms (under 1000: once). */
public class LocationClientOption {

	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disable) {
	}
}
