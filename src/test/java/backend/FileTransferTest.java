package backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talrolia.cache.util.http.BreakpointHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The cache library's breakpoint upload and ranged download against the replacement file server (its logger needs Android). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileTransferTest {
	private final BackendTest app = new BackendTest();

	@Before
	public void start() throws Exception {
		app.start();
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void largeFileGoesUpInPiecesAndDownloadsBack() throws Exception {
		byte[] data = new byte[200000];
		new Random(13).nextBytes(data);
		File file = File.createTempFile("bpup", ".bin");
		Files.write(file.toPath(), data);
		String base = "http://127.0.0.1:" + app.backend.filePort();
		String id = new BreakpointHttpClient().uploadBp(base + "/upload.do", null, file);
		assertTrue(id.startsWith("file="));
		File back = File.createTempFile("down", ".bin");
		Files.write(back.toPath(), new byte[] { data[0], data[1], data[2] });
		assertTrue(new BreakpointHttpClient().download(base + "/download.do?" + id, back));
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));
		file.delete();
		back.delete();
	}
}
