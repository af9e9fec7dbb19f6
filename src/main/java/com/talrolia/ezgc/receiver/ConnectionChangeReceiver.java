/*
 * Reacts to each connectivity broadcast in two steps. First it disconnects XMPP when there is no
 * usable network or when at least 10 seconds have passed since sReconnectTime. Then it either
 * shows a disconnection toast or, if Constants.isReconnected is set and the same 10-second gap
 * holds, stamps sReconnectTime and broadcasts "XMPP_RECONNECTION_ACTION".
 */
package com.talrolia.ezgc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.manager.XMPPManager;

import org.jivesoftware.smack.XMPPException;

/**
 * 设备的网络连接发生变化时的广播接收器
 * 
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	/**
	 * Static so the last reconnect time outlives each receiver instance; it starts at 0, so the
	 * first check sees a gap far above 10000 ms.
	 */
	private static long sReconnectTime;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which both checks below
		// treat as offline.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		try {
			// Runs when the network is lost, or when an available network is outside the
			// 10-second reconnect window; a failure is logged and handling continues.
			if (activeNetInfo == null || !activeNetInfo.isAvailable()
					|| System.currentTimeMillis() - sReconnectTime >= 10000) {
				XMPPManager.disconnect();
			}
		} catch (XMPPException e) {
			Log.i("断线重连", "切换网络阶段连接异常");
			e.printStackTrace();
		}
		// 网络不可用时Toast网络断线信息,否则距上次重连至少10秒后发送断线重连广播
		if (activeNetInfo == null) {
			Log.w("ConnectionChangeReceiver",
					"=============您的网络不稳定，已断线...=============");
			offlineOperation(context);
		} else {
			boolean isAvailable = activeNetInfo.isAvailable();
			if (!isAvailable) {
				Log.w("ConnectionChangeReceiver",
						"=============您的网络不稳定，已断线...=============");
				offlineOperation(context);
			} else {
				Log.w("ConnectionChangeReceiver",
						"=============网络连接成功...=============");

				Log.i("断线重连", "重连时间点" + sReconnectTime);
				Log.i("断线重连", "重连时间间隔"
						+ (System.currentTimeMillis() - sReconnectTime));
				Log.i("断线重连", "重连时间点状态" + Constants.tempStateCode);
				if (Constants.isReconnected
						&& (System.currentTimeMillis() - sReconnectTime >= 10000)) {
					// Stamped before sending: with sReconnectTime at 100000, an event at 105000
					// gives 5000 < 10000, so it neither disconnects nor broadcasts again.
					sReconnectTime = System.currentTimeMillis();
					Log.v("tag", "发送断线重连的广播");
					context.sendBroadcast(new Intent("XMPP_RECONNECTION_ACTION"));
				}
			}
		}

	}

	/**
	 * 没有网络连接时Toast网络断线信息
	 * 
	 * @param context
	 */
	private void offlineOperation(Context context) {
		Toast.makeText(context, R.string.network_disconnected,
				Toast.LENGTH_SHORT).show();
	}
}
