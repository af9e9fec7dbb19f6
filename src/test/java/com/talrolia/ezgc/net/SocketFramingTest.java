/*
 * Checks both socket clients byte by byte against a one-shot loopback server that runs on a single
 * worker thread. serve reads the 16-byte request header and takes the body length from it:
 * big-endian in bytes 0-3 for IM, little-endian in bytes 8-9 for EServer. It then reads and
 * inflates the body and answers with a header in the same framing and a raw-deflated reply. Each
 * test checks that the client returns the reply text, then inspects the header bytes and the
 * decoded body that the server kept.
 */
package com.talrolia.ezgc.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talrolia.ezgc.Constants;

/** The two socket framings: IM (length BE at 0-3) and EServer (length LE at 8-9), raw deflate bodies. */
@RunWith(RobolectricTestRunner.class)
public class SocketFramingTest {

	/**
	 * The single worker thread runs serve's accept, read and answer cycle while the test thread
	 * drives the client.
	 */
	private final ExecutorService pool = Executors.newSingleThreadExecutor();

	/** Accepts one request, keeps its header and inflated body, answers with the given frame. */
	private Future<byte[][]> serve(final ServerSocket ss, final boolean im, final byte[] replyHeader, final String reply) {
		return pool.submit(() -> {
			try (Socket s = ss.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] head = new byte[16];
				in.readFully(head);
				// Example: IM header bytes 00 00 01 2C give 300. For EServer, byte 8 = 2C and byte
				// 9 = 01 also give 300, low byte first. Each byte is masked with 0xff so that a
				// byte with its sign bit set does not spread ones into the high bits.
				int len = im ? ((head[0] & 0xff) << 24 | (head[1] & 0xff) << 16 | (head[2] & 0xff) << 8 | (head[3] & 0xff))
						: ((head[8] & 0xff) | (head[9] & 0xff) << 8);
				byte[] body = new byte[len];
				in.readFully(body);
				byte[] deflated = deflate(reply.getBytes("UTF-8"));
				if (im) {
					// The reply header mirrors the request framing. For a 300-byte deflated reply,
					// IM writes 00 00 01 2C into bytes 0-3 and EServer writes 2C 01 into bytes
					// 8-9; each cast keeps only the low byte.
					replyHeader[0] = (byte) (deflated.length >> 24);
					replyHeader[1] = (byte) (deflated.length >> 16);
					replyHeader[2] = (byte) (deflated.length >> 8);
					replyHeader[3] = (byte) deflated.length;
				} else {
					replyHeader[8] = (byte) deflated.length;
					replyHeader[9] = (byte) (deflated.length >> 8);
				}
				// Byte 15 gets the same 0x10 that the tests expect in requests; every other byte
				// stays as the caller's array had it, all zero here.
				replyHeader[15] = 0x10;
				OutputStream out = s.getOutputStream();
				out.write(replyHeader);
				out.write(deflated);
				out.flush();
				// Hands the raw request header and the inflated request body to the test, which
				// reads them after the client call has returned.
				return new byte[][] { head, inflate(body) };
			}
		});
	}

	private static byte[] deflate(byte[] data) {
		// Passing true for nowrap gives raw deflate, with no zlib header or checksum; the clients'
		// replies decode in the tests only in that form.
		Deflater d = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		d.setInput(data);
		d.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// Runs until the compressor reports finished; each deflate call fills at most 1024 bytes
		// of the buffer.
		while (!d.finished()) {
			out.write(buf, 0, d.deflate(buf));
		}
		return out.toByteArray();
	}

	private static byte[] inflate(byte[] data) throws Exception {
		Inflater i = new Inflater(true);
		i.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// Stops at the end of the stream or when the input runs out, so a cut-off body returns
		// what was decoded instead of looping.
		while (!i.finished() && !i.needsInput()) {
			out.write(buf, 0, i.inflate(buf));
		}
		return out.toByteArray();
	}

	@Test
	public void imFrameCarriesBigEndianLengthAndRawDeflatedJson() throws Exception {
		// Port 0 lets the system pick a free port, with a backlog of 1 and bound to loopback only;
		// the chosen port is passed to the client as a string.
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("command", "IMcallOut");
			params.put("tel", "13800000000");
			String json = NetMethods.pingJson(params);
			// The reply holds a non-ASCII character, so the round trip also checks UTF-8 on both
			// sides of the deflate.
			Future<byte[][]> got = serve(ss, true, new byte[16], "{\"result\":\"1\",\"cause\":\"好\"}");
			IMSocketClient client = new IMSocketClient("127.0.0.1", String.valueOf(ss.getLocalPort()));

			assertEquals("{\"result\":\"1\",\"cause\":\"好\"}", client.replyMsgData(json));
			// The server's result is collected after the client returns, with a 10-second limit so
			// that a hung exchange fails instead of blocking.
			byte[][] req = got.get(10, TimeUnit.SECONDS);
			assertEquals(0x10, req[0][15]);
			// In an IM header only bytes 0-3 and 15 may carry values; bytes 4 through 14 must be
			// zero.
			for (int i = 4; i < 15; i++) {
				assertEquals(0, req[0][i]);
			}
			String sent = new String(req[1], "UTF-8");
			assertTrue(sent, sent.contains("\"command\":\"IMcallOut\"") && sent.contains("\"tel\":\"13800000000\""));
			client.close();
		}
	}

	@Test
	public void eServerFrameCarriesLittleEndianLengthAndRawDeflatedXml() throws Exception {
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.XNUCValidateActionReq);
			params.put("queryParam", "42");
			String xml = EServerNetMethods.createDataBag(params);
			String reply = "<message><user><command>XNUCValidateActionResp</command></user><body><result>11</result></body></message>";
			Future<byte[][]> got = serve(ss, false, new byte[16], reply);
			EServerSocketClient client = new EServerSocketClient("127.0.0.1", String.valueOf(ss.getLocalPort()));

			assertEquals(reply, client.replyMsgData(xml));
			byte[][] req = got.get(10, TimeUnit.SECONDS);
			// In an EServer header bytes 14 and 15 hold fixed values and the length sits in bytes
			// 8-9, so bytes 0-3 must all be zero.
			assertEquals(0x04, req[0][14]);
			assertEquals(0x10, req[0][15]);
			assertEquals(0, req[0][0] | req[0][1] | req[0][2] | req[0][3]);
			String sent = new String(req[1], "UTF-8");
			assertTrue(sent, sent.startsWith("<message>") && sent.contains("<command>XNUCValidateActionReq</command>")
					&& sent.contains("<queryParam>42</queryParam>"));
			client.close();
		}
	}
}
