/*
 * On any broadcast it logs, then opens EngagedActivity only when Constants.onLine_states_code is
 * 3; any other code does nothing more.
 */
package com.talrolia.ezgc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.ui.EngagedActivity;

/**
 * 账号在其他地方登录时打开占线提示界面的广播接收器
 * 
 */
public class ConnectionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("tag", "onReceive....");
		if (Constants.onLine_states_code == 3) {
			Log.w("ConnectionReceiver",
					"=============您的账号其他地方已登录，被占线了...=============");
			Intent i = new Intent(context, EngagedActivity.class);
			// Needed because the activity is started from a receiver context, which has no task of
			// its own.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

}
