/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: a plain local replacement
 * with only the members this project calls.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** A layer drawn over the map. */
public abstract class Overlay {

	/** Draws the layer; toPixel gives the pixel of a point in the view. */
	abstract void draw(Canvas canvas, MapView mapView);

	static Point toPixel(MapView mapView, GeoPoint point) {
		return mapView.toPixel(point.getLatitudeE6(), point.getLongitudeE6());
	}
}
