/*
 * Builds two tab screens with the host shadows registered and checks that the tabs' screens really
 * run inside them. OAActivity's first tab is a WorkReportActivity whose window hangs under the tab
 * content view, and the running-task list names OAActivity as top. SignInTapActivity opens on its
 * history tab and moves to another tab when the broadcast arrives.
 */
package com.talrolia.ezgc.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.InterestListActivity;
import com.talrolia.ezgc.ui.OAActivity;
import com.talrolia.ezgc.ui.SignInHistoryActivity;
import com.talrolia.ezgc.ui.SignInTapActivity;
import com.talrolia.ezgc.ui.WorkReportActivity;

/** Tab screens on the host: the tabs' screens run inside them, and the app's task lists them. */
@RunWith(RobolectricTestRunner.class)
public class TabScreenTest {

	@Test
	public void oaScreenShowsItsFirstTabAndTopsTheTask() {
		OAActivity oa = Robolectric.buildActivity(OAActivity.class).setup().get();
		// The current tab's screen comes from the LocalActivityManager, which ActivityGroupShadow
		// leaves answering as the framework does.
		Activity tab = oa.getLocalActivityManager().getCurrentActivity();
		assertEquals(WorkReportActivity.class, tab.getClass());
		assertSame(oa.findViewById(R.id.tabcontent), tab.getWindow().getDecorView().getParent());
		ActivityManager am = (ActivityManager) oa.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) is answered by TaskActivityManager, which names the newest unfinished
		// screen of the task as top; the tab's screen is a child, so it never enters the task.
		assertEquals(OAActivity.class.getName(), am.getRunningTasks(1).get(0).topActivity.getClassName());
	}

	@Test
	public void checkInTabsSwitchOnTheBroadcast() {
		SignInTapActivity signIn = Robolectric.buildActivity(SignInTapActivity.class).setup().get();
		assertEquals(SignInHistoryActivity.class, signIn.getCurrentActivity().getClass());
		// The flag is set before the broadcast because the switch checked below is expected with
		// it set; idling the main looper then delivers the "005" broadcast.
		Constants.catages_flag[4] = true;
		signIn.sendBroadcast(new Intent("005"));
		ShadowLooper.idleMainLooper();
		assertEquals(InterestListActivity.class, signIn.getCurrentActivity().getClass());
	}
}
