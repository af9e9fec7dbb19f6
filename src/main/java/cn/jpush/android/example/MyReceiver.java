package cn.jpush.android.example;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives the push SDK's broadcast for an opened notice and shows the notice's text in
 * ShowNoticeActivity.
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent i = new Intent(context, ShowNoticeActivity.class);
			i.putExtra("content", intent.getStringExtra(JPushInterface.EXTRA_ALERT));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
