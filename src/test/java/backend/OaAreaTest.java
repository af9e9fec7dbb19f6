package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Notices, documents, daily reports, check-ins, attendance and meetings on the replacement backend, in OAManager's and SignInManager's requests. */
public class OaAreaTest {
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
	public void noticeIsReadAndGivenFeedback() throws Exception {
		String window = "<comId>101</comId><userId>202</userId><deptId>2</deptId><beginTime>2026-12-01 00:00:00</beginTime><endTime>2026-12-31 23:59:59</endTime>";
		assertEquals("2", get(app.es("OACountNewNoticeReq", window), "count"));
		String list = "<employeeId>202</employeeId><companyid>101</companyid><queryStart>1</queryStart><queryEnd>20</queryEnd>";
		assertEquals("2", get(app.es("OAQueryBulletinReq", list), "bulletinId"));
		String notice = app.es("OAViewMessageInfoReq", "<employeeId>202</employeeId><companyid>101</companyid><bulletinId>2</bulletinId><lang>0</lang>");
		assertTrue(get(notice, "content").startsWith("data:text/html;charset=utf-8;base64,"));
		assertEquals("1", get(app.es("OAQueryBulletinReq", list), "flag"));
		assertEquals("1", get(app.es("OACountNewNoticeReq", window), "count"));

		assertEquals("1", get(app.es("OAGetCommentTypeReq", "<key>FKLX</key><comId>1</comId>"), "canReply"));
		assertEquals("1", get(app.es("OAAddCommentReq", "<msgId>2</msgId><comId>101</comId><userId>202</userId><deptId>2</deptId>"
				+ "<deptName>销售部</deptName><type>1</type><content>收到</content>SC_XIOYUHAO_LESS file>"
				+ "<attName>img</attName>\n<attPath>download.do?id=7</attPath>\n<attSize>100</attSize>\n<attType>3</attType>"
				+ "SC_XIOYUHAO_LESS /file>\n"), "result"));
		String mine = app.es("OAGetSelfCommentReq", "<msgId>2</msgId><userId>202</userId>");
		assertEquals("建议", get(mine, "commentType"));
		assertEquals("收到", get(mine, "content"));
		assertTrue(mine.contains("< file><attName>img</attName><attPath>download.do?id=7</attPath>"));
	}

	@Test
	public void documentSentToMeIsUnreadUntilViewed() throws Exception {
		String waiting = "<employeeId>202</employeeId><companyid>101</companyid><opt>2</opt><queryEnd>20</queryEnd><queryStart>1</queryStart><title></title>";
		assertEquals("1", get(app.es("OAQueryDocReq", waiting), "count"));
		assertEquals("0", get(app.es("OAViewDocReq", "<employeeId>202</employeeId><companyid>101</companyid><opt>2</opt><PId>2</PId><docId>2</docId>"), "result"));
		assertEquals("张伟", get(app.es("OAViewDocReq", "<employeeId>202</employeeId><companyid>101</companyid><opt>2</opt><PId>1</PId><docId>1</docId>"), "author"));
		assertEquals("0", get(app.es("OAQueryDocReq", waiting), "count"));
		assertEquals("已阅", get(app.es("OAQueryDocReq", waiting.replace("<opt>2", "<opt>3")), "status"));
	}

	@Test
	public void dailyReportIsWrittenReviewedAndCommented() throws Exception {
		String report = "<companyId>101</companyId><employeeId>203</employeeId><reportId></reportId><date>2026-12-16</date>"
				+ "<subject>12月16日日报</subject><oType>1</oType><itemCount>2</itemCount><items>"
				+ "<item1><id></id><start>09:00</start><end>10:00</end><content>修复登录</content><oType>1</oType></item1>"
				+ "<item2><id></id><start>10:00</start><end>11:00</end><content>写测试</content><oType>1</oType></item2></items><voiceCount>0</voiceCount>";
		String id = get(app.es("OAOperateWorkReportReq", report), "reportId");
		String query = app.es("OAQueryWorkReportReq", "<employeeId>203</employeeId><companyId>101</companyId><dateStart>2026-12-01</dateStart>"
				+ "<dateEnd>2026-12-31</dateEnd><queryStart>1</queryStart><queryEnd>31</queryEnd>");
		assertEquals("1", get(query, "checkman"));
		assertEquals("0", get(query, "isComment"));
		assertEquals("0", get(app.es("OAWorkReportCheckReq", "<eid>202</eid><cid>101</cid><start>1</start><end>20</end>"), "count"));
		assertEquals(id, get(app.es("OAWorkReportCheckReq", "<eid>201</eid><cid>101</cid><start>1</start><end>20</end>"), "wid"));
		String seen = app.es("OACheckWorkReportReq", "<eid>201</eid><wid>" + id + "</wid>");
		assertEquals("王强", get(seen, "empname"));
		assertEquals("2", get(seen, "itemCount"));
		assertEquals("1", get(app.es("OASaveWorkReportCommentsReq", "<employeeId>201</employeeId><reportId>" + id + "</reportId><content>很好</content>"), "result"));
		String comments = app.es("OAViewWorkReportCommentReq", "<reportId>" + id + "</reportId>");
		assertEquals("1", get(comments, "itemCount"));
		assertEquals("张伟", get(comments, "userName"));

		java.util.List<String> items = EServer.Request.blocks(app.es("OAViewWorkReportReq", "<employeeId>203</employeeId><reportId>0</reportId><date>2026-12-16</date>"), "item");
		app.es("OAOperateWorkReportReq", "<companyId>101</companyId><employeeId>203</employeeId><reportId>" + id + "</reportId><date>2026-12-16</date>"
				+ "<subject>12月16日日报</subject><oType>2</oType><itemCount>2</itemCount><items>"
				+ "<item1><id>" + get(items.get(0), "id") + "</id><start>09:00</start><end>10:00</end><content>修复登录</content><oType>3</oType></item1>"
				+ "<item2><id>" + get(items.get(1), "id") + "</id><start>10:00</start><end>11:30</end><content>写单元测试</content><oType>2</oType></item2>"
				+ "</items><voiceCount>0</voiceCount>");
		String view = app.es("OAViewWorkReportReq", "<employeeId>203</employeeId><reportId>" + id + "</reportId><date>2026-12-16</date>");
		assertEquals("1", get(view, "itemCount"));
		assertEquals("11:30", get(view, "end"));
	}

