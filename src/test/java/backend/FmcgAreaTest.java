package backend;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** The store inspection commands of the replacement backend, over the EServer frame. */
public class FmcgAreaTest {
	private Backend backend;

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
	public void visitStateFollowsUploadAndHistoryListsIt() throws Exception {
		String in = es("OAAddPatrolRecordReq", "<companyId>101</companyId><userId>202</userId><cusId>1</cusId>"
				+ "<planId>1</planId><x>121.5</x><y>31.2</y>");
		String id = EServer.Request.value(in, "recordId");
		assertEquals("0", EServer.Request.value(in, "errType"));
		assertEquals("1", status(id));
		assertEquals("1", EServer.Request.value(es("OACheckPatrolLivelyReq", "<patrolId>" + id + "</patrolId>"
				+ "<items><item1><id>2</id><livelyId>2</livelyId><check>1</check><photos>u1</photos></item1></items>"),
				"result"));
		assertEquals("0", EServer.Request.value(es("OACheckPatrolSellReq", "<patrolId>999</patrolId><sellId>1</sellId>"),
				"result"));
		String history = es("OAQueryPatrolHistoryListReq", "<userId>202</userId><type>1</type><cusName></cusName>"
				+ "<queryStart>1</queryStart><queryEnd>20</queryEnd>");
		assertEquals("3", EServer.Request.value(history, "status"));
		es("OADonePatrolReq", "<patrolId>" + id + "</patrolId><doneTime>2026-12-16 10:00:00</doneTime>");
		assertEquals("2", status(id));
		assertEquals("6", status("999"));
		history = es("OAQueryPatrolHistoryListReq", "<userId>202</userId><type>1</type><cusName>浦东</cusName>"
				+ "<queryStart>1</queryStart><queryEnd>20</queryEnd>");
		assertEquals("1", EServer.Request.value(history, "count"));
		assertEquals("联华超市浦东店", EServer.Request.value(history, "cusName"));
		assertEquals("1", EServer.Request.value(history, "status"));
		assertEquals("u1", State.str(backend.state.find("fmcgChecks", "recordId", id).getAsJsonArray("items")
				.get(0).getAsJsonObject(), "photos"));
	}

	@Test
	public void addedShopIsFoundOnceByName() throws Exception {
		String shop = "<companyId>101</companyId><employeeId>202</employeeId><cusName>新店</cusName>"
				+ "<cusStoreType>4</cusStoreType><cusRegionId>2</cusRegionId><x>116.3</x><y>39.9</y>"
				+ "<buysCount>1</buysCount><buys><buy1><name>小李</name><mobile>139</mobile><buyType>7</buyType></buy1></buys>";
		String saved = es("OAEmideaCustomerSaveReq", shop);
		assertEquals("3", EServer.Request.value(saved, "cusId"));
		assertEquals("1", EServer.Request.value(es("OAEmideaCustomerSaveReq", shop), "errType"));
		String found = es("OAEmideaCustemerQueryReq", "<companyId>101</companyId><cusName>新</cusName>"
				+ "<cusStoreType></cusStoreType><queryStart>1</queryStart><queryEnd>20</queryEnd>");
		assertEquals("1", EServer.Request.value(found, "count"));
		assertEquals("3", EServer.Request.value(found, "cusId"));
		String mine = es("OAEmideaCustomersForMEReq", "<companyId>101</companyId><employeeId>202</employeeId>"
				+ "<queryParam></queryParam><queryStart>1</queryStart><queryEnd>20</queryEnd>");
		assertEquals("3", EServer.Request.value(mine, "count"));
		assertEquals("华北区", State.str(backend.state.find("fmcgShops", "cusId", 3), "cusRegionName"));
		assertEquals("小李", EServer.Request.value(mine.substring(mine.lastIndexOf("<customer>")), "name"));
	}

	private String status(String id) throws Exception {
		return EServer.Request.value(es("OAQueryPatrolRecordReq", "<patrolId>" + id + "</patrolId>"), "status");
	}

	/** One exchange in the frame of EServerSocketClient. */
	private String es(String command, String body) throws Exception {
		String text = "<message>\n<user>\n<serialid>7</serialid>\n<mobilecode>888</mobilecode>\n<type>pda</type>\n<command>"
				+ command + "</command>\n<business>XN</business>\n</user>\n<body>\n" + body + "</body>\n</message>";
		byte[] data = FrameServer.deflate(text.getBytes(StandardCharsets.UTF_8));
		byte[] head = new byte[16];
		head[8] = (byte) data.length;
		head[9] = (byte) (data.length >> 8);
		head[14] = 4;
		head[15] = 0x10;
		try (Socket s = new Socket("127.0.0.1", backend.esPort())) {
			OutputStream out = s.getOutputStream();
			out.write(head);
			out.write(data);
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] h = new byte[16];
			in.readFully(h);
			byte[] reply = new byte[(h[8] & 0xFF) | ((h[9] & 0xFF) << 8)];
			in.readFully(reply);
			return new String(FrameServer.inflate(reply), StandardCharsets.UTF_8);
		}
	}
}
