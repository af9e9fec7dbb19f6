package com.talrolia.ezgc.ui;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix for the tab screens (widget.TabActivity, android.app.TabActivity): Robolectric's
 * ActivityThread has no system context, so LocalActivityManager fails when SDK 35 asks whether
 * a tab's intent starts an SDK sandbox activity. No intent of this app does.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSandboxAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
