/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: a plain local replacement
 * with only the members this project calls.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

/**
 * Answers searches on the main thread, after the call returns, with results built from the
 * request: a reverse geocode gives the point's coordinates as its address; the stand-in knows no
 * places, so a nearby search and its pages come back empty.
 */
public class MKSearch {

	/** Result type of a place list. */
	public static final int TYPE_POI_LIST = 11;

	private static int poiPageCapacity = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public static void setPoiPageCapacity(int capacity) {
		poiPageCapacity = capacity;
	}

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(final GeoPoint point) {
		final MKAddrInfo info = new MKAddrInfo();
		info.geoPt = point;
		info.strAddr = String.format("%.6f, %.6f", point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetAddrResult(info, 0);
				}
			}
		});
		return 0;
	}

	public int poiSearchNearBy(String key, GeoPoint point, int radius) {
		return answerPoi();
	}

	public int goToPoiPage(int index) {
		return answerPoi();
	}

	private int answerPoi() {
		final MKPoiResult res = new MKPoiResult(new ArrayList<MKPoiInfo>(poiPageCapacity), 0, 0);
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(res, TYPE_POI_LIST, 0);
				}
			}
		});
		return 0;
	}
}
