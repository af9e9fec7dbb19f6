/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: a plain local replacement
 * with only the members this project calls.
 */
package com.baidu.mapapi.map;

/** The position that a MyLocationOverlay shows, in degrees, metres and degrees of heading. */
public class LocationData {

	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
