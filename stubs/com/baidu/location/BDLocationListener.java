/*
 * Stand-in for the Baidu location SDK (com.baidu.location), not the real SDK: a plain local
 * replacement with only the members this project calls. The position comes from the system
 * property baidu.location = "latitude,longitude[,radius]" (default 31.230416,121.473701,30).
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
