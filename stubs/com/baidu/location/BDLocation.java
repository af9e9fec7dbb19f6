/*
 * Stand-in for the Baidu location SDK (com.baidu.location), not the real SDK: a plain local
 * replacement with only the members this project calls. The position comes from the system
 * property baidu.location = "latitude,longitude[,radius]" (default 31.230416,121.473701,30).
 */
package com.baidu.location;

/** One position fix. */
public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final int locType;

	BDLocation(double latitude, double longitude, float radius, int locType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	/** Heading in degrees; the fixed position has none. */
	public float getDerect() {
		return 0f;
	}

	public boolean hasAltitude() {
		return false;
	}

	public int getLocType() {
		return locType;
	}
}
