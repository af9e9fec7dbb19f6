package com.talrolia.ezgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talrolia.ezgc.ui.AddCustomerActivity;
import com.talrolia.ezgc.ui.GetLocationActivity;
import com.talrolia.ezgc.ui.LoginTasksActivity2;
import com.talrolia.ezgc.ui.MainActivity;
import com.talrolia.ezgc.ui.SignInAddActivity;
import com.talrolia.ezgc.ui.SignInTapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.TimeUnit;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;

/**
 * The jobs that pass through the outside SDKs' stand-ins, on the app's own screens: a place picked
 * on the map, a check-in at the device's position, dictation into a text field, and the push alias
 * that login registers. The device is at baidu.location.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
	private Backend backend;
	private Application app;

	@Before
	public void start() throws Exception {
		// Set before the backend starts and before any screen builds a request, so the app's
		// requests go to the local address.
		System.setProperty(Constants.SERVER_HOST_PROPERTY, "127.0.0.1");
		// A "latitude,longitude" pair; the assertions below expect 39.915 and 116.404, so changing
		// it means changing them too.
		System.setProperty("baidu.location", "39.915000,116.404000");
		backend = Backend.start();
		// Mounted storage with nonzero block counts, for screens that check external storage
		// before running.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// background tasks run in turn, their results on the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		// Drops any engine left by an earlier test, so each test starts with no logged-in user.
		TalkEngine.clearInstance(app);
		// what LoginActivity sets before LoginTasksActivity2 logs in
		DisplayMetrics metric = app.getResources().getDisplayMetrics();
		Constants.SCREEN_WIDTH = metric.widthPixels;
		Constants.SCREEN_HEIGHT = metric.heightPixels;
		// no fix yet
		Constants.CURRENT_LAT = 0;
		Constants.CURRENT_LON = 0;
		// The same company, extension and password the tests pass to login and to
		// LoginTasksActivity2's extras.
		Constants.COMPANY_NUMBER = "888";
		Constants.USER_NAME_VALUE = "8002";
		Constants.PASSWORD_VALUE = "123456";
	}

	@After
	public void stop() {
		backend.stop();
		// Cleared so the fixed position does not carry into other test classes.
		System.clearProperty("baidu.location");
	}

	@Test
	public void placePickedOnTheMapFillsTheCustomerAddress() {
		AddCustomerActivity customer = Robolectric.buildActivity(AddCustomerActivity.class).setup().get();
		customer.findViewById(R.id.location_btn_one).performClick();
		// The request intent is kept so it can be handed back in receiveResult, matching the
		// result to this request.
		ShadowActivity.IntentForResult pick = shadowOf(customer).getNextStartedActivityForResult();
		assertEquals(GetLocationActivity.class.getName(), pick.intent.getComponent().getClassName());
		GetLocationActivity map = Robolectric.buildActivity(GetLocationActivity.class, pick.intent).setup().get();
		// the first fix centres the map; the next one names the place under the marker
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		String place = ((TextView) map.findViewById(R.id.location_address)).getText().toString();
		// The address text is expected as "lat,lon", so a value such as "39.915000,116.404000"
		// splits into two numbers checked to within 0.01.
		String[] latLon = place.split(",");
		assertEquals(39.915, Double.parseDouble(latLon[0]), 0.01);
		assertEquals(116.404, Double.parseDouble(latLon[1]), 0.01);
		map.findViewById(R.id.bt_submit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		Intent picked = shadowOf(map).getResultIntent();
		// The latitude extra is scaled by 1e6: 39.915 becomes 39915000, and the tolerance of 10000
		// equals 0.01 degrees.
		assertEquals(39.915e6, picked.getDoubleExtra("latitude", 0), 0.01e6);
		shadowOf(customer).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		assertEquals(place, ((EditText) customer.findViewById(R.id.customer_address_edit_one)).getText().toString());
	}

	@Test
	public void checkInAtANewPlaceSendsTheDevicePosition() {
		// A logged-in user on the shared engine is needed before the check-in screens talk to the
		// backend.
		assertTrue(TalkEngine.getInstance(app).login("888", "8002", "123456"));
		SignInTapActivity tabs = Robolectric.buildActivity(SignInTapActivity.class, new Intent().putExtra("defaultCheck", true))
				.setup().get();
		// the fix, then the nearby search: no place known there, so the list offers to add one
		ShadowLooper.idleMainLooper();
		tabs.getCurrentActivity().findViewById(R.id.add_place).performClick();
		// The intent is read from the tab host's shadow, because that is where the child screen's
		// request is recorded.
		Intent add = shadowOf((Activity) tabs).getNextStartedActivityForResult().intent;
		assertEquals(SignInAddActivity.class.getName(), add.getComponent().getClassName());
		SignInAddActivity signIn = Robolectric.buildActivity(SignInAddActivity.class, add).setup().get();
		((EditText) signIn.findViewById(R.id.edt_interest_name)).setText("北京办事处");
		((EditText) signIn.findViewById(R.id.edt_interest_address)).setText("东城区一号");
		signIn.findViewById(R.id.sign_in_submit).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(signIn.isFinishing());
		JsonObject checkIn = backend.state.find("checkins", "name", "北京办事处");
		// In the stored check-in, y holds the latitude and x the longitude; the 1e-6 tolerance
		// shows the position is sent without rounding.
		assertEquals(39.915, checkIn.get("y").getAsDouble(), 1e-6);
		assertEquals(116.404, checkIn.get("x").getAsDouble(), 1e-6);
	}

	@Test
	public void dictationGoesIntoTheCheckInNote() {
		assertTrue(TalkEngine.getInstance(app).login("888", "8002", "123456"));
		SignInAddActivity signIn = Robolectric.buildActivity(SignInAddActivity.class,
				new Intent().putExtra("is_to_add_interest", true)).setup().get();
		EditText note = (EditText) signIn.findViewById(R.id.sign_in_notes);
		note.setText("准时");
		signIn.findViewById(R.id.record_btn).performClick();
		Dialog dictation = ShadowDialog.getLatestDialog();
		// The dialog's first text field stands in for recognised speech, and button 0 confirms it,
		// so the note becomes "准时" followed by "到达客户现场".
		find(dictation.getWindow().getDecorView(), EditText.class, 0).setText("到达客户现场");
		find(dictation.getWindow().getDecorView(), Button.class, 0).performClick();
		assertEquals("准时到达客户现场", note.getText().toString());
		// cancelled, it ends with an error and leaves the note as it is
		signIn.findViewById(R.id.record_btn).performClick();
		dictation = ShadowDialog.getLatestDialog();
		find(dictation.getWindow().getDecorView(), EditText.class, 0).setText("不要");
		find(dictation.getWindow().getDecorView(), Button.class, 1).performClick();
		assertEquals("准时到达客户现场", note.getText().toString());
	}

	@Test
	public void loginRegistersThePushAliasAndCompanyTag() throws Exception {
		// This device id is later expected both as the employee's stored token and as a push
		// alias.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		Intent tasks = new Intent(app, LoginTasksActivity2.class).putExtra("groupNum", "888").putExtra("ext", "8002")
				.putExtra("pwd", "123456");
		LoginTasksActivity2 login = Robolectric.buildActivity(LoginTasksActivity2.class, tasks).setup().get();
		Intent home = null;
		// Polls at most 400 times, 10 ms apart, and stops once a started activity appears; if none
		// ever does, home stays null and the next assertion throws.
		for (int i = 0; home == null && i < 400; i++) {
			ShadowLooper.idleMainLooper();
			home = shadowOf(login).getNextStartedActivity();
			Thread.sleep(10);
		}
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Runs what the home screen posted on start before the stored token is checked.
		ShadowLooper.idleMainLooper();
		assertEquals("860000000000001", backend.state.find("employees", "userName", "8002").get("token").getAsString());
		// a notice to the device's alias, and one to its company 888, reach the app
		assertTrue(JPushInterface.pushNotice(app, "860000000000001", "周五开会"));
		assertTrue(JPushInterface.pushNotice(app, "888", "放假通知"));
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type, int index) {
		return (T) collect(view, type, new java.util.ArrayList<View>()).get(index);
	}

	/**
	 * Checks each view before its children, so a matching container comes before its descendants;
	 * every match is added to the one list passed in, which is also returned.
	 */
	private static java.util.List<View> collect(View view, Class<?> type, java.util.List<View> found) {
		if (type.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}
}
