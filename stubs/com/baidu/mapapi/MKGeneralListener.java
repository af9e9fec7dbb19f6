/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: a plain local replacement
 * with only the members this project calls.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
