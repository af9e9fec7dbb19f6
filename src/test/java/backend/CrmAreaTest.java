package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Customers, linkmen, opportunities, visits and phone conferences on the replacement backend, in the requests of ClientManager, SaleManager and MEGManager. */
public class CrmAreaTest {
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
	public void customerWithLinkmanIsAddedAndListed() throws Exception {
		String customer = "<cusName>东海电子</cusName>\n<phone>02166660001</phone>\n<cusId></cusId>\n<employeeId>202</employeeId>\n"
				+ "<items>\n<itemCount>1</itemCount>\n<item0><locId></locId><cusAddress>上海市徐汇区五号</cusAddress><x>31.19</x><y>121.43</y></item0>\n</items>\n";
		String added = app.es("CRMcustemSaveReq", customer);
		assertEquals("1", get(added, "result"));
		assertEquals("客户名称重复，客户已存在。", get(app.es("CRMcustemSaveReq", customer), "cause"));
		String cusId = get(added, "cusId");
		assertEquals("1", get(app.es("OACRMClientSaveReq", "<companyno>888</companyno>\n<employeeno>8002</employeeno>\n<clientId></clientId>\n"
				+ "<clientName>钱多</clientName>\n<clientStation>经理</clientStation>\n<clientFirstCall>13911112222</clientFirstCall>\n"
				+ "<cusId>" + cusId + "</cusId>\n<groupId>1</groupId>\n<userId>202</userId>\n"), "result"));

		String mine = app.es("OAEnterpriseQueryReq", "<companyId>1</companyId>\n<employeeId>202</employeeId>\n<enterpriseName>东海</enterpriseName>\n"
				+ "<queryStart>1</queryStart>\n<queryEnd>20</queryEnd>\n<searchType>1</searchType>\n");
		assertEquals("1", get(mine, "count"));
		assertEquals(cusId, get(mine, "enterpriseId"));
		assertEquals("3", get(mine, "relLevel"));
		assertEquals("上海市徐汇区五号", get(app.es("OACRMCustomerViewReq", "<cusId>" + cusId + "</cusId>\n"), "cusAddress"));
		String linkmen = app.es("OAClientQueryReq", "<companyId>101</companyId>\n<employeeId>202</employeeId>\n<cusId>" + cusId
				+ "</cusId>\n<queryStart>1</queryStart>\n<queryEnd>20</queryEnd>\n");
		assertEquals("1", get(linkmen, "count"));
		assertEquals("钱多", get(linkmen, "clientName"));
		assertEquals("13911112222", get(linkmen, "mobilePhone"));
		assertEquals("1", get(app.es("OACRMCustomerDelReq", "<cusId>" + cusId + "</cusId>\n<employeeId>2</employeeId>\n"), "type"));
	}

