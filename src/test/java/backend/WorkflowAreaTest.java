package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Workflow applications on the replacement backend, in the requests that TaskManager and OAManager send. */
public class WorkflowAreaTest {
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
	public void askBackAndRejectMoveTheWork() throws Exception {
		String offered = apply(2, 1);
		String inst = get(offered, "proInsId");
		assertEquals("0", result("SFDoFlowExecuteReq", "<userId>2</userId><isBegin>1</isBegin><proInsId>" + inst + "</proInsId>" + objs("a1", "manual", "99")));
		result("SFDoFlowExecuteReq", "<userId>2</userId><companyId>1</companyId><isBegin>1</isBegin><proInsId>" + inst + "</proInsId>"
				+ objs("a1", "manual", "3"));
		String work = todo(3);
		assertEquals("0", result("SFDoFlowRejectReq", "<userId>1</userId><companyId>1</companyId><workId>" + work + "</workId>"));

		result("SFFlowAskingReq", "<userId>3</userId><workId>" + work + "</workId><askingUserId>1</askingUserId><comment>可以吗</comment>");
		assertEquals("0", get(app.es("SFQueryDoingCountReq", "<userId>3</userId>"), "doingCount"));
		String asked = todo(1);
		assertTrue(!app.es("SFDailyFlowReq", "<workId>" + asked + "</workId>").contains("ASKING"));
		result("SFDoFlowExecuteReq", "<userId>1</userId><isBegin>2</isBegin><optType>2</optType><workId>" + asked + "</workId><comment>可以</comment>");
		assertEquals(work, todo(3));

		result("SFDoFlowExecuteReq", "<userId>3</userId><isBegin>2</isBegin><optType>1</optType><workId>" + work + "</workId>" + objs("a2", "manual", "1"));
		String last = todo(1);
		String steps = app.es("SFQueryFlowBackActivityReq", "<userId>1</userId><companyId>1</companyId><workId>" + last + "</workId>");
		assertEquals("1", get(steps, "count"));
		assertEquals("3", get(steps, "userId"));
		assertEquals("1", result("SFDoFlowBackReq", "<userId>1</userId><workId>" + last + "</workId><activityId>a1</activityId><comment>补充</comment>"));
		work = todo(3);
		assertEquals("1", result("SFDoFlowRejectReq", "<userId>3</userId><workId>" + work + "</workId><comment>不批</comment>"));
		String mine = app.es("SFQueryMyPInsReq", "<userId>2</userId><businessTypeId>0</businessTypeId><queryStart>1</queryStart><queryEnd>20</queryEnd>");
		assertEquals(String.valueOf(WorkflowArea.REJECTED), get(mine, "status"));
		assertEquals("5", get(app.es("SFFlowOpinionReq", "<processInstId>" + inst + "</processInstId>"), "count"));
		assertEquals("0", get(app.es("SFQueryDoingCountReq", "<userId>3</userId>"), "doingCount"));
	}

	/** A leave form as OAApplicationRegistryauthorityActivity sends it; the reply offers the first step. */
	private String apply(int userId, int proDefId) throws Exception {
		return app.es("SFFlowApplyReq", "<userId>" + userId + "</userId><userName>李娜</userName><deptId>2</deptId><companyId>1</companyId>"
				+ "<proDefId>" + proDefId + "</proDefId><proName>请假申请</proName><busiType>1</busiType><isBegin>1</isBegin>"
				+ "<formData><subject>请假</subject>\n<type>1</type>\n<dStart>2026-12-20</dStart>\n<dEnd>2026-12-21</dEnd>\n"
				+ "<dDura>2</dDura>\n<reason>家中有事</reason>\n</formData>\n");
	}

	private String todo(int userId) throws Exception {
		return get(app.es("SFQueryMyExecuteInsReq", "<companyid>1</companyid><userId>" + userId + "</userId><busiType>1</busiType>"
				+ "<queryStart>1</queryStart><queryEnd>20</queryEnd>"), "workId");
	}

	/** The objs text of launchWorkFlow, escaped as EServerNetMethods and XmlSpecificSymbolParser put it on the wire. */
	private static String objs(String activityId, String type, String executors) {
		String xml = "<obj><activityId>" + activityId + "</activityId><type>" + type + "</type><executorIds>" + executors + "</executorIds></obj>";
		return "<objs>" + xml.replace("<", "SC_YUHAO_ANDlt;").replace(">", "SC_YUHAO_ANDgt;") + "</objs>";
	}

	private String result(String command, String body) throws Exception {
		return get(app.es(command, body), "result");
	}

	private static String get(String reply, String tag) {
		return EServer.Request.value(reply, tag);
	}
}
