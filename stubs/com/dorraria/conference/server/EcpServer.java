/*
 * Replacement for the ECP web service of the conference site, which can't be had: SOAP 1.1 over
 * HTTP on this machine, answering the six operations that com.dorraria.mobile.ecp calls. Each
 * reply is <opResponse><return>XML document</return></opResponse>, the document holding the
 * tags that the result DTO reads. The meetings are this server's own list (the backend's seed has
 * none): two to start with, plus those made by createConference. Joins check the meeting
 * password and hand out the conference server's address.
 *
 * Start: EcpServer.start(port, confHost, confPort) (port 0 takes a free port); the service URL is
 * http://host:port/ecp (any path is taken).
 */
package com.dorraria.conference.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EcpServer implements HttpHandler {

	private static final String NAMESPACE = "http://schemas.xmlsoap.org/soap/encoding/";

	private static class Meeting {
		int id;
		String topic;
		String password;
		String host;
		String startTime; // seconds since the epoch
		String key;
	}

	private final HttpServer mHttp;
	private final String mConfHost;
	private final int mConfPort;
	private final List<Meeting> mMeetings = new ArrayList<Meeting>();
	private int mNextSequence = 1;

	private EcpServer(int port, String confHost, int confPort) throws IOException {
		mConfHost = confHost;
		mConfPort = confPort;
		addMeeting("周例会", "123456", "张伟", "1800000000");
		addMeeting("产品评审", "", "李娜", "1800003600");
		mHttp = HttpServer.create(new InetSocketAddress(port), 0);
		mHttp.createContext("/", this);
	}

	public static EcpServer start(int port, String confHost, int confPort) throws IOException {
		EcpServer server = new EcpServer(port, confHost, confPort);
		server.mHttp.start();
		return server;
	}

	public int getPort() {
		return mHttp.getAddress().getPort();
	}

	public void stop() {
		mHttp.stop(0);
	}

	private synchronized Meeting addMeeting(String topic, String password, String host, String startTime) {
		Meeting m = new Meeting();
		m.id = 1001 + mMeetings.size();
		m.topic = topic;
		m.password = password == null ? "" : password;
		m.host = host;
		m.startTime = startTime;
		m.key = "k" + m.id;
		mMeetings.add(m);
		return m;
	}

	private synchronized Meeting find(String id) {
		for (Meeting m : mMeetings) {
			if (String.valueOf(m.id).equals(id)) {
				return m;
			}
		}
		return null;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String reply;
		int status = 200;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element op = firstElement(firstElement(envelope, "Body"), null);
			Map<String, String> params = new HashMap<String, String>();
			for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					params.put(n.getLocalName(), n.getTextContent());
				}
			}
			String document = answer(op.getLocalName(), params);
			reply = envelope("<ns:" + op.getLocalName() + "Response xmlns:ns=\"" + NAMESPACE + "\"><return>"
					+ escape(document) + "</return></ns:" + op.getLocalName() + "Response>");
		} catch (Exception e) {
			status = 500;
			reply = envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>"
					+ escape(String.valueOf(e.getMessage())) + "</faultstring></soapenv:Fault>");
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The XML document that answers one operation. */
	private String answer(String op, Map<String, String> p) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		if ("createConference".equals(op)) {
			Meeting m = addMeeting(p.get("meetingTopic"), p.get("meetingPwd"), p.get("userDisplayName"),
					String.valueOf(System.currentTimeMillis() / 1000));
			ok(r);
			r.put("meetingId", m.id);
			r.put("meetingKey", m.key);
			r.put("msIp", mConfHost);
			r.put("msPort", mConfPort);
			return document("TbMeetingResult", r);
		} else if ("joinConference".equals(op) || "joinMoblieConference".equals(op)) {
			Meeting m = find(p.get("meetingId"));
			if (m == null || !m.password.equals(p.get("meetingPwd") == null ? "" : p.get("meetingPwd"))) {
				fail(r, m == null ? "会议不存在" : "会议密码错误");
				return document("TbMeetingResult", r);
			}
			ok(r);
			r.put("meetingId", m.id);
			r.put("msIp", mConfHost);
			r.put("msPort", mConfPort);
			r.put("meetingKey", m.key);
			synchronized (this) {
				r.put("userSequenceId", mNextSequence++);
			}
			if ("joinConference".equals(op)) {
				r.put("userId", r.get("userSequenceId"));
				r.put("joinKey", m.key);
				r.put("isUserHost", m.host.equals(p.get("userDisplayName")) ? 1 : 0);
				r.put("userDisplayName", p.get("userDisplayName"));
			} else {
				r.put("siteId", 10);
				r.put("siteName", p.get("siteUrl"));
			}
			return document("TbMeetingResult", r);
		} else if ("getMeetingInfo".equals(op)) {
			Meeting m = find(p.get("meetingId"));
			if (m == null) {
				fail(r, "会议不存在");
				return document("TbMeetingResult", r);
			}
			ok(r);
			r.put("meetingId", m.id);
			r.put("meetingTopic", m.topic);
			r.put("MeetingOriPwd", m.password);
			r.put("MeetingHostPwd", m.password);
			r.put("MeetingTimeZone", 8);
			r.put("meetingReallyStartTime", m.startTime);
			r.put("meetingOpenFlag", 1);
			r.put("hostName", m.host);
			r.put("meetingState", 1);
			return document("TbMeetingResult", r);
		} else if ("getSiteConferencegList".equals(op)) {
			ok(r);
			r.put("isUser", 1);
			r.put("userDisplayName", p.get("userName"));
			StringBuilder list = new StringBuilder();
			synchronized (this) {
				for (Meeting m : mMeetings) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("meetingId", m.id);
					item.put("meetingPwd", m.password);
					item.put("meetingTopic", m.topic);
					item.put("meetingStartTime", m.startTime);
					item.put("hostDisplayName", m.host);
					item.put("meetingState", 1);
					item.put("meetingRemark", "");
					item.put("meetingDuration", 60);
					item.put("MeetingTimeZone", 8);
					item.put("meetingOpenFlag", 1);
					item.put("isVoip", 1);
					item.put("mserverIp", mConfHost);
					list.append(document("meeting", item));
				}
			}
			r.put("meetingList", list);
			return document("TbMeetingResult", r);
		} else if ("getAIOServer".equals(op)) {
			ok(r);
			r.put("AIO_IP", mConfHost);
			r.put("AIO_PORT", mConfPort);
			return document("TbMeetingResult", r);
		}
		throw new IllegalArgumentException("unknown operation " + op);
	}

	private static void ok(Map<String, Object> r) {
		r.put("result", 0);
		r.put("error", "");
	}

	private static void fail(Map<String, Object> r, String error) {
		r.put("result", 1);
		r.put("error", error);
	}

	/** Values are escaped; a StringBuilder is markup put in as it is. */
	private static String document(String root, Map<String, Object> fields) {
		StringBuilder sb = new StringBuilder("<").append(root).append(">");
		for (Map.Entry<String, Object> e : fields.entrySet()) {
			Object v = e.getValue();
			sb.append("<").append(e.getKey()).append(">")
					.append(v instanceof StringBuilder ? v.toString() : escape(String.valueOf(v)))
					.append("</").append(e.getKey()).append(">");
		}
		return sb.append("</").append(root).append(">").toString();
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv="
				+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + body
				+ "</soapenv:Body></soapenv:Envelope>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Element firstElement(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("no " + localName + " element");
	}
}
