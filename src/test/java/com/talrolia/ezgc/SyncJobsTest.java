package com.talrolia.ezgc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonObject;

import com.talrolia.ezgc.manager.DownLoadManager;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.Message;
import com.talrolia.ezgc.service.SyncService;
import com.talrolia.ezgc.utils.LookUpAddress;
import com.talrolia.ezgc.utils.MediaPlayUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.ImServer;

/** After a login against the replacement backend: the address book syncs into the app's database, and a chat file goes up and down. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
	private Backend backend;
	private Application app;
	private TalkEngine engine;

	@Before
	public void start() throws Exception {
		System.setProperty(Constants.SERVER_HOST_PROPERTY, "127.0.0.1");
		backend = Backend.start();
		app = RuntimeEnvironment.getApplication();
		TalkEngine.clearInstance(app);
		engine = TalkEngine.getInstance(app);
		Constants.COMPANY_NUMBER = "888";
		assertTrue(engine.login("888", "8002", "123456"));
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void colleaguesDepartmentsAndClientsSyncIntoTheDatabase() throws Exception {
		assertEquals(3, engine.synDepData());
		assertEquals(3, engine.synEmployees());
		assertEquals(2, engine.synClients());
		assertEquals(2, engine.synClientCompany(0));
		// the engine writes its database on threads of its own; a fresh engine loads it as at an offline login
		TalkEngine.clearInstance(app);
		TalkEngine offline = TalkEngine.getInstance(app);
		offline.setUser(engine.getUser());
		for (int i = 0; i < 100 && (offline.getClients() == null || offline.getClients().size() < 2
				|| offline.getDepartments().size() < 3 || offline.getEmployees().size() < 3 || offline.getClientCompany().size() < 2); i++) {
			Thread.sleep(50);
			offline.loadDatabase();
		}
		assertEquals(3, offline.getDepartments().size());
		assertEquals("张伟", offline.getEmployees().get("8001.888").getName());
		assertTrue(offline.getClients().stream().anyMatch(c -> "赵敏".equals(c.getName())));
		assertEquals(1, offline.getMembers().get(2L).size());
		assertTrue(offline.getClientCompany().stream().anyMatch(c -> "华东贸易公司".equals(c.getCusName())));
	}

	/** A department sync with no change since the last one is no failure. */
	@Test
	public void departmentSyncWithNothingChangedSucceeds() {
		assertEquals(3, engine.synDepData());
		assertEquals(0, engine.synDepData());
		// -1: the request went well (Network); 1000 would be a failure
		assertEquals(-1, Constants.STATE);
	}

	/** Colleagues loaded from the database, as at an offline login, are found by their VAS id too. */
	@Test
	public void colleaguesLoadedFromTheDatabaseAreFoundByVasId() throws Exception {
		assertEquals(3, engine.synDepData());
		assertEquals(3, engine.synEmployees());
		TalkEngine.clearInstance(app);
		TalkEngine offline = TalkEngine.getInstance(app);
		offline.setUser(engine.getUser());
		for (int i = 0; i < 100 && offline.getEmployees().size() < 3; i++) {
			Thread.sleep(50);
			offline.loadDatabase();
		}
		assertEquals("张伟", offline.getEmployeeByVasId(201).getName());
	}

	/** The next client sync asks for what changed since the last one: a linkman saved meanwhile comes alone. */
	@Test
	public void clientSyncBringsWhatChangedSince() {
		assertEquals(2, engine.synClients());
		Map<String, String> linkman = new HashMap<String, String>();
		linkman.put("clientName", "周新");
		linkman.put("clientFirstCall", "13900000009");
		linkman.put("cusId", "1");
		assertTrue(engine.saveLinkman(linkman));
		assertEquals(1, engine.synClients());
		assertTrue(engine.getClients().stream().anyMatch(c -> "周新".equals(c.getName())));
	}

	/** A client changed on the server replaces its entry at the next sync; once every client is deleted there, the sync leaves none. */
	@Test
	public void clientSyncReplacesChangedClientsAndDropsDeletedOnes() {
		assertEquals(2, engine.synClients());
		JsonObject client = backend.state.find("clients", "clientId", 1);
		client.addProperty("station", "采购总监");
		backend.state.touch(client);
		assertEquals(1, engine.synClients());
		assertEquals(2, engine.getClients().size());
		assertTrue(engine.getClients().stream().anyMatch(c -> c.getId() == 1 && "采购总监".equals(c.getStation())));
		backend.state.delete(client);
		backend.state.delete(backend.state.find("clients", "clientId", 2));
		assertEquals(2, engine.synClients());
		assertEquals(0, engine.getClients().size());
	}

	/** The background sync's notification counts what came: everything first, then the one new colleague. */
	@Test
	public void backgroundSyncNotificationCountsWhatCame() throws Exception {
		assertEquals("同步完成，共 10 条", syncInBackground());
		JsonObject colleague = new JsonObject();
		colleague.addProperty("companyId", 1);
		colleague.addProperty("userName", "8004");
		colleague.addProperty("trueName", "赵磊");
		colleague.addProperty("departId", 2);
		backend.state.add("employees", "userId", colleague);
		assertEquals("同步完成，共 1 条", syncInBackground());
	}

	/** The background sync files each colleague under a department, also when the department answer comes late. */
	@Test
	public void backgroundSyncFilesColleaguesUnderTheirDepartments() throws Exception {
		// the login screen loads the (empty) database before the home screen starts the sync
		engine.loadDatabase();
		ImServer.Handler departments = ReflectionHelpers.<Map<String, ImServer.Handler>>getField(backend, "imHandlers").get("IMsyncDept");
		// the department answer waits, the backend free meanwhile, until the colleagues, if asked for, have been filed
		Map<Long, List<EmployeesInfo>> before = engine.getMembers();
		backend.im("IMsyncDept", r -> {
			try {
				for (int i = 0; i < 40 && engine.getMembers() == before; i++) {
					backend.state.wait(50);
				}
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return departments.handle(r);
		});
		syncInBackground();
		assertEquals("李娜", engine.getMembers().get(2L).get(0).getName());
	}

	/** Runs the sync service as the app starts it; the text of its notification once it has stopped. */
	private String syncInBackground() throws InterruptedException {
		ServiceController<SyncService> sync = Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
		for (int i = 0; i < 200 && !shadowOf(sync.get()).isStoppedBySelf(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		sync.destroy();
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		return shown.extras.getString(Notification.EXTRA_TEXT);
	}

	@Test
	public void fileUploadedFromChatDownloadsBack() throws Exception {
		byte[] photo = { (byte) 0xFF, (byte) 0xD8, 13, 10, 45, 45, 0, 7 };
		String resp = MediaPlayUtil.fileUpload(photo, "a.jpg", engine.getUser().getCompanyModile(),
				engine.getUser().getUserName());
		assertNotNull(resp);
		// ChatActivity.ImgUploadTask puts the address in the message; its reader maps it back to the file server
		Message msg = new Message("8002.888", "8001.888", (byte) 33);
		msg.setPictureURL(LookUpAddress.getNewFileUrl2Send(Constants.server("http://files.example/download.do?") + resp));
		File sd = Files.createTempDirectory("sd").toFile();
		DownLoadManager down = new DownLoadManager(app);
		down.downLoad(new URL(msg.getPictureURL()), null, sd.getPath());
		assertEquals(4, Constants.DownCode);
		assertArrayEquals(photo, Files.readAllBytes(new File(down.getPath()).toPath()));
		assertTrue(down.getPath().endsWith("/a.jpg"));
	}

	/** A download that cannot reach the server reports a failure, not the outcome of the one before. */
	@Test
	public void unreachableDownloadReportsFailure() throws Exception {
		Constants.DownCode = 4;
		File sd = Files.createTempDirectory("sd").toFile();
		new DownLoadManager(app).downLoad(new URL("http://127.0.0.1:1/download.do?a.jpg"), null, sd.getPath());
		assertEquals(2, Constants.DownCode);
	}
}
