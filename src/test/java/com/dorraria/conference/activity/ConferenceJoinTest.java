package com.dorraria.conference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dorraria.base.application.CMobileApplication;
import com.dorraria.base.pdu.TBArchiveUtil;
import com.dorraria.base.pdu.TBPduBase;
import com.dorraria.conference.client.ConferenceClient;
import com.dorraria.conference.client.TBUserManager;
import com.dorraria.conference.client.TbConfNative;
import com.dorraria.conference.pdu.TBPduMobileAudio;
import com.dorraria.conference.pdu.TBPduMobileJoin;
import com.dorraria.conference.pdu.TBPduMobileLeft;
import com.dorraria.conference.pdu.TBPduMobileUser;
import com.dorraria.conference.pdu.TBPduMobileWB;
import com.dorraria.conference.server.ConfServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/**
 * Two participants in one meeting on the server replacement: the app (ApiConference, as
 * VideoConferenceListActivity joins, then ConferenceActivity) and a second client on the same
 * transport.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConferenceJoinTest {

	private ConfServer server;

	/** The other participant: what the server sends it, parsed as the SDK does. */
	private static class Peer extends ConferenceClient {
		final List<TBPduBase> received = new CopyOnWriteArrayList<TBPduBase>();
		final TbConfNative net = new TbConfNative(this);

		@Override
		public void OnData(int data_type, int nRef1, int nRef2, int nRef3, byte[] user_buf) {
			received.add(TBArchiveUtil.getPduArchive(user_buf, 0, user_buf.length));
		}

		@Override
		public void OnClose(int reason) {
		}

		TBPduBase last(int type) {
			TBPduBase found = null;
			for (TBPduBase p : received) {
				if (p != null && p.getType() == type) {
					found = p;
				}
			}
			return found;
		}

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

	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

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
				"id:surface_remotevideo", "layout:conference_conf", "menu:conference", "raw:handclap" };
		Map<String, Integer> parm = new HashMap<String, Integer>();
		for (String name : names) {
			String[] typeName = name.split(":");
			parm.put(typeName[1], res.getIdentifier(typeName[1], typeName[0], "com.talrolia.ezgc"));
		}
		return parm;
	}

	@Test
	public void twoJoinSeeEachOtherShareAnImageAndOneLeaves() throws Exception {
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

		// the app's join ends in ConferenceActivity, where each sees the other
		waitFor("ConferenceActivity started", () -> shadowOf(list).peekNextStartedActivity() != null);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(ConferenceActivity.class.getName(), started.getComponent().getClassName());
		final ConferenceActivity conf = Robolectric.buildActivity(ConferenceActivity.class, started).setup().get();
		waitFor("app lists the peer", () -> listShows("李娜"));
		waitFor("peer lists the app", () -> peer.hasUser("张伟"));
		final short appUid = TBUserManager.getInstants().getCurrentUser().getUid();
		assertTrue(appUid > 0);

		// audio is granted on request and relayed
		waitFor("app's audio reaches the peer", () -> peer.last(210) != null);
		assertEquals(appUid, ((TBPduMobileAudio) peer.last(210)).getuId());

		// a picture sent from the conference screen becomes the whiteboard page of both
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Uri uri = Uri.parse("content://media/external/images/media/1");
		shadowOf(conf.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
		conf.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(uri));
		waitFor("peer gets the page", () -> peer.last(172) != null);
		TBPduMobileWB page = (TBPduMobileWB) peer.last(172);
		assertTrue(page.getDwWidth() > 0);
		assertTrue(page.getDwDataSize() > 0);
		waitFor("app shows the page", () -> app.whiteBoradBmp != null && app.m_stateShare == 3);

		// the peer leaves: the app's list drops it
		byte[] left = new TBPduMobileLeft((short) 0, 0, "李娜", "4294967297").serializeToArchive().getData();
		peer.net.sendData((short) 1, 0, left, false);
		waitFor("app drops the peer", () -> !listShows("李娜"));
		peer.net.close();

		// the app leaves: the conference screen closes
		app.mApiConference.ExitConference(true, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(conf.isFinishing());
	}
}
