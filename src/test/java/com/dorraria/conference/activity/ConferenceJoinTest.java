/*
 * Drives the app's conference client end to end against a ConfServer on a local port, with a
 * second participant, Peer, connected over the same transport to observe what the server relays.
 * Each test joins through ApiConference and waits for the list activity to start
 * ConferenceActivity. It then uses waitFor to run the main looper and poll the peer's received
 * PDUs until the expected state appears. The CMobileApplication instance, its user list and
 * TBUserManager's current user are the shared state read throughout.
 */
package com.dorraria.conference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import backend.State;

import com.dorraria.base.application.CMobileApplication;
import com.dorraria.base.pdu.TBArchiveUtil;
import com.dorraria.base.pdu.TBPduBase;
import com.dorraria.conference.client.ConferenceClient;
import com.dorraria.conference.client.TBUserManager;
import com.dorraria.conference.client.TbConfNative;
import com.dorraria.conference.media.CAudioRecorder;
import com.dorraria.conference.media.CVideoRecorder;
import com.dorraria.conference.pdu.TBPduMobileAudio;
import com.dorraria.conference.pdu.TBPduMobileJoin;
import com.dorraria.conference.pdu.TBPduMobileKickOff;
import com.dorraria.conference.pdu.TBPduMobileLeft;
import com.dorraria.conference.pdu.TBPduMobileUser;
import com.dorraria.conference.pdu.TBPduMobileVideo;
import com.dorraria.conference.pdu.TBPduMobileWB;
import com.dorraria.conference.server.ConfServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Two participants in one meeting on the server replacement: the app (ApiConference, as
 * VideoConferenceListActivity joins, then ConferenceActivity) and a second client on the same
 * transport.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConferenceJoinTest {

	/**
	 * Started on port 0 before each test so the system picks a free port, which getPort reads
	 * back; two tests replace it with one seeded from the backend state file.
	 */
	private ConfServer server;

	/** The other participant: what the server sends it, parsed as the SDK does. */
	private static class Peer extends ConferenceClient {
		/**
		 * Every buffer the server sends, parsed in arrival order; entries are null where
		 * getPduArchive could not read one, so each scan below checks for null, and a
		 * CopyOnWriteArrayList lets the test thread iterate while OnData appends.
		 */
		final List<TBPduBase> received = new CopyOnWriteArrayList<TBPduBase>();
		/**
		 * Constructed with this peer; the tests connect, send and close through it.
		 */
		final TbConfNative net = new TbConfNative(this);

		@Override
		public void OnData(int data_type, int nRef1, int nRef2, int nRef3, byte[] user_buf) {
			received.add(TBArchiveUtil.getPduArchive(user_buf, 0, user_buf.length));
		}

		@Override
		public void OnClose(int reason) {
		}

		/**
		 * Scans the whole list instead of stopping at the first match, so it returns the most
		 * recent PDU with that type code, or null if none has arrived.
		 */
		TBPduBase last(int type) {
			TBPduBase found = null;
			for (TBPduBase p : received) {
				if (p != null && p.getType() == type) {
					found = p;
				}
			}
			return found;
		}

		/**
		 * Type 200 entries cast to TBPduMobileVideo in the order received, so index 0 is the first
		 * frame relayed.
		 */
		List<TBPduMobileVideo> videos() {
			List<TBPduMobileVideo> videos = new ArrayList<TBPduMobileVideo>();
			for (TBPduBase p : received) {
				if (p != null && p.getType() == 200) {
					videos.add((TBPduMobileVideo) p);
				}
			}
			return videos;
		}

		/**
		 * True once any type 150 record, cast to TBPduMobileUser, carries the given user name.
		 */
		boolean hasUser(String name) {
			for (TBPduBase p : received) {
				if (p != null && p.getType() == 150 && name.equals(((TBPduMobileUser) p).getUsername())) {
					return true;
				}
			}
			return false;
		}
	}

	@Before
	public void startServer() throws Exception {
		// Registers camera ids 0 and 1 with facing 0 and 1, the back and front values of
		// Camera.CameraInfo, so code that queries cameras finds both.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}
		server = ConfServer.start(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Checks the condition first, so one that is already true returns at once; otherwise each
	 * round runs what is queued on the main looper, sleeps 20 ms, and fails with the message once
	 * 20 seconds have passed.
	 */
	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Matches a participant by the ItemTitle value of a row in the app's user list.
	 */
	private static boolean listShows(String name) {
		for (HashMap<String, Object> row : CMobileApplication.getInstance().mArrUserList) {
			if (name.equals(row.get("ItemTitle"))) {
				return true;
			}
		}
		return false;
	}

	/** The resource ids that VideoConferenceListActivity hands over, as far as this screen uses them. */
	private static Map<String, Integer> parm(Resources res) {
		String[] names = { "drawable:ic_list_state_host", "drawable:ic_list_state_microphone",
				"drawable:ic_list_state_mv", "drawable:ic_list_state_video", "drawable:meeting_default_bg",
				"drawable:video_bg", "drawable:video_hd_bg", "id:imgview_conf_data", "id:surface_localvideo",
				"id:surface_remotevideo", "layout:conference_conf", "menu:conference", "raw:handclap",
				"id:menuExit", "id:menuHandup", "id:menuHanddown", "id:menuSoundOn", "id:menuSoundOff",
				"id:menuVideoOn", "id:menuVideoOff", "id:menuMore", "id:menuCamera" };
		Map<String, Integer> parm = new HashMap<String, Integer>();
		for (String name : names) {
			String[] typeName = name.split(":");
			// Each entry is type:name, so id:menuExit splits into type id and name menuExit and is
			// stored under menuExit; keys are bare names, so a name may appear under one type
			// only, and getIdentifier gives 0 for a resource it cannot find.
			parm.put(typeName[1], res.getIdentifier(typeName[1], typeName[0], "com.talrolia.ezgc"));
		}
		return parm;
	}

	/** The conference screen that the app's join started from the list screen. */
	private static ActivityController<ConferenceActivity> conferenceScreen(Activity list) throws Exception {
		// peekNextStartedActivity only looks, which leaves the started intent for
		// getNextStartedActivity to take on the next line.
		waitFor("ConferenceActivity started", () -> shadowOf(list).peekNextStartedActivity() != null);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(ConferenceActivity.class.getName(), started.getComponent().getClassName());
		// Built from the intent the app sent, so the screen gets whatever extras the join put
		// there; setup() takes it through create, start and resume.
		return Robolectric.buildActivity(ConferenceActivity.class, started).setup();
	}

	private static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The picture is blank, and the tests check only its dimensions and data size.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		return jpeg.toByteArray();
	}

	@Test
	public void twoJoinSeeEachOtherShareAnImageAndOneLeaves() throws Exception {
		// A plain Activity is the screen the join is started from; conferenceScreen reads the
		// intent it records as started.
		final Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		final CMobileApplication app = CMobileApplication.getInstance();
		// Every test sets the resource ids and the sink Handler before JoinConference, which gets
		// this activity, the server's loopback port and the meeting id.
		app.mApiConference.setParm(parm(list.getResources()));
		app.mApiConference.setConfSink(new Handler());
		app.mApiConference.JoinConference(list, (short) 0, 0, "张伟", "", "4294967297", "127.0.0.1",
				(short) server.getPort(), 10, "sitename", "", "周例会", "8", "1800000000");

		final Peer peer = new Peer();
		// The peer's join request is an ordinary serialized PDU passed as the connect payload with
		// the same meeting id as a long; connect must return 0.
		byte[] join = new TBPduMobileJoin((short) 0, 0, "李娜", "", "4294967297", 0, 10, "sitename", "")
				.serializeToArchive().getData();
		assertEquals(0, peer.net.connect("127.0.0.1", server.getPort(), 4294967297L, join, join.length));

		// the app's join ends in ConferenceActivity, where each sees the other
		ActivityController<ConferenceActivity> screen = conferenceScreen(list);
		final ConferenceActivity conf = screen.get();
		waitFor("app lists the peer", () -> listShows("李娜"));
		waitFor("peer lists the app", () -> peer.hasUser("张伟"));
		// The app's uid is read from its current user once both sides are listed, and must be
		// positive.
		final short appUid = TBUserManager.getInstants().getCurrentUser().getUid();
		assertTrue(appUid > 0);

		// audio is granted on request and relayed
		waitFor("app's audio reaches the peer", () -> peer.last(210) != null);
		assertEquals(appUid, ((TBPduMobileAudio) peer.last(210)).getuId());

		// a picture sent from the conference screen becomes the whiteboard page of both
		Uri uri = Uri.parse("content://media/external/images/media/1");
		// Registering a stream for the URI and calling onActivityResult with it makes the screen
		// read a 64×48 JPEG as if a picker had returned it.
		shadowOf(conf.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg(64, 48)));
		conf.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(uri));
		// Type 172 reaches the peer as a TBPduMobileWB whose width and data size must be non-zero.
		waitFor("peer gets the page", () -> peer.last(172) != null);
		TBPduMobileWB page = (TBPduMobileWB) peer.last(172);
		assertTrue(page.getDwWidth() > 0);
		assertTrue(page.getDwDataSize() > 0);
		// On the app side the whiteboard bitmap must be set and m_stateShare must reach 3, the
		// value the chair test also waits for once a desktop share ends.
		waitFor("app shows the page", () -> app.whiteBoradBmp != null && app.m_stateShare == 3);

		// the peer leaves: the app's list drops it
		byte[] left = new TBPduMobileLeft((short) 0, 0, "李娜", "4294967297").serializeToArchive().getData();
		// The peer sends a Left PDU before closing its transport, so the app drops it because of
		// that PDU and not because of a lost connection.
		peer.net.sendData((short) 1, 0, left, false);
		waitFor("app drops the peer", () -> !listShows("李娜"));
		peer.net.close();

		// the app leaves: the conference screen closes
		app.mApiConference.ExitConference(true, true);
		// Running the looper lets the exit reach ConferenceActivity, which must then be finishing
		// before the controller goes through pause, stop and destroy.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(conf.isFinishing());
		screen.pause().stop().destroy();
	}

	/**
	 * The server as the chair of the backend's meeting 1001, whose host is 张伟: the app joins as 李娜
	 * without the floor, raises its hand and lowers it before the chair answers, raises it again and
	 * talks once answered; sees the chair's desktop share and then the whiteboard again; after its
	 * connection drops and 重连 lists each participant once and, without the floor now, stops its microphone;
	 * is removed by the chair; joins again and leaves when the chair closes the meeting.
	 */
	@Test
	public void chairAnswersHandsSharesRemovesAndClosesAndAReconnectListsEachOnce() throws Exception {
		// The default server is stopped first so that only the seeded one runs, and its new port
		// is what JoinConference receives.
		server.stop();
		server = ConfServer.start(0, new State("stubs/backend/seed.json"));
		final Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		final CMobileApplication app = CMobileApplication.getInstance();
		app.mApiConference.setParm(parm(list.getResources()));
		app.mApiConference.setConfSink(new Handler());
		app.mApiConference.JoinConference(list, (short) 0, 0, "李娜", "1234", "1001", "127.0.0.1",
				(short) server.getPort(), 10, "sitename", "", "周例会", "8", "1797818400");
		final Peer host = new Peer();
		byte[] join = new TBPduMobileJoin((short) 0, 0, "张伟", "1234", "1001", 0, 10, "sitename", "")
				.serializeToArchive().getData();
		// The host connects as a second client with meeting id 1001 as a long and the same
		// password.
		assertEquals(0, host.net.connect("127.0.0.1", server.getPort(), 1001L, join, join.length));
		ActivityController<ConferenceActivity> screen = conferenceScreen(list);
		ShadowActivity conf = shadowOf(screen.get());
		waitFor("app lists the host", () -> listShows("张伟"));
		assertTrue("张伟 listed as host", app.mArrUserList.stream()
				.anyMatch(row -> "张伟".equals(row.get("ItemTitle")) && "host".equals(row.get("permission"))));
		final Map<String, Integer> parm = app.mApiConference.getParm();

		// a hand lowered before the chair looks gets nothing; one left up gets the floor
		assertFalse(app.mApiConference.hasAudioPermission());
		conf.clickMenuItem(parm.get("menuHandup"));
		assertTrue(app.mApiConference.IsHandup());
		conf.clickMenuItem(parm.get("menuHanddown"));
		assertFalse(app.mApiConference.IsHandup());
		// Waits the server's full answer delay plus a second while running the looper, so an
		// answer to the withdrawn hand would already have arrived before the permission is checked
		// again.
		long end = System.currentTimeMillis() + ConfServer.HAND_ANSWER_DELAY + 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertFalse(app.mApiConference.hasAudioPermission());
		conf.clickMenuItem(parm.get("menuHandup"));
		waitFor("the chair lets the app talk", () -> app.mApiConference.hasAudioPermission());
		waitFor("app's audio reaches the host", () -> host.last(210) != null);
		// Once the floor is granted, the app's raised hand is cleared.
		assertFalse(app.mApiConference.IsHandup());

		// the chair's desktop share shows, its end brings the whiteboard back
		server.share(1001, true, jpeg(80, 60), 80, 60);
		// The share carries an 80×60 JPEG, and the app must hold it as its desktop bitmap with
		// m_stateShare 2.
		waitFor("app shows the desktop", () -> app.m_stateShare == 2 && app.deskShareBmp != null);
		assertEquals(80, app.deskShareBmp.getWidth());
		server.stopShare(1001, true);
		waitFor("whiteboard again", () -> app.m_stateShare == 3);

		// the connection drops; after 重连 each participant is listed once
		Field engine = ConferenceClient.class.getDeclaredField("mNative");
		engine.setAccessible(true);
		Field socket = TbConfNative.class.getDeclaredField("mSocket");
		socket.setAccessible(true);
		// Taken before the drop because the rejoin must bring a different uid.
		final short dropped = TBUserManager.getInstants().getCurrentUser().getUid();
		((Socket) socket.get(engine.get(app.mApiConference.getConferenceCleint()))).close();
		// Polls for an AlertDialog that is showing and whose positive button reads 重连; the latest
		// dialog may not exist yet or may be an earlier one, hence the checks.
		waitFor("重连 offered", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			Button ok = d instanceof AlertDialog && d.isShowing() ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) : null;
			return ok != null && "重连".contentEquals(ok.getText());
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Done once the current user has a new uid and the user manager's list holds it under that
		// uid as a string.
		waitFor("app listed again", () -> TBUserManager.getInstants().getCurrentUser().getUid() != dropped
				&& TBUserManager.getInstants().getUserList().containsKey(
						Short.toString(TBUserManager.getInstants().getCurrentUser().getUid())));
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly two rows, the app and the host, so the old uid must not remain listed beside the
		// new one.
		assertEquals(2, app.mArrUserList.size());
		// joined anew, the app has not the floor: it isn't let talk and the host hears nothing of it
		final short rejoined = TBUserManager.getInstants().getCurrentUser().getUid();
		// A second of running the looper gives any audio grant or recorder start time to take
		// effect before the checks below.
		end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertFalse(app.mApiConference.hasAudioPermission());
		assertFalse(TBUserManager.getInstants().getCurrentUser().EnabledAudio());
		assertFalse(app.mApiConference.m_audioRecorder.IsStart());
		// No audio PDU from the rejoined uid may reach the host, though audio sent under the
		// earlier uid may still be in the list.
		for (TBPduBase p : host.received) {
			assertFalse(p != null && p.getType() == 210 && ((TBPduMobileAudio) p).getuId() == rejoined);
		}

		// the chair removes the app
		server.kickOut(1001, TBUserManager.getInstants().getCurrentUser().getUid());
		// The server removes the app by its current uid, and the screen must finish with the
		// removal toast.
		waitFor("app leaves", () -> screen.get().isFinishing());
		assertEquals("您已被请出会议！", ShadowToast.getTextOfLatestToast());
		screen.pause().stop().destroy();

		// joined again, the app leaves when the chair closes the meeting
		app.mApiConference.JoinConference(list, (short) 0, 0, "李娜", "1234", "1001", "127.0.0.1",
				(short) server.getPort(), 10, "sitename", "", "周例会", "8", "1797818400");
		// The same list activity starts the second join, so conferenceScreen takes the next intent
		// it recorded.
		ActivityController<ConferenceActivity> again = conferenceScreen(list);
		// The toast only has to start with the closed text, so anything the app appends after it
		// is accepted.
		server.closeMeeting(1001, TBPduMobileKickOff.MOBILE_KICKOFF_REASON_MEETING_CLOSED);
		waitFor("app leaves the closed meeting", () -> again.get().isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("会议已关闭！"));
		again.pause().stop().destroy();
		host.net.close();
	}

	/**
	 * Two camera frames, dark then light, encoded before the main thread sends the first: the peer
	 * gets each as encoded, the first a key frame with SPS and its own picture.
	 */
	@Test
	public void eachRecordedFrameReachesThePeerAsEncoded() throws Exception {
		final Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		final CMobileApplication app = CMobileApplication.getInstance();
		app.mApiConference.setParm(parm(list.getResources()));
		app.mApiConference.setConfSink(new Handler());
		app.mApiConference.JoinConference(list, (short) 0, 0, "张伟", "", "4294967297", "127.0.0.1",
				(short) server.getPort(), 10, "sitename", "", "周例会", "8", "1800000000");
		final Peer peer = new Peer();
		byte[] join = new TBPduMobileJoin((short) 0, 0, "李娜", "", "4294967297", 0, 10, "sitename", "")
				.serializeToArchive().getData();
		assertEquals(0, peer.net.connect("127.0.0.1", server.getPort(), 4294967297L, join, join.length));
		ActivityController<ConferenceActivity> screen = conferenceScreen(list);
		final CVideoRecorder recorder = app.mApiConference.m_videoRecorder;
		waitFor("app records video", () -> recorder.isRecording());

		// Each frame is 1280×960 at 1.5 bytes per pixel, 1,843,200 bytes, the size of a 4:2:0
		// preview frame; one is filled with 0x10, the other with 0x70.
		byte[] dark = new byte[1280 * 960 * 3 / 2];
		Arrays.fill(dark, (byte) 0x10);
		byte[] light = new byte[dark.length];
		Arrays.fill(light, (byte) 0x70);
		// Frames go straight to the recorder's preview callback, and the main looper is not run
		// during the sleeps, so anything the recorder posts there waits until waitFor, by when
		// both frames have been handed over.
		recorder.onPreviewFrame(dark, null);
		Thread.sleep(100);
		recorder.onPreviewFrame(light, null);
		Thread.sleep(600);
		waitFor("peer gets both frames", () -> peer.videos().size() >= 2);
		byte[] first = peer.videos().get(0).getVideoData();
		byte[] second = peer.videos().get(1).getVideoData();
		// The frames must differ at byte 4, 0x67 for the first and 0x41 for the second, and each
		// must end with its own fill value, so the peer got two separate encodings in order.
		assertEquals(0x67, first[4]);
		assertEquals(0x10, first[first.length - 1]);
		assertEquals(0x41, second[4]);
		assertEquals(0x70, second[second.length - 1]);

		peer.net.close();
		app.mApiConference.ExitConference(true, true);
		shadowOf(Looper.getMainLooper()).idle();
		screen.pause().stop().destroy();
	}

	/**
	 * A join to meeting 1001 with a wrong password is refused and 重连 offered; the server is gone
	 * when it is tapped, so the reconnect fails before any conference screen: the next join, with the
	 * right password, must reach the conference screen and not be refused as already in a meeting.
	 */
	@Test
	public void aFailedReconnectBeforeTheScreenLetsTheNextJoinIn() throws Exception {
		// A seeded server makes meeting 1001 check its password, so the join with the wrong one is
		// refused and the 重连 dialog appears.
		server.stop();
		server = ConfServer.start(0, new State("stubs/backend/seed.json"));
		final Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		final CMobileApplication app = CMobileApplication.getInstance();
		app.mApiConference.setParm(parm(list.getResources()));
		app.mApiConference.setConfSink(new Handler());
		app.mApiConference.JoinConference(list, (short) 0, 0, "李娜", "wrong", "1001", "127.0.0.1",
				(short) server.getPort(), 10, "sitename", "", "周例会", "8", "1797818400");
		waitFor("重连 offered", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			Button ok = d instanceof AlertDialog && d.isShowing() ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) : null;
			return ok != null && "重连".contentEquals(ok.getText());
		});
		// Stopping the server before 重连 is tapped makes the reconnect unable to connect, so it
		// ends in the 加会失败 toast.
		server.stop();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("reconnect fails", () -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith("加会失败"));
		// A further second of running the looper lets late callbacks from the failed attempt run
		// before the next join.
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		// A fresh seeded server listens on a new port, which the next join gets; reaching
		// ConferenceActivity shows that the failed reconnect left the app outside any meeting.
		server = ConfServer.start(0, new State("stubs/backend/seed.json"));
		app.mApiConference.JoinConference(list, (short) 0, 0, "李娜", "1234", "1001", "127.0.0.1",
				(short) server.getPort(), 10, "sitename", "", "周例会", "8", "1797818400");
		ActivityController<ConferenceActivity> screen = conferenceScreen(list);
		app.mApiConference.ExitConference(true, true);
		shadowOf(Looper.getMainLooper()).idle();
		screen.pause().stop().destroy();
	}

	/** Each meeting left releases the microphone, and the next meeting joined records again. */
	@Test
	public void aMeetingLeftReleasesTheMicrophoneAndTheNextOneRecordsAgain() throws Exception {
		final Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		final CMobileApplication app = CMobileApplication.getInstance();
		app.mApiConference.setParm(parm(list.getResources()));
		app.mApiConference.setConfSink(new Handler());
		// The peer joins once before the loop and stays through both meetings, so each meeting has
		// a receiver for the app's audio.
		final Peer peer = new Peer();
		byte[] join = new TBPduMobileJoin((short) 0, 0, "李娜", "", "4294967297", 0, 10, "sitename", "")
				.serializeToArchive().getData();
		assertEquals(0, peer.net.connect("127.0.0.1", server.getPort(), 4294967297L, join, join.length));
		// Reflection reaches the AudioRecord inside CAudioRecorder so its state can be read after
		// each exit.
		Field mic = CAudioRecorder.class.getDeclaredField("m_audioRecorder");
		mic.setAccessible(true);
		for (int meeting = 0; meeting < 2; meeting++) {
			app.mApiConference.JoinConference(list, (short) 0, 0, "张伟", "", "4294967297", "127.0.0.1",
					(short) server.getPort(), 10, "sitename", "", "周例会", "8", "1800000000");
			ActivityController<ConferenceActivity> screen = conferenceScreen(list);
			// Clearing first means only audio from the current meeting satisfies the wait.
			peer.received.clear();
			waitFor("app's audio reaches the peer", () -> peer.last(210) != null);
			app.mApiConference.ExitConference(true, true);
			shadowOf(Looper.getMainLooper()).idle();
			screen.pause().stop().destroy();
			// After each exit the AudioRecord must report STATE_UNINITIALIZED, and the second pass
			// shows that a new meeting records again after that.
			assertEquals(AudioRecord.STATE_UNINITIALIZED, ((AudioRecord) mic.get(app.mApiConference.m_audioRecorder)).getState());
		}
		peer.net.close();
	}
}