	@Test
	public void checkInAndClockInAreListed() throws Exception {
		String checkid = get(app.es("OAAddGPSReq", "<eId>202</eId><y>31.2</y><x>121.5</x><type>1</type><name>华东贸易</name><addr>浦东</addr>"
				+ "<photo></photo><note>拜访</note><flag>0</flag><deviceImei>1</deviceImei>"), "checkid");
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		String mine = app.es("OAQueryGPSListReq", "<eId>202</eId><type>0</type><checkDate>" + today + "</checkDate><used>0</used><queryStart>1</queryStart><queryEnd>20</queryEnd>");
		assertEquals(checkid, get(mine, "checkid"));
		assertEquals("1", get(app.es("GPSreportCommentAddReq", "<comUserId>201</comUserId><checkid>" + checkid + "</checkid><comContent>好</comContent>"), "result"));
		String managed = "<eId>EMP</eId><type>1</type><used>1</used><startDate>" + today + " 23:59:59</startDate><endDate>2026-01-01 00:00:00</endDate>"
				+ "<serDeptIds></serDeptIds><serEIds></serEIds><queryStart>0</queryStart><queryEnd>20</queryEnd><companyId>1</companyId>";
		String all = app.es("OAQueryGPSListReq", managed.replace("EMP", "201"));
		assertEquals("1", get(all, "contentCount"));
		assertEquals("张伟", get(all, "comUserName"));
		assertEquals("0", get(app.es("OAQueryGPSListReq", managed.replace("EMP", "203")), "count"));
		assertEquals("1", get(app.es("OAQueryCommentReq", "<checkid>" + checkid + "</checkid><queryStart>1</queryStart><queryEnd>3</queryEnd>"), "currentCnt"));

		assertEquals("1", get(app.es("OAQueryGPSTypeAddListReq", "<companyId>1</companyId><queryStart>1</queryStart><queryEnd>50</queryEnd>"), "id"));
		String far = "<companyId>1</companyId><eId>2</eId><lat>31.3</lat><lon>121.6</lon><checkinType>4</checkinType><type>1</type>"
				+ "<name>公司总部</name><addr>上海</addr><addrId>1</addrId><checkDistance>900.0</checkDistance>";
		assertEquals("1", get(app.es("OAAddWorkGPSReq", far), "result"));
		app.es("OAAddWorkGPSReq", far.replace("<checkinType>4", "<checkinType>5"));
		String history = app.es("OAQueryMyGPSListReq", "<companyId>1</companyId><eId>2</eId>");
		assertEquals("2", get(history, "count"));
		assertTrue(history.contains("<type>5</type><status>3</status>"));
		assertTrue(history.contains("<type>4</type><status>2</status>"));
	}

	@Test
	public void meetingListShowsTheCompanysMeetings() throws Exception {
		String list = app.es("OAQueryMeetingReq", "<companyId>101</companyId><userBossId>0</userBossId>");
		assertEquals("2", get(list, "count"));
		assertEquals("周例会", get(list, "meeting_topic"));
		assertEquals("0", get(app.es("OAQueryMeetingReq", "<companyId>102</companyId><userBossId>0</userBossId>"), "count"));
	}

	private static String get(String reply, String tag) {
		return EServer.Request.value(reply, tag);
	}
}
