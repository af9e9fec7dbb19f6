/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: a plain local replacement
 * with only the members this project calls.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** The result of a reverse geocode: the address of a point. */
public class MKAddrInfo {

	public String strAddr;
	public GeoPoint geoPt;
}
