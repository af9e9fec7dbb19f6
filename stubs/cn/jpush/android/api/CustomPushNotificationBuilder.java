/*
 * Stand-in for the JPush SDK (cn.jpush.android.api), not the real SDK: there is no push server.
 * It keeps the alias and tags the app sets, and pushNotice hands a notice for them to the app as
 * the broadcast of an opened notification. Only the members this project calls, and pushNotice.
 */
package cn.jpush.android.api;

import android.content.Context;

/** The layout and icons of a pushed notification (the stand-in shows none). */
public class CustomPushNotificationBuilder {

	public int statusBarDrawable;
	public int layoutIconDrawable;

	public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId, int textId) {
	}
}
