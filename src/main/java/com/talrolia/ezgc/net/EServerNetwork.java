/*
 * Sends one request map to the ezServer socket endpoint and returns the reply text. callService
 * builds a data bag string from the map, escapes XML special symbols, and sends it through an
 * EServerSocketClient while holding the lock. It then converts the reply back, and a null reply
 * makes it close the client.
 */
package com.talrolia.ezgc.net;

import android.util.Log;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.ezgc.utils.XmlSpecificSymbolParser;

import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
* ezServer网络类
*/
public class EServerNetwork {
	/**
	 * 服务器地址（主机:端口）
	 */
	private static final String SOCKET_ADDRESS = "login.service.example:9091";
	/**
	* 当前情况描述
	*/
	private String mCause;
	private final String TAG = EServerNetwork.class.getSimpleName();
	private SocketClient socketClient = null;
	/**
	 * 连接读写锁
	 */
	private final ReentrantLock lock = new ReentrantLock();
	
	public EServerNetwork() {
		// Splits at the first colon: the host is everything before it and the port everything
		// after, both passed on as strings.
		int separateIndex = SOCKET_ADDRESS.indexOf(':');
		socketClient = new EServerSocketClient(
				SOCKET_ADDRESS.substring(0, separateIndex),
				SOCKET_ADDRESS.substring(separateIndex + 1));
	}

	public void close() {
		try {
			if (socketClient != null)
				socketClient.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}
	
	/**
	* 调用服务接口
	* @param params
	* @return
	* @throws Exception
	*/
	public String callService(Map<String,Object> params) throws Exception {
        String strReq = XmlSpecificSymbolParser.replaceSpecSymbol(EServerNetMethods.createDataBag(params));
		Constants.STATE = -1;
		mCause = "";
		Log.i(TAG, SOCKET_ADDRESS);
		Log.i(TAG, "================= Request ========================\n" + strReq);
		// The lock serialises replyMsgData, so concurrent callers of this method do not interleave
		// writes and reads on the one client.
		lock.lock();
		String strRes = null;
		try {
			strRes = socketClient.replyMsgData(strReq);
		} finally{
			lock.unlock();
		}
		if (strRes != null)
			strRes = StringUtil.changeStringToSC(strRes);
		Log.i(TAG, "================= Response ========================\n" + StringUtil.dealNull(strRes,"null"));

		// A null reply is treated as a lost connection. Closing under the same lock keeps the
		// close from racing a send that is in progress.
		if (strRes == null) {
			lock.lock();
			try {
				this.close();
			} finally {
				lock.unlock();
			}
		}
		
		return strRes;
	}

	public String getCause() {
		return mCause;
	}
}
