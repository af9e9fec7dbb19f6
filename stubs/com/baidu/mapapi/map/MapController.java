/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: a plain local replacement
 * with only the members this project calls.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Moves and zooms a MapView. */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point.getLatitudeE6(), point.getLongitudeE6());
	}

	public int setZoom(int zoom) {
		mapView.setZoom(zoom);
		return zoom;
	}

	public void enableClick(boolean enable) {
	}
}
