package com.talrolia.ezgc.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.OverlayItem;

/**
 * Map layer that marks one point (a place of interest or the check-in point) with the marker.
 */
public class OverItemT extends ItemizedOverlay<OverlayItem> {

	public OverItemT(Drawable marker, Context context, OverlayItem item) {
		super(marker);
		addItem(item);
	}
}
