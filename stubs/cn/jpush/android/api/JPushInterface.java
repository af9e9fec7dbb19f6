/*
 * Stand-in for the JPush SDK (cn.jpush.android.api), not the real SDK: there is no push server.
 * It keeps the alias and tags the app sets, and pushNotice hands a notice for them to the app as
 * the broadcast of an opened notification. Only the members this project calls, and pushNotice.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

	/** Broadcast when the user opens a pushed notification; the text is in EXTRA_ALERT. */
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	private static final String PREFS = "jpush_standin";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setLatestNotifactionNumber(Context context, int maxNum) {
		prefs(context).edit().putInt("latest_number", maxNum).commit();
	}

	/** The stand-in shows no notification, so the builder is only taken. */
	public static void setDefaultPushNotificationBuilder(CustomPushNotificationBuilder builder) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		prefs(context).edit().putString("alias", alias)
				.putStringSet("tags", tags == null ? new HashSet<String>() : new HashSet<String>(tags)).commit();
	}

	/**
	 * Delivers a notice addressed to an alias or tag (null: to everyone) if this device registered
	 * it; returns whether it was delivered.
	 */
	public static boolean pushNotice(Context context, String audience, String alert) {
		SharedPreferences p = prefs(context);
		if (audience != null && !audience.equals(p.getString("alias", null))
				&& !p.getStringSet("tags", new HashSet<String>()).contains(audience)) {
			return false;
		}
		Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(EXTRA_ALERT, alert);
		context.sendBroadcast(intent);
		return true;
	}
}
