package com.talrolia.ezgc.host;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part (Robolectric test support, not the app's code, registered for every test in
 * robolectric.properties): screens whose tabs are screens of their own, run by a
 * LocalActivityManager (ActivityGroup, android.app.TabActivity, the app's widget.TabActivity),
 * open and switch tabs under Robolectric as on a device. A tab's screen gets its host as parent in
 * HostTasks.TaskInstrumentation.
 */
public class HostTabs {

	/**
	 * This host runs no SDK sandbox. On SDK 35 ActivityThread.performLaunchActivity asks whether
	 * an intent is for one through the thread's system context, which Robolectric never makes, so
	 * every LocalActivityManager.startActivity died of a NullPointerException in
	 * ActivityThread.startActivityNow. With the question off, the tab's screen starts.
	 */
	@Implements(className = "com.android.sdksandbox.flags.Flags", isInAndroidSdk = false)
	public static class SandboxFlags {
		@Implementation
		protected static boolean sandboxActivitySdkBasedContext() {
			return false;
		}
	}

	/**
	 * Robolectric's own shadow answers getCurrentActivity with an activity that only a test sets;
	 * the framework's code answers with the current tab's screen.
	 */
	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	/** Robolectric's own shadow hands out a TabHost of its own, not the layout's. */
	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow {
	}

	/**
	 * Robolectric's own shadows of TabHost and TabSpec keep a list of tabs and show none, so a
	 * tab's intent started no screen.
	 */
	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}
}
