/*
 * Answers questions about the device's telephony state. is2G, is3G and isUnkonwn each fetch
 * TelephonyManager from the given Context and compare its current network type with a fixed set of
 * constants. isPhoneRinging instead checks a call-state code held in Constants. No method keeps
 * state of its own, so each call reads the state afresh.
 */
package com.talrolia.ezgc.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.talrolia.ezgc.Constants;

public class PhoneUtil {
	
	private static final String SIM_ABSENT = "Absent";
	private static final String SIM_READY = "Ready";
	private static final String SIM_UNKNOWN = "Unknown";
	private static final String SIM_NETWORK_LOCKED = "Network locked";
	private static final String SIM_PIN_REQUIRED = "PIN required";
	private static final String SIM_PUK_REQUIRED = "PUK required";
	
	// Network Type
	private static final String NETWORK_CDMA = "CDMA: Either IS95A or IS95B (2G)";
	private static final String NETWORK_EDGE = "EDGE (2.75G)";
	private static final String NETWORK_EVDO_0 = "EVDO revision 0 (3G)";
	private static final String NETWORK_EVDO_A = "EVDO revision A (3G - Transitional)";
	private static final String NETWORK_GPRS = "GPRS (2.5G)";
	private static final String NETWORK_HSDPA = "HSDPA (3G - Transitional)";
	private static final String NETWORK_HSPA = "HSPA (3G - Transitional)";
	private static final String NETWORK_HSUPA = "HSUPA (3G - Transitional)";
	private static final String NETWORK_UMTS = "UMTS (3G)";
	private static final String NETWORK_UNKOWN = "Unknown";
	private static final String NETWORK_1X_RTT = "1xRTT  (2G - Transitional)";
	private static final String NETWORK_IDEN = "iDen (2G)";
	private static final String NETWORK_EVDO_B = "EVDO revision B (3G - Transitional)";
	
	// Phone Type
	private static final String PHONE_CDMA = "CDMA";
	private static final String PHONE_GSM = "GSM";
	private static final String PHONE_NONE = "No radio";
	
	/**
	 * Returns true only for 1xRTT, CDMA, EDGE, GPRS and iDEN; every other code, including UNKNOWN,
	 * gives false.
	 */
	public static boolean is2G(Context context) {
	    TelephonyManager tm = (TelephonyManager) context
	            .getSystemService(Context.TELEPHONY_SERVICE);
	    int networkType = tm.getNetworkType();
	    return (networkType == TelephonyManager.NETWORK_TYPE_1xRTT ||
	            networkType == TelephonyManager.NETWORK_TYPE_CDMA ||
	            networkType == TelephonyManager.NETWORK_TYPE_EDGE ||
	            networkType == TelephonyManager.NETWORK_TYPE_GPRS ||
	            networkType == TelephonyManager.NETWORK_TYPE_IDEN);
	}
	
	/**
	 * Matches six 3G-family codes. A type in neither this set nor is2G's, such as an LTE code,
	 * makes both methods return false, so a false from is2G does not imply 3G or better.
	 */
	public static boolean is3G(Context context) {
	    TelephonyManager tm = (TelephonyManager) context
	            .getSystemService(Context.TELEPHONY_SERVICE);
	    int networkType = tm.getNetworkType();
	    return (networkType == TelephonyManager.NETWORK_TYPE_EVDO_0 ||
	            networkType == TelephonyManager.NETWORK_TYPE_EVDO_A ||
	            networkType == TelephonyManager.NETWORK_TYPE_HSDPA ||
	            networkType == TelephonyManager.NETWORK_TYPE_HSPA ||
	            networkType == TelephonyManager.NETWORK_TYPE_HSUPA ||
	            networkType == TelephonyManager.NETWORK_TYPE_UMTS);
	}
	
	public static boolean isUnkonwn(Context context){
		TelephonyManager tm = (TelephonyManager) context
	            .getSystemService(Context.TELEPHONY_SERVICE);
	    int networkType = tm.getNetworkType();
	    // True only for TelephonyManager's UNKNOWN constant, a code that neither is2G nor is3G
	    // accepts.
	    return ( networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN );
	}
	
	public static boolean isPhoneRinging(){
		// Reads the static Constants.phoneStateCode instead of asking TelephonyManager, so the
		// answer is only as current as the last value stored there.
		if(Constants.phoneStateCode == TelephonyManager.CALL_STATE_RINGING){
			return true;
		}
		return false;
	}

}
