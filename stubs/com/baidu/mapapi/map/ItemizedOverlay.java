/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: a plain local replacement
 * with only the members this project calls.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** A layer of marked points, each drawn with its own marker or the default one. */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (Item item : items) {
			Drawable marker = item.getMarker() != null ? item.getMarker() : defaultMarker;
			Point p = toPixel(mapView, item.getPoint());
			if (marker != null) {
				int w = Math.max(marker.getIntrinsicWidth(), 16);
				int h = Math.max(marker.getIntrinsicHeight(), 16);
				marker.setBounds(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
				marker.draw(canvas);
			} else {
				mapView.drawDot(canvas, p, 0xFFD32F2F);
			}
		}
	}
}
