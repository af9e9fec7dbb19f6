/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: a plain local replacement
 * with only the members this project calls.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** The layer that shows the device's own position as a blue dot. */
public class MyLocationOverlay extends Overlay {

	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void enableCompass() {
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (data != null && (data.latitude != 0 || data.longitude != 0)) {
			GeoPoint p = new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6));
			mapView.drawDot(canvas, toPixel(mapView, p), 0xFF1976D2);
		}
	}
}
