/*
 * Replacement for the ECP web service of the conference site, which can't be had: SOAP 1.1 over
 * HTTP on this machine, answering the six operations that com.dorraria.mobile.ecp calls. Each
 * reply is <opResponse><return>XML document</return></opResponse>, the document holding the
 * tags that the result DTO reads. The meetings are the backend's table "meetings" (meeting_id,
 * companyId = VAS company id, meeting_topic, host_displayname, meeting_plan_time, meeting_status,
 * meeting_pwd, site_key); a site's list is that of the user's company, createConference adds to
 * the table for an employee, joins check the meeting password and hand out the conference
 * server's address.
 *
 * Start: EcpServer.start(port, backend.state, confHost, confPort) (port 0 takes a free port); the
 * service URL is http://host:port/ecp (any path is taken).
 */
package com.dorraria.conference.server;

import backend.State;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EcpServer implements HttpHandler {

	private static final String NAMESPACE = "http://schemas.xmlsoap.org/soap/encoding/";
	private static final String TIME_ZONE = "8";

	private final HttpServer mHttp;
	private final State mState;
	private final String mConfHost;
	private final int mConfPort;
	private int mNextSequence = 1;

	private EcpServer(int port, State state, String confHost, int confPort) throws IOException {
		mState = state;
		mConfHost = confHost;
		mConfPort = confPort;
		mHttp = HttpServer.create(new InetSocketAddress(port), 0);
		mHttp.createContext("/", this);
	}

	public static EcpServer start(int port, State state, String confHost, int confPort) throws IOException {
		EcpServer server = new EcpServer(port, state, confHost, confPort);
		server.mHttp.start();
		return server;
	}

	public int getPort() {
		return mHttp.getAddress().getPort();
	}

	public void stop() {
		mHttp.stop(0);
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
			String document;
			synchronized (mState) {
				document = answer(op.getLocalName(), params);
			}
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
		if ("createConference".equals(op) && company(p.get("userName")) == null) {
			fail(r, "用户不存在");
		} else if ("createConference".equals(op)) {
			JsonObject m = new JsonObject();
			m.addProperty("companyId", State.num(company(p.get("userName")), "vasCompanyId"));
			m.addProperty("meeting_topic", p.get("meetingTopic"));
			m.addProperty("host_displayname", p.get("userDisplayName"));
			m.addProperty("meeting_plan_time", format().format(new Date()));
			m.addProperty("meeting_status", 1);
			m.addProperty("meeting_pwd", p.get("meetingPwd") == null ? "" : p.get("meetingPwd"));
			mState.add("meetings", "meeting_id", m);
			m.addProperty("site_id", State.str(m, "meeting_id"));
			m.addProperty("site_key", "k" + State.str(m, "meeting_id"));
			ok(r);
			r.put("meetingId", State.str(m, "meeting_id"));
			r.put("meetingKey", State.str(m, "site_key"));
			r.put("msIp", mConfHost);
			r.put("msPort", mConfPort);
		} else if ("joinConference".equals(op) || "joinMoblieConference".equals(op)) {
			JsonObject m = mState.find("meetings", "meeting_id", p.get("meetingId"));
			String pwd = p.get("meetingPwd") == null ? "" : p.get("meetingPwd");
			if (m == null || !State.str(m, "meeting_pwd").equals(pwd)) {
				fail(r, m == null ? "会议不存在" : "会议密码错误");
			} else {
				ok(r);
				r.put("meetingId", State.str(m, "meeting_id"));
				r.put("msIp", mConfHost);
				r.put("msPort", mConfPort);
				r.put("meetingKey", State.str(m, "site_key"));
				r.put("userSequenceId", mNextSequence++);
				if ("joinConference".equals(op)) {
					r.put("userId", r.get("userSequenceId"));
					r.put("joinKey", State.str(m, "site_key"));
					r.put("isUserHost", State.str(m, "host_displayname").equals(p.get("userDisplayName")) ? 1 : 0);
					r.put("userDisplayName", p.get("userDisplayName"));
				} else {
					r.put("siteId", State.str(m, "site_id"));
					r.put("siteName", p.get("siteUrl"));
				}
			}
		} else if ("getMeetingInfo".equals(op)) {
			JsonObject m = mState.find("meetings", "meeting_id", p.get("meetingId"));
			if (m == null) {
				fail(r, "会议不存在");
			} else {
				ok(r);
				r.put("meetingId", State.str(m, "meeting_id"));
				r.put("meetingTopic", State.str(m, "meeting_topic"));
				r.put("MeetingOriPwd", State.str(m, "meeting_pwd"));
				r.put("MeetingHostPwd", State.str(m, "meeting_pwd"));
				r.put("MeetingTimeZone", TIME_ZONE);
				r.put("meetingReallyStartTime", seconds(State.str(m, "meeting_plan_time")));
				r.put("meetingOpenFlag", 1);
				r.put("hostName", State.str(m, "host_displayname"));
				r.put("meetingState", State.str(m, "meeting_status"));
			}
		} else if ("getSiteConferencegList".equals(op)) {
			JsonObject employee = mState.find("employees", "userName", p.get("userName"));
			List<JsonObject> meetings = employee == null ? new ArrayList<JsonObject>()
					: mState.findAll("meetings", "companyId", State.num(company(p.get("userName")), "vasCompanyId"));
			ok(r);
			r.put("isUser", employee == null ? 0 : 1);
			r.put("userDisplayName", State.str(employee, "trueName"));
			StringBuilder list = new StringBuilder();
			for (JsonObject m : meetings) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("meetingId", State.str(m, "meeting_id"));
				item.put("meetingPwd", State.str(m, "meeting_pwd"));
				item.put("meetingTopic", State.str(m, "meeting_topic"));
				item.put("meetingStartTime", seconds(State.str(m, "meeting_plan_time")));
				item.put("hostDisplayName", State.str(m, "host_displayname"));
				item.put("meetingState", State.str(m, "meeting_status"));
				item.put("meetingRemark", "");
				item.put("meetingDuration", 60);
				item.put("MeetingTimeZone", TIME_ZONE);
				item.put("meetingOpenFlag", 1);
				item.put("isVoip", 1);
				item.put("mserverIp", mConfHost);
				list.append(document("meeting", item));
			}
			r.put("meetingList", list);
		} else if ("getAIOServer".equals(op)) {
			ok(r);
			r.put("AIO_IP", mConfHost);
			r.put("AIO_PORT", mConfPort);
		} else {
			throw new IllegalArgumentException("unknown operation " + op);
		}
		return document("TbMeetingResult", r);
	}

	/** The company of the employee with this user name, or null. */
	private JsonObject company(String userName) {
		JsonObject employee = mState.find("employees", "userName", userName);
		return employee == null ? null : mState.find("companies", "companyId", State.str(employee, "companyId"));
	}

	/** Plan times are "yyyy-MM-dd HH:mm:ss" in time zone +8; the service gives seconds. */
	private static SimpleDateFormat format() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT+" + TIME_ZONE));
		return format;
	}

	private static String seconds(String planTime) {
		try {
			return String.valueOf(format().parse(planTime).getTime() / 1000);
		} catch (ParseException e) {
			return "";
		}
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
