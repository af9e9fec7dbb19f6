/*
 * Checks that a bus client built on HttpClientForAndroid POSTs its request as the form text
 * "content=" followed by JSON, and returns the reply as one string. A local HttpServer records the
 * posted body and answers with a two-line JSON reply. The test then parses what was sent.
 */
package com.talrolia.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.talrolia.bus.common.SrtDataHead;
import com.talrolia.bus.common.utils.GsonUtil;
import com.talrolia.bus.http.webapi.WebApiSrtRequest;
import com.talrolia.bus.http.webapi.client.common.HttpClientForAndroid;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** A data bus request: the request as JSON in "content=", POSTed, the reply read whole. */
public class WebApiRequestTest {

	/** A caller of the bus, built the way the app's GsonMethods builds its requests. */
	static class BusClient extends HttpClientForAndroid {
		/**
		 * Fills the inherited request with a head command and a content string, then posts it,
		 * serialized by GsonUtil, to the given URL.
		 */
		String call(String url) throws Exception {
			SrtDataHead head = new SrtDataHead();
			head.setCommand("ezgJmsFindCompanyByPhoneNO");
			request.setHead(head);
			request.setReqContent("13800000000");
			return post("content=" + new GsonUtil<WebApiSrtRequest, Map<String, Object>>().toJson(request), url);
		}
	}

	@Test
	public void postSendsTheRequestJsonAndJoinsTheReplyLines() throws Exception {
		final AtomicReference<String> body = new AtomicReference<String>();
		// Port 0 lets the system pick a free port; the bound port is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/httpDataBus/HttpApiSrtDataBus", ex -> {
			body.set(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The reply holds a line break, so the expected result without it shows that post
			// joins the reply lines with nothing between them.
			byte[] reply = "{\"result\":\n\"0\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/httpDataBus/HttpApiSrtDataBus";

			assertEquals("{\"result\":\"0\"}", new BusClient().call(url));
			assertTrue(body.get().startsWith("content="));
			// substring(8) drops the eight characters of "content=" before the JSON is parsed.
			JsonObject sent = JsonParser.parseString(body.get().substring(8)).getAsJsonObject();
			assertEquals("ezgJmsFindCompanyByPhoneNO", sent.getAsJsonObject("head").get("command").getAsString());
			assertEquals("13800000000", sent.get("reqContent").getAsString());
			assertTrue(sent.has("clientIP"));
		} finally {
			server.stop(0);
		}
	}
}
