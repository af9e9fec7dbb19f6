package backend;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The replacement backend spoken to over the app's own frames and HTTP calls. */
public class BackendTest {
	Backend backend;

	@Before
	public void start() throws Exception {
		backend = new Backend("stubs/backend/seed.json");
		backend.start(0, 0, 0, 0);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void loginByCompanyExtensionAndPassword() throws Exception {
		JsonObject ok = im("{\"command\":\"IMloginNew\",\"account\":\"888\",\"em\":\"8002\",\"vas_pwd\":\"123456\"}");
		assertEquals("1", ok.get("result").getAsString());
		assertEquals("李娜", ok.getAsJsonObject("user").get("trueName").getAsString());
		assertEquals("销售部", ok.getAsJsonObject("user").get("departName").getAsString());
		assertEquals(String.valueOf(LoginArea.WRONG_PASSWORD),
				im("{\"command\":\"IMloginNew\",\"account\":\"888\",\"em\":\"8002\",\"vas_pwd\":\"x\"}").get("code").getAsString());
		assertEquals(String.valueOf(LoginArea.NO_COMPANY),
				im("{\"command\":\"IMloginNew\",\"account\":\"999\",\"em\":\"8002\",\"vas_pwd\":\"123456\"}").get("code").getAsString());
	}

	@Test
	public void passwordChangeOverEServerFrame() throws Exception {
		// "a&b" as EServerNetMethods and XmlSpecificSymbolParser put it on the wire
		String wrong = es("OAModifyUserPwdReq", "<companyId>101</companyId>\n<userId>202</userId>\n<oldPassword>x</oldPassword>\n"
				+ "<firstPassword>aSC_YUHAO_ANDamp;b</firstPassword>\n<secondPassword>aSC_YUHAO_ANDamp;b</secondPassword>\n");
		assertEquals("0", EServer.Request.value(wrong, "result"));
		String ok = es("OAModifyUserPwdReq", "<companyId>101</companyId>\n<userId>202</userId>\n<oldPassword>123456</oldPassword>\n"
				+ "<firstPassword>aSC_YUHAO_ANDamp;b</firstPassword>\n<secondPassword>aSC_YUHAO_ANDamp;b</secondPassword>\n");
		assertEquals("OAModifyUserPwdResp", EServer.Request.value(ok, "command"));
		assertEquals("1", EServer.Request.value(ok, "result"));
		assertEquals("1", im("{\"command\":\"IMloginNew\",\"account\":\"888\",\"em\":\"8002\",\"vas_pwd\":\"a&b\"}")
				.get("result").getAsString());
	}

	@Test
	public void clientSyncHandsOutWhatChangedSince() throws Exception {
		JsonObject first = im("{\"command\":\"IMclientAddress\",\"companyno\":\"888\",\"ei\":\"202\",\"n\":\"0\",\"lastTime\":\"\"}");
		String[] records = first.get("client").getAsString().split("\\|\\|");
		assertEquals(2, records.length);
		String[] fields = records[0].split("\\|");
		assertEquals(25, fields.length);
		assertEquals("cusName:华东贸易公司", fields[22]);
		im("{\"command\":\"IMclientSave\",\"companyno\":\"888\",\"employeeno\":\"8002\",\"name\":\"周新\",\"main\":\"13900000009\"}");
		JsonObject next = im("{\"command\":\"IMclientAddress\",\"companyno\":\"888\",\"ei\":\"202\",\"n\":\"0\",\"lastTime\":\""
				+ first.get("ed").getAsString() + "\"}");
		String[] added = next.get("client").getAsString().split("\\|");
		assertEquals("op:M", added[0]);
		assertEquals("name:周新", added[3]);
	}

	@Test
	public void dataBusFindsCompaniesByPhone() throws Exception {
		HttpURLConnection c = post("http://127.0.0.1:" + backend.httpPort() + "/httpDataBus/HttpApiSrtDataBus", null,
				("content={\"head\":{\"command\":\"ezgJmsFindCompanyByPhoneNO\"},"
						+ "\"reqContent\":{\"phoneNO\":\"13800000002\",\"password\":\"123456\"}}").getBytes(StandardCharsets.UTF_8));
		JsonArray list = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
				.getAsJsonObject().getAsJsonArray("respContent");
		assertEquals(1, list.size());
		assertEquals("888", list.get(0).getAsJsonObject().get("companyMobile").getAsString());
		assertEquals("8002", list.get(0).getAsJsonObject().get("extNumber").getAsString());
	}

	private static HttpURLConnection post(String url, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		if (type != null) {
			c.setRequestProperty("Content-Type", type);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		return c;
	}

	/** One exchange in the frame of IMSocketClient. */
	private JsonObject im(String json) throws Exception {
		byte[] body = FrameServer.deflate(json.getBytes(StandardCharsets.UTF_8));
		byte[] head = new byte[16];
		head[0] = (byte) (body.length >> 24);
		head[1] = (byte) (body.length >> 16);
		head[2] = (byte) (body.length >> 8);
		head[3] = (byte) body.length;
		head[15] = 0x10;
		byte[] reply = exchange(backend.imPort(), head, body, 0, true);
		return JsonParser.parseString(new String(reply, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** One exchange in the frame of EServerSocketClient, the text as EServerNetMethods builds it. */
	String es(String command, String body) throws Exception {
		String text = "<message>\n<user>\n<serialid>7</serialid>\n<mobilecode>888</mobilecode>\n<type>pda</type>\n<command>"
				+ command + "</command>\n<business>XN</business>\n</user>\n<body>\n" + body + "</body>\n</message>";
		byte[] data = FrameServer.deflate(text.getBytes(StandardCharsets.UTF_8));
		byte[] head = new byte[16];
		head[8] = (byte) data.length;
		head[9] = (byte) (data.length >> 8);
		head[12] = 5;
		head[14] = 4;
		head[15] = 0x10;
		return new String(exchange(backend.esPort(), head, data, 8, false), StandardCharsets.UTF_8);
	}

	private static byte[] exchange(int port, byte[] head, byte[] body, int at, boolean bigEndian) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			OutputStream out = s.getOutputStream();
			out.write(head);
			out.write(body);
			out.flush();
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] h = new byte[16];
			in.readFully(h);
			int n = bigEndian ? ((h[0] & 0xFF) << 24) | ((h[1] & 0xFF) << 16) | ((h[2] & 0xFF) << 8) | (h[3] & 0xFF)
					: (h[at] & 0xFF) | ((h[at + 1] & 0xFF) << 8);
			byte[] data = new byte[n];
			in.readFully(data);
			return FrameServer.inflate(data);
		}
	}
}
