package com.talrolia.ezgc.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part (Robolectric test support, not the app's code, registered for every test in
 * robolectric.properties): ActivityManager.getRunningTasks lists the app's task as a device does,
 * where Robolectric's list is empty until a test fills it, and a tab's screen has its host as
 * parent. Both follow the screens' lifecycle calls, which go through the Instrumentation.
 */
public class HostTasks {

	/** The device's home screen, whose task is the one listed while no screen of the app is open. */
	static final ComponentName HOME = new ComponentName("com.android.launcher3",
			"com.android.launcher3.Launcher");

	/**
	 * Keeps the app's task: its screens in the order they were opened, a destroyed one leaving it.
	 * A screen shown inside another one (a tab) is not in the task, as on a device; its
	 * getParent() is that screen, where Robolectric's own shadow answers null.
	 */
	@Implements(Instrumentation.class)
	public static class TaskInstrumentation extends ShadowInstrumentation {
		@RealObject
		private Instrumentation realInstrumentation;

		final List<Activity> task = new ArrayList<Activity>();

		@Implementation
		protected void callActivityOnCreate(Activity activity, Bundle icicle) {
			if (activity.isChild()) {
				ShadowActivity child = Shadow.extract(activity);
				child.setParent(reflector(ActivityCallThrough.class, activity).getParent());
			} else {
				task.add(activity);
			}
			reflector(CallThrough.class, realInstrumentation).callActivityOnCreate(activity, icicle);
		}

		@Implementation
		protected void callActivityOnDestroy(Activity activity) {
			task.remove(activity);
			reflector(CallThrough.class, realInstrumentation).callActivityOnDestroy(activity);
		}
	}

	@ForType(Instrumentation.class)
	interface CallThrough {
		@Direct
		void callActivityOnCreate(Activity activity, Bundle icicle);

		@Direct
		void callActivityOnDestroy(Activity activity);
	}

	@ForType(Activity.class)
	interface ActivityCallThrough {
		@Direct
		Activity getParent();
	}

	/**
	 * The task's first screen is its base and the newest one that is not finishing its top. Tasks
	 * that a test sets with setTasks are listed instead.
	 */
	@Implements(ActivityManager.class)
	public static class TaskActivityManager extends ShadowActivityManager {
		@Implementation
		@Override
		protected List<RunningTaskInfo> getRunningTasks(int maxNum) {
			List<RunningTaskInfo> tasks = super.getRunningTasks(maxNum);
			if (!tasks.isEmpty() || maxNum < 1) {
				return tasks;
			}
			TaskInstrumentation host = Shadow.extract(ShadowInstrumentation.getInstrumentation());
			RunningTaskInfo info = new RunningTaskInfo();
			info.baseActivity = info.topActivity = HOME;
			for (Activity activity : host.task) {
				if (!activity.isFinishing()) {
					if (info.numActivities++ == 0) {
						info.baseActivity = activity.getComponentName();
					}
					info.topActivity = activity.getComponentName();
				}
			}
			info.numActivities = Math.max(info.numActivities, 1);
			return Collections.singletonList(info);
		}
	}
}
