/*
 * Runs the cache library's download cache, memory cache and BreakpointHttpClient against a local
 * HttpServer under Robolectric. Before each test, startServer opens a fresh server with three
 * contexts: a download handler, a plain upload handler and a piece-wise upload handler. The
 * download handler serves a fixed random file, whole or by byte range, and counts each request.
 * Both upload handlers append the multipart file part to a shared buffer. Tests compare downloaded
 * files or uploaded bytes with the served file and check request counts, and stopServer closes the
 * server after each test.
 */
package com.talrolia.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talrolia.cache.android.AndroidBuildCacheFactory;
import com.talrolia.cache.core.CacheListenerImpl;
import com.talrolia.cache.core.MemoryCache;
import com.talrolia.cache.core.config.CacheConfigure;
import com.talrolia.cache.download.URLConnectionLoadResource;
import com.talrolia.cache.key.StringCacheKey;
import com.talrolia.cache.util.http.BreakpointHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The cache library against a small file server: its download cache, resumable download and
 * resumable upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheLibraryTest {

	/**
	 * Served content, seeded with Random(1) in startServer so every run gets the same 150000
	 * bytes.
	 */
	private final byte[] file = new byte[150000];
	/**
	 * Requests reaching the download handler, whether whole or ranged.
	 */
	private final AtomicInteger gets = new AtomicInteger();
	/**
	 * Every multipart file part that either upload handler received, in arrival order.
	 */
	private final ByteArrayOutputStream uploaded = new ByteArrayOutputStream();
	private HttpServer server;
	/**
	 * Stays 0 until a test records the bound port; startServer binds to it, so 0 means any free
	 * port and a recorded value rebinds that same port.
	 */
	private int port;
	private String base;

	@Before
	public void startServer() throws IOException {
		new Random(1).nextBytes(file);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/download.do", this::download);
		server.createContext("/upload.do", ex -> {
			filePart(ex);
			reply(ex, 200, null, "id=7".getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/uploadbp.do", this::uploadPiece);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void downloadCacheFetchesOnceThenServesFromFile() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CacheControl<String> cache = AndroidBuildCacheFactory.getFileCacheInstance();
		String url = base + "/download.do?file=photo.jpg";

		// The second fetch must come from the cache's file, so the handler count stays at 1.
		assertArrayEquals(file, cache.ObtainData(url).toByteArray());
		assertArrayEquals(file, cache.ObtainData(url).toByteArray());
		assertEquals(1, gets.get());
	}

	@Test
	public void memoryCacheKeepsWhatTheKeysLoaderFetched() throws CacheException {
		MemoryCache<CacheKey<String>> cache = new MemoryCache<CacheKey<String>>(
				new CacheConfigure(1 << 20, new CacheListenerImpl(), new URLConnectionLoadResource()));
		String url = base + "/download.do?file=photo.jpg";
		assertArrayEquals(file, cache.Obtain(new StringCacheKey(url, new URLConnectionLoadResource())).toByteArray());
		assertEquals(1, gets.get());
	}

	@Test
	public void fetchWhileTheServerIsDownCachesNothing() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CacheControl<String> cache = AndroidBuildCacheFactory.getFileCacheInstance();
		String url = base + "/download.do?file=later.jpg";
		// Keeping the port lets startServer reopen the server at the same address, so url stays
		// valid after the restart.
		port = server.getAddress().getPort();
		stopServer();

		// With nothing listening the fetch yields null; the fetch that succeeds after the restart
		// shows the failure left no entry behind.
		assertNull(cache.ObtainData(url));
		startServer();
		assertArrayEquals(file, cache.ObtainData(url).toByteArray());
	}

	@Test
	public void downloadResumesAPartialFileByRanges() throws IOException {
		File target = File.createTempFile("partial", ".bin");
		try (FileOutputStream out = new FileOutputStream(target)) {
			// The file holds the first 1000 bytes, so the client should ask for "bytes=1000-" and
			// append the 149000 bytes the handler returns.
			out.write(file, 0, 1000);
		}
		assertTrue(new BreakpointHttpClient().download(base + "/download.do", target));
		assertArrayEquals(file, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void resumeFromAServerWithoutRangesEnds() throws Exception {
		// a server without ranges: the whole file for every GET
		server.createContext("/whole.do", ex -> reply(ex, 200, null, file));
		File target = File.createTempFile("partial", ".bin");
		try (FileOutputStream out = new FileOutputStream(target)) {
			out.write(file, 0, 1000);
		}
		// on its own thread, so a download that never ends fails here; stopping the server ends it
		Future<Boolean> done = Executors.newSingleThreadExecutor()
				.submit(() -> new BreakpointHttpClient().download(base + "/whole.do", target));
		// /whole.do ignores Range and always answers 200 with the full file, so a resume cannot go
		// on by range; the download must report false within the 20 second limit.
		assertFalse(done.get(20, TimeUnit.SECONDS));
	}

	@Test
	public void uploadOfALargeFileGoesAsProbeThenRanges() throws IOException {
		File source = File.createTempFile("upload", ".bin");
		Files.write(source.toPath(), file);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", "8001");

		// The parts received by both handlers, joined in arrival order, must equal the source
		// file.
		assertEquals("id=7", new BreakpointHttpClient().uploadBp(base + "/upload.do", params, source));
		assertArrayEquals(file, uploaded.toByteArray());
	}

	@Test
	public void uploadAnsweredInChunksReturnsTheReply() throws IOException {
		// the reply comes in chunks, without a Content-Length
		server.createContext("/chunked.do", ex -> {
			ex.getRequestBody().readAllBytes();
			// A length of 0 makes HttpServer send the body chunked, with no Content-Length header.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("id=7".getBytes(StandardCharsets.UTF_8));
			ex.close();
		});
		File source = File.createTempFile("upload", ".bin");
		Files.write(source.toPath(), "a small file".getBytes(StandardCharsets.UTF_8));
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", "8001");

		assertEquals("id=7", new BreakpointHttpClient().upload(base + "/chunked.do", params, source));
	}

	/** Whole file, or with Range "bytes=s-e" the slice and Content-Range "bytes s-e/total". */
	private void download(HttpExchange ex) throws IOException {
		gets.incrementAndGet();
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null) {
			reply(ex, 200, null, file);
			return;
		}
		// For example, "bytes=1000-" gives start 1000 and, with its empty end, end 149999;
		// "bytes=0-999999" has its end clamped to 149999.
		Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		m.find();
		int start = Integer.parseInt(m.group(1));
		int end = m.group(2).isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(m.group(2)), file.length - 1);
		// copyOfRange excludes its upper bound, hence end + 1; start 1000 and end 149999 give
		// 149000 bytes with Content-Range "bytes 1000-149999/150000".
		reply(ex, 206, "bytes " + start + "-" + end + "/" + file.length, Arrays.copyOfRange(file, start, end + 1));
	}

	/** Range "bytes=s-e/total": appends the piece, answers 206 with the next offset after '/'. */
	private void uploadPiece(HttpExchange ex) throws IOException {
		Matcher m = Pattern.compile("bytes=(\\d+)-(\\d+)/(\\d+)").matcher(ex.getRequestHeaders().getFirst("Range"));
		m.find();
		byte[] piece = filePart(ex);
		// The offset after the piece: a 4096-byte piece at start 0 gives next 4096 and
		// Content-Range "bytes 0-4095/4096", whose number after '/' is where the client continues.
		int next = Integer.parseInt(m.group(1)) + piece.length;
		reply(ex, 206, "bytes " + m.group(1) + "-" + (next - 1) + "/" + next, new byte[0]);
	}

	/** Appends the bytes of the "efile1" part of a multipart body to uploaded and returns them. */
	private byte[] filePart(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		// ISO-8859-1 maps each byte to one char, so indexes found in text are valid byte offsets
		// into body.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		// Skips the nine characters of "boundary="; delimiters in the body are that value prefixed
		// with "--".
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		int name = text.indexOf("name=\"efile1\"");
		// The part's data starts after the blank line that ends its headers and ends before the
		// CRLF that precedes the next delimiter.
		int start = text.indexOf("\r\n\r\n", name) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		byte[] part = Arrays.copyOfRange(body, start, end);
		uploaded.write(part);
		return part;
	}

	private static void reply(HttpExchange ex, int status, String contentRange, byte[] body) throws IOException {
		if (contentRange != null) {
			ex.getResponseHeaders().set("Content-Range", contentRange);
		}
		// -1 tells HttpServer there is no body, since 0 would switch to chunked encoding.
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