	@Test
	public void opportunityPlanAndRecordAreAddedViewedCommentedRelatedAndDeleted() throws Exception {
		assertEquals("1", get(app.es("OACRMBizAddReq", "<cid>101</cid>\n<eid>202</eid>\n<btc>年度总机</btc>\n<clid>1</clid>\n<vme>50000</vme>\n"
				+ "<bpe>1</bpe>\n<state>0</state>\n<bss>2</bss>\n<ep>1</ep>\n<ec>4</ec>\n<hot>1</hot>\n<bo>1</bo>\n<bizProduct>1,2</bizProduct>\n"), "result"));
		String bizList = app.es("OACRMBizQueryReq", "<companyId>101</companyId>\n<employeeId>202</employeeId>\n<subject>总机</subject>\n"
				+ "<owner></owner>\n<state></state>\n<level></level>\n<flag>1</flag>\n<queryStart>1</queryStart>\n<queryEnd>20</queryEnd>\n<cusId></cusId>\n");
		assertEquals("1", get(bizList, "count"));
		String bizId = get(bizList, "bizId");
		String biz = app.es("OACRMBizViewReq", "<companyId>101</companyId>\n<userId>202</userId>\n<bizId>" + bizId + "</bizId>\n");
		assertEquals("企业总机,电话会议", get(biz, "proName"));
		assertEquals("初步接触", get(biz, "phaseName"));

		assertEquals("1", get(app.es("OACRMPlanAddReq", "<eId>202</eId><comId>101</comId><sub>上门演示</sub><time>2026-12-20 10:00</time>"
				+ "<bId>" + bizId + "</bId><cId>1</cId><lIds>1</lIds><visMethod>1</visMethod><sta>0</sta><rk>带样机</rk><voiceCount>0</voiceCount>\n"), "result"));
		String planId = get(app.es("OACRMPlanQueryReq", "<companyId>101</companyId>\n<employeeId>202</employeeId>\n<sDate>2026-12-01</sDate>\n"
				+ "<eDate>2026-12-31</eDate>\n<queryStart>1</queryStart>\n<queryEnd>20</queryEnd>\n<owner></owner>\n<flag>1</flag>\n"), "planId");
		assertEquals("1", get(app.es("OACRMRecordAddReq", "<planId></planId><eId>202</eId><comId>101</comId><sub>演示完成</sub>"
				+ "<time>2026-12-20 11:00</time><bId>" + bizId + "</bId><cId>1</cId><lIds>1</lIds><visMethod>1</visMethod><followTactics></followTactics>"
				+ "<followDate></followDate><rk>客户满意</rk><ist></ist><dif></dif><pse>3</pse><sta></sta><rc>5</rc><checkid></checkid><voiceCount>0</voiceCount>\n"), "result"));
		String recordId = get(app.es("OACRMRecordQueryReq", "<companyId>101</companyId>\n<employeeId>202</employeeId>\n<sDate></sDate>\n<eDate></eDate>\n"
				+ "<queryStart>1</queryStart>\n<queryEnd>20</queryEnd>\n<visiter>李娜</visiter>\n<flag>0</flag>\n"), "recordId");
		assertEquals("方案报价", get(app.es("OACRMBizViewReq", "<userId>202</userId>\n<bizId>" + bizId + "</bizId>\n"), "phaseName"));

		String relate = "<planId>" + planId + "</planId>\n<recordIds>" + recordId + "</recordIds>\n<userOaId>2</userOaId>\n<companyId>1</companyId>\n";
		assertEquals("1", get(app.es("OAPlanRelRecordReq", relate), "result"));
		assertEquals(recordId, get(app.es("OAQueryPlanRelRecordListReq", "<planId>" + planId + "</planId>\n<companyId>1</companyId>\n<isRel>1</isRel>\n"
				+ "<queryStart>1</queryStart>\n<queryEnd>20</queryEnd>\n"), "recordId"));
		for (String text : new String[] { "一", "二", "三", "四" }) {
			app.es("OACommentsSaveReq", "<type>4</type>\n<userOaId>1</userOaId>\n<ownUserOaId>2</ownUserOaId>\n<id>" + planId + "</id>\n<content>" + text + "</content>\n");
		}
		String page2 = app.es("OAQueryCommentsReq", "<type>4</type>\n<recordId>" + planId + "</recordId>\n<queryStart>4</queryStart>\n<queryEnd>6</queryEnd>\n");
		assertEquals("4", get(page2, "count"));
		assertEquals("1", get(page2, "currentCnt"));
		assertEquals("张伟", get(page2, "comUserName"));
		String plan = app.es("OACRMPlanViewReq", "<companyId>101</companyId>\n<planId>" + planId + "</planId>\n<employeeId>202</employeeId>\n");
		assertEquals("4", get(plan, "commentCount"));
		assertEquals("1", get(plan, "relCount"));
		assertEquals(planId, get(app.es("OACRMRecordViewReq", "<recordId>" + recordId + "</recordId>\n"), "planId"));

		assertEquals("1", get(app.es("OACRMPlanDelReq", "<userOaId>2</userOaId>\n<planId>" + planId + "</planId>\n"), "errType"));
		assertEquals("1", get(app.es("OACRMBizDelReq", "<employeeId>2</employeeId>\n<bizId>" + bizId + "</bizId>\n"), "type"));
		assertEquals("1", get(app.es("OAPlanOffRelRecordReq", relate), "result"));
		assertEquals("3", get(app.es("OACRMRecordDelReq", "<userOaId>3</userOaId>\n<recordId>" + recordId + "</recordId>\n"), "errType"));
		assertEquals("1", get(app.es("OACRMRecordDelReq", "<userOaId>2</userOaId>\n<recordId>" + recordId + "</recordId>\n"), "result"));
		assertEquals("1", get(app.es("OACRMPlanDelReq", "<userOaId>2</userOaId>\n<planId>" + planId + "</planId>\n"), "result"));
		assertEquals("1", get(app.es("OACRMBizDelReq", "<employeeId>2</employeeId>\n<bizId>" + bizId + "</bizId>\n"), "result"));
		assertEquals("0", get(app.es("OACRMPlanViewReq", "<planId>" + planId + "</planId>\n"), "count"));
	}

	@Test
	public void phoneConferenceStartsWithChosenMembers() throws Exception {
		assertEquals("11", get(app.es("XNUCValidateActionReq", "<queryType>0</queryType>\n<queryParam>202</queryParam>\n<queryCode>meg_0019</queryCode>\n"
				+ "<controlType>3</controlType>\n<time></time>\n"), "result"));
		String pre = app.es("XNMTNewPreReq", "<companyid>101</companyid>\n<employeeId>202</employeeId>\n<preType>1</preType>\n<preTime></preTime>\n"
				+ "<acceptType>1</acceptType>\n<totalMember>2</totalMember>\n<meetingPwd>1234</meetingPwd>\n<meetingDesc></meetingDesc>\n");
		assertEquals("XNMTNewPreResp", EServer.Request.value(pre, "command"));
		String preId = get(pre, "preId");
		String start = "<companyid>101</companyid>\n<employeeId>202</employeeId>\n<preId>" + preId + "</preId>\n";
		assertEquals("0", get(app.es("XNMTStartPreMeetingReq", start), "result"));
		assertEquals("1", get(app.es("XNMTNewPreMember1Req", "<cId>101</cId>\n<eId>202</eId>\n<pId>" + preId + "</pId>\n<isLast>1</isLast>\n<sNs>1</sNs>\n"
				+ "<str>1,13800000001,1,201;3,13712345678,1,0;</str>\n"), "result"));
		assertEquals("1", get(app.es("XNMTStartPreMeetingReq", start), "result"));
		JsonObject meeting = app.backend.state.find("conferences", "preId", preId);
		assertEquals("started", State.str(meeting, "status"));
		assertEquals("13712345678", State.str(meeting.getAsJsonArray("members").get(1).getAsJsonObject(), "number"));
	}

	/** A tag of the reply's body, where BaseManager.analytic looks. */
	private static String get(String reply, String tag) {
		return EServer.Request.value(EServer.Request.blocks(reply, "body").get(0), tag);
	}
}
