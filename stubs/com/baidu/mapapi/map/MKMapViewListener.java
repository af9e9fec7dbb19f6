/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: a plain local replacement
 * with only the members this project calls.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {

	void onMapMoveFinish();

	void onClickMapPoi(MapPoi mapPoiInfo);

	void onGetCurrentMap(Bitmap b);

	void onMapAnimationFinish();
}
