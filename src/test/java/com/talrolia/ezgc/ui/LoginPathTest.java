/*
 * Runs the login screens end to end under Robolectric against a stub backend that is built from a
 * seed file before each test and stopped after it. Each test fills in or clicks a screen's views,
 * then takes the intent that screen started and builds the next activity from it, so control
 * passes from a login form through LoginTasksActivity2 to MainActivity in the order the app hands
 * it on. Some tests call TalkEngine directly and skip the screens. The login tasks finish off the
 * main thread, so nextStarted and nextOf poll the main looper until an intent appears.
 */
package com.talrolia.ezgc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import backend.Backend;
import backend.State;

import com.google.gson.JsonObject;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;

/** The launcher's path: the login form, the login tasks against the servers, the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginPathTest {
	/**
	 * Created from the seed file and started in start, then stopped in stop, so each test sees
	 * only the seed plus the rows it adds itself.
	 */
	private Backend backend;

	@Before
	public void start() throws Exception {
		// Set before the engine is cleared and rebuilt, so any code that reads this property later
		// gets the loopback address where the stub backend listens.
		System.setProperty(Constants.SERVER_HOST_PROPERTY, "127.0.0.1");
		backend = new Backend("stubs/backend/seed.json");
		// The same fixed ports are bound in every test, so stop has to release them before the
		// next test starts.
		backend.start(9020, 9091, 7018, 0);
		// Robolectric reports external storage as unmounted unless told otherwise; these two calls
		// mark it mounted and give its StatFs 100000 total, free and available blocks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// Drops the engine instance left by an earlier test, so the next getInstance builds a
		// fresh one for this test's application.
		TalkEngine.clearInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() {
		// Runs after every test, including failed ones, so the ports are free for the next test's
		// start.
		backend.stop();
	}

	@Test
	public void companyExtensionAndPasswordOpenTheHomeScreen() throws Exception {
		// a leave application waits for 李娜's approval
		JsonObject leave = new JsonObject();
		// Builds a flow instance created by user 3; the stub state assigns its processInstId when
		// it is added.
		leave.addProperty("processDefId", 1);
		leave.addProperty("businessTypeId", 1);
		leave.addProperty("creatorId", 3);
		leave.addProperty("title", "请假");
		JsonObject work = new JsonObject();
		// add returns the stored instance, and State.num reads the id it was given, so the work
		// item below points at that new instance.
		work.addProperty("processInstId", State.num(backend.state.add("flowInstances", "processInstId", leave), "processInstId"));
		work.addProperty("activityId", "a1");
		work.addProperty("userId", 2);
		work.addProperty("state", "todo");
		backend.state.add("flowWorks", "workId", work);
		// setup drives create, start and resume, so the form is built and the welcome intent has
		// already been fired.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// the first start also opens the introduction pages
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// the logo shows for three seconds before the form
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		((EditText) login.findViewById(R.id.group)).setText("888");
		((EditText) login.findViewById(R.id.ext)).setText("8002");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		// The click starts the login tasks screen at once; the actual login runs there, not here.
		login.findViewById(R.id.login).performClick();
		Intent tasks = shadowOf(login).getNextStartedActivity();
		assertEquals(LoginTasksActivity2.class.getName(), tasks.getComponent().getClassName());

		LoginTasksActivity2 loginTasks = Robolectric.buildActivity(LoginTasksActivity2.class, tasks)
				.setup().get();
		// The login tasks run in the background, so the MainActivity intent only shows up after
		// some polling.
		Intent home = nextStarted(loginTasks);
		assertNotNull(home);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		assertFalse(main.isFinishing());
		// The engine now holds the user that the login loaded from the stub backend.
		assertEquals("李娜", TalkEngine.getInstance(main).getUser().getTrueName());
		// the home screen's to-do entry shows the count
		TextView count = (TextView) main.findViewById(R.id.action_required_num_text);
		// Polls at most 100 times, 50 ms apart (about five seconds), because the count arrives
		// from a background request and only then changes the label text.
		for (int i = 0; i < 100 && !count.getText().toString().contains("待办"); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("1项待办", count.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.action_required_btn).getVisibility());
	}

	/** Login by phone: the data bus finds the one company of that phone and password, the login tasks log in to it. */
	@Test
	public void phoneAndPasswordOpenTheHomeScreen() throws Exception {
		// Only the phone screen is built here; nothing passes through the company login form
		// first.
		LoginByPhoneActivity login = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phone)).setText("13800000002");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.phone_login).performClick();
		Intent tasks = shadowOf(login).getNextStartedActivity();
		LoginTasksActivity2 loginTasks = Robolectric.buildActivity(LoginTasksActivity2.class, tasks).setup().get();
		assertEquals(MainActivity.class.getName(), nextStarted(loginTasks).getComponent().getClassName());
		// The logged-in user's name is the extension of the company found for that phone and
		// password.
		assertEquals("8002", TalkEngine.getInstance(loginTasks).getUser().getUserName());
	}

	/** ChangePasswordActivity's change: the next login takes the new password ('&' as the EServer text escapes it). */
	@Test
	public void changedPasswordIsTheOneOfTheNextLogin() {
		// Clears again even though start already did, so the login below starts from an engine
		// with no user.
		TalkEngine.clearInstance(RuntimeEnvironment.getApplication());
		TalkEngine engine = TalkEngine.getInstance(RuntimeEnvironment.getApplication());
		// login runs synchronously and returns true when the server accepts the credentials.
		assertTrue(engine.login("888", "8002", "123456"));
		// Old password, new password and its confirmation; the new one contains '&', which the
		// request text has to escape.
		assertTrue(engine.getChangePassword("123456", "a&b123", "a&b123"));
		// Logging in with the new password proves the stub stored it intact, '&' included.
		assertTrue(engine.login("888", "8002", "a&b123"));
	}

	@Test
	public void demoRoleOpensTheHomeScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Lets the three-second logo pass so the try-out button is shown and clickable.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		login.findViewById(R.id.try_out_btn).performClick();
		// nextOf skips the welcome intent that the first start also fires.
		Intent chooser = nextOf(login, AppleTryTypeActivity.class);
		AppleTryTypeActivity type = Robolectric.buildActivity(AppleTryTypeActivity.class, chooser).setup().get();
		type.findViewById(R.id.apple_try_type_staff_btn).performClick();
		// Robolectric does not pass results between separately built activities, so the chooser's
		// result code and intent are handed to the login screen by hand.
		shadowOf(login).receiveResult(chooser, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
		LoginTasksActivity2 loginTasks = Robolectric.buildActivity(LoginTasksActivity2.class,
				nextOf(login, LoginTasksActivity2.class)).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, nextOf(loginTasks, MainActivity.class)).setup().get();
		// The staff demo role logs in as extension 609.
		assertEquals("609", TalkEngine.getInstance(main).getUser().getUserName());
	}

	@Test
	public void savedSignComesBackAtLoginAndOnTheColleagueCard() {
		TalkEngine engine = TalkEngine.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(engine.login("888", "8002", "123456"));
		// InputTextActivity's save, then UserInfoTask of the colleague card and the next login
		assertEquals("1", engine.savePersonalSign("888", engine.getUser().getUserId(), "今天也要加油"));
		// The colleague lookup by company and extension returns the new sign as the note.
		assertEquals("今天也要加油", engine.getEmployeeInfo("888", "8002").getNote());
		// A second login reloads the user from the server, so the note below comes from the server
		// and not from the earlier object.
		assertTrue(engine.login("888", "8002", "123456"));
		assertEquals("今天也要加油", engine.getUser().getNote());
	}

	/** The offline login paused while it loads the database goes on to the home screen at resume. */
	@Test
	public void offlineLoginPausedWhileLoadingOpensTheHomeScreenAtResume() {
		// Stores the offline login values that the login tasks screen reads; commit writes them
		// synchronously, before the screen is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("silktalk_file_data_offline", 0).edit()
				.putString("groupno", "888").putString("username", "8002").putString("password", "123456").commit();
		List<Runnable> loads = new ArrayList<Runnable>();
		// Queues AsyncTask work instead of running it, so the screen can be paused and resumed
		// while its database load is still pending.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		LoginTasksActivity tasks = Robolectric.buildActivity(LoginTasksActivity.class, new Intent().putExtra("groupNum", "888")
				.putExtra("ext", "8002").putExtra("pwd", "123456")).setup().pause().resume().get();
		// The queued loads run only after the resume, then the idle delivers their results on the
		// main thread.
		loads.forEach(Runnable::run);
		ShadowLooper.idleMainLooper();
		assertEquals(MainActivity.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
	}

	/** The screen of the given class that the activity starts, once its background tasks are done. */
	private static Intent nextOf(Activity activity, Class<?> screen) throws InterruptedException {
		// Each poll takes and discards one started intent; the loop ends at the first intent of
		// the wanted class, or when nextStarted gives up and returns null.
		for (Intent next = nextStarted(activity); next != null; next = nextStarted(activity)) {
			if (next.getComponent().getClassName().equals(screen.getName())) {
				return next;
			}
		}
		// Reached only when no intent of that class was started within the polling time.
		throw new AssertionError(screen.getSimpleName() + " not started");
	}

	/** The screen that the activity starts once its background tasks are done. */
	private static Intent nextStarted(Activity activity) throws InterruptedException {
		// Up to 400 polls 50 ms apart, about twenty seconds, with the main looper idled before
		// each check so posted results get run.
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		// Null means nothing was started in that time; callers assert on it or stop looping.
		return null;
	}
}
