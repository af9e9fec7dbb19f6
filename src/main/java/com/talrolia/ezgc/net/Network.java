/*
 * Wraps one socket client for a server given as host:port and sends JSON requests through it. Each
 * call builds its request with NetMethods, sets Constants.STATE to -1, and exchanges it under a
 * lock. Calls from several threads on the same instance therefore run one at a time.
 */
package com.talrolia.ezgc.net;

import android.util.Log;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Network {
	private final String TAG = Network.class.getSimpleName();

	private SocketClient socketClient = null;
	private final ReentrantLock lock = new ReentrantLock();
	
	public Network() {
		// Splits at the first colon into host and port. An address with no colon makes substring
		// throw.
		int separateIndex = "imserver.example:9020".indexOf(':');
		socketClient = new IMSocketClient("imserver.example:9020".substring(0,
				separateIndex), "imserver.example:9020"
				.substring(separateIndex + 1));
	}

	/**
	 * 
	 * 构造方法
	 * 
	 * @param meg
	 * @param ip
	 */
	public Network(String meg, String ip, String version) {
		// A null ip falls back to the same default address as the no-argument constructor.
		if (ip == null)
			ip = "imserver.example:9020";
		int separateIndex = ip.indexOf(':');
		socketClient = new IMSocketClient(ip.substring(0, separateIndex),
				ip.substring(separateIndex + 1));
	}

	public String callService(Map<String, Object> params) throws Exception {
		String strReq = NetMethods.pingJson(params); 
		Constants.STATE = -1;
		Log.i(TAG, "imserver.example:9020");
		Log.i(TAG, "================= Request ========================\n"
				+ strReq);
		String strRes = null;
		lock.lock();
		try {
			strRes = socketClient.replyMsgData(strReq);
		} finally {
			lock.unlock();
		}
		// Only a non-null reply goes through StringUtil.changeStringToSC. null is returned when
		// the exchange gave no reply.
		if (strRes != null) {
			strRes = StringUtil.changeStringToSC(strRes);
		}
		Log.i(TAG, "================= Response ========================\n"
				+ StringUtil.dealNull(strRes, "null"));
		return strRes;
	}

	public String callServiceAndroid(Map<String, Object> params) throws Exception {
		String strReq = NetMethods.pingJsonAndroid(params); 
		Constants.STATE = -1;
		Log.i(TAG, "================= Request ========================\n"
				+ strReq);
		String strRes = null;
		lock.lock();
		try {
			strRes = socketClient.replyMsgData(strReq);
		} finally {
			lock.unlock();
		}
		if (strRes != null) {
			strRes = StringUtil.changeStringToSC(strRes);
		}
		Log.i(TAG, "================= Response ========================\n"
				+ StringUtil.dealNull(strRes, "null"));
		return strRes;
	}

	public void close() {
		try {
			if (socketClient != null) {
				socketClient.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}
}
