/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: a plain local replacement
 * with only the members this project calls.
 */
package com.baidu.platform.comapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Turns a pixel of the map view into the point shown there. */
public interface Projection {

	GeoPoint fromPixels(int x, int y);
}
