package com.talrolia.ezgc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talrolia.ezgc.manager.DownLoadManager;
import com.talrolia.ezgc.model.Message;
import com.talrolia.ezgc.utils.LookUpAddress;
import com.talrolia.ezgc.utils.MediaPlayUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;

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
				|| offline.getEmployees().size() < 3 || offline.getClientCompany().size() < 2); i++) {
			Thread.sleep(50);
			offline.loadDatabase();
		}
		assertEquals(3, offline.getDepartments().size());
		assertEquals("张伟", offline.getEmployees().get("8001.888").getName());
		assertTrue(offline.getClients().stream().anyMatch(c -> "赵敏".equals(c.getName())));
		assertEquals(1, offline.getMembers().get(2L).size());
		assertTrue(offline.getClientCompany().stream().anyMatch(c -> "华东贸易公司".equals(c.getCusName())));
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
}
