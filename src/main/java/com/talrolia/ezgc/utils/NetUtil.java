/*
 * Two connectivity checks that both ask HttpUtil; the Wi-Fi one compares its network type with
 * ConnectivityManager.TYPE_WIFI.
 */
package com.talrolia.ezgc.utils;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Whether the network, or Wi-Fi, is connected.
 */
public class NetUtil {

	public static boolean isNetConnected(Context context) {
		return HttpUtil.isNetWorkConnected(context);
	}

	public static boolean isWIFI(Context context) {
		return HttpUtil.getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
	}
}
