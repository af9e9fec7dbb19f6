/*
 * Replacement backend: the CRM, calling and phone-conference commands of the EServer. Customers
 * (CRMcustemSaveReq, OACRMCustomerViewReq, OACRMCustomerDelReq, OAEnterpriseQueryReq,
 * OACRMEnterpriseSelect), linkmen (OACRMClientSaveReq, OACRMClientViewReq, OAClientQueryReq,
 * OACRMLinkmanQueryReq, CRMNameCardSaveReq), opportunities with their phases, dictionaries and
 * products (OACRMBiz*, CRMDictQueryReq, CRMproductQueryReq), visit plans and records with their
 * comments and relations (OACRMPlan*, OACRMRecord*, OAQueryCommentsReq, OACommentsSaveReq,
 * OAPlanRelRecordReq, OAPlanOffRelRecordReq, OAQueryPlanRelRecordListReq,
 * OAQueryRecordRelPlanListReq), call records (OACRMCallRecordReq, OACRMPlanBizQueryReq), nearby
 * places (OAQueryMapListReq), pay records (OAListPayRecordReq), and the switchboard: call-out,
 * permission check, phone conferences and callback settings (XN*). A stand-in places no real call:
 * calls and conferences are recorded. Customers and linkmen are the tables that the IM syncs hand
 * out (clientCompanies, clients).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

public class CrmArea implements Backend.Area {
	/** Comment types of OACommentsSaveReq / OAQueryCommentsReq: a visit record, a visit plan. */
	private static final String RECORD = "2", PLAN = "4";

	private State st;

	@Override
	public void register(Backend b) {
		st = b.state;
		customers(b);
		linkmen(b);
		business(b);
		visits(b);
		calls(b);
		conferences(b);
	}

	// ---- customers

	private void customers(Backend b) {
		b.es("CRMcustemSaveReq", r -> {
			JsonObject me = vas(r.get("employeeId"));
			if (me == null) {
				return EServer.Reply.fail("无此员工");
			}
			String name = r.get("cusName").trim();
			if (name.isEmpty()) {
				return EServer.Reply.fail("客户名称不能为空");
			}
			JsonObject cus = r.get("cusId").isEmpty() ? null : st.find("clientCompanies", "cusId", r.get("cusId"));
			for (JsonObject c : st.findAll("clientCompanies", "companyId", State.str(me, "companyId"))) {
				if (c != cus && State.str(c, "cusName").equals(name)) {
					return EServer.Reply.fail("客户名称重复，客户已存在。");
				}
			}
			if (cus == null) {
				cus = newCustomer(me, name);
			}
			cus.addProperty("cusName", name);
			cus.addProperty("shortName", name);
			cus.addProperty("phone", r.get("phone"));
			JsonArray addresses = new JsonArray();
			String items = EServer.Request.blocks(r.body, "items").isEmpty() ? "" : EServer.Request.blocks(r.body, "items").get(0);
			for (String item : EServer.Request.numbered(items, "item", 0)) {
				JsonObject a = new JsonObject();
				for (String k : new String[] { "locId", "cusAddress", "x", "y" }) {
					a.addProperty(k, EServer.Request.value(item, k));
				}
				addresses.add(a);
			}
			cus.add("addresses", addresses);
			cus.addProperty("address", addresses.size() > 0 ? State.str(addresses.get(0).getAsJsonObject(), "cusAddress") : "");
			st.touch(cus);
			return EServer.Reply.ok().tag("cusId", State.str(cus, "cusId"));
		});
		b.es("OACRMCustomerViewReq", r -> {
			JsonObject cus = st.find("clientCompanies", "cusId", r.get("cusId"));
			if (cus == null) {
				return EServer.Reply.fail("客户不存在");
			}
			JsonObject owner = vas(State.str(cus, "ownVasId"));
			EServer.Reply reply = EServer.Reply.ok().tag("cusId", State.str(cus, "cusId")).tag("cusName", State.str(cus, "cusName"))
					.tag("employeeId", State.str(owner, "userId")).tag("cusPhone", State.str(cus, "phone"))
					.tag("vasUserId", State.str(cus, "ownVasId"));
			for (JsonObject a : addresses(cus)) {
				reply.raw("<address>" + new EServer.Reply().tag("cusAddress", State.str(a, "cusAddress"))
						.tag("cusLocId", State.str(a, "locId")).tag("x", State.str(a, "x")).tag("y", State.str(a, "y")).xml()
						+ "</address>\n");
			}
			return reply;
		});
		b.es("OACRMCustomerDelReq", r -> {
			JsonObject cus = st.find("clientCompanies", "cusId", r.get("cusId"));
			if (cus == null) {
				return EServer.Reply.fail("客户不存在").tag("type", 0);
			}
			if (!st.findAll("clients", "customerId", State.str(cus, "cusId")).isEmpty()) {
				return EServer.Reply.fail("该客户下有联系人").tag("type", 1);
			}
			if (!st.findAll("crmBiz", "cusId", State.str(cus, "cusId")).isEmpty()) {
				return EServer.Reply.fail("该客户下有商机").tag("type", 2);
			}
			st.delete(cus);
			return EServer.Reply.ok();
		});
		b.es("OAEnterpriseQueryReq", r -> {
			JsonObject me = vas(r.get("employeeId"));
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject c : st.findAll("clientCompanies", "companyId", State.str(me, "companyId"))) {
				if (State.str(c, "cusName").contains(r.get("enterpriseName"))
						&& visible(r.get("searchType"), me, State.str(c, "ownVasId"))) {
					list.add(c);
				}
			}
			EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
			for (JsonObject c : page(list, r.num("queryStart"), r.num("queryEnd"))) {
				JsonObject owner = vas(State.str(c, "ownVasId"));
				boolean mine = State.str(c, "ownVasId").equals(State.str(me, "vasUserId"));
				reply.raw("<groups>" + new EServer.Reply().tag("enterpriseId", State.str(c, "cusId"))
						.tag("enterpriseName", State.str(c, "cusName")).tag("enterpriseShortName", State.str(c, "shortName"))
						.tag("address", State.str(c, "address")).tag("addDate", State.str(c, "adddate"))
						.tag("phoneNo", State.str(c, "phone")).tag("createrId", State.str(owner, "userId"))
						.tag("employeeId", State.str(owner, "userId")).tag("vasUserId", State.str(c, "ownVasId"))
						.tag("relLevel", mine || manages(me, owner) ? 3 : 2).xml() + "</groups>\n");
			}
			return reply;
		});
		b.es("OACRMEnterpriseSelect", r -> {
			JsonObject me = vas(r.get("eid"));
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject c : st.findAll("clientCompanies", "companyId", State.str(me, "companyId"))) {
				if (State.str(c, "cusName").contains(r.get("ene"))) {
					list.add(c);
				}
			}
			EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
			for (JsonObject c : page(list, r.num("qst"), r.num("qed"))) {
				reply.raw("<objs>" + new EServer.Reply().tag("enterpriseId", State.str(c, "cusId"))
						.tag("enterpriseName", State.str(c, "cusName")).xml() + "</objs>\n");
			}
			return reply;
		});
	}

	private JsonObject newCustomer(JsonObject owner, String name) {
		JsonObject cus = new JsonObject();
		cus.addProperty("companyId", State.num(owner, "companyId"));
		cus.addProperty("cusName", name);
		cus.addProperty("adddate", today());
		cus.addProperty("ownVasId", State.str(owner, "vasUserId"));
		cus.addProperty("ownName", State.str(owner, "trueName"));
		st.add("clientCompanies", "cusId", cus);
		cus.addProperty("vasId", String.valueOf(300 + State.num(cus, "cusId")));
		return cus;
	}

	private static List<JsonObject> addresses(JsonObject cus) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		if (cus.has("addresses")) {
			for (JsonElement e : cus.getAsJsonArray("addresses")) {
				list.add(e.getAsJsonObject());
			}
		} else if (!State.str(cus, "address").isEmpty()) {
			JsonObject a = new JsonObject();
			a.addProperty("cusAddress", State.str(cus, "address"));
			list.add(a);
		}
		return list;
	}

	// ---- linkmen

	private void linkmen(Backend b) {
		b.es("OACRMClientSaveReq", r -> {
			JsonObject me = vas(r.get("userId"));
			if (me == null) {
				me = LoginArea.byExt(st, r.get("companyno"), r.get("employeeno"));
			}
			if (me == null) {
				return EServer.Reply.fail("无此员工");
			}
			String cusId = r.get("cusId");
			if (cusId.isEmpty() && !r.get("cusName").isEmpty()) {
				JsonObject cus = customerByName(me, r.get("cusName"));
				cusId = cus == null ? "" : State.str(cus, "cusId");
			}
			JsonObject c = r.get("clientId").isEmpty() ? null : st.find("clients", "clientId", r.get("clientId"));
			String error = !r.get("clientId").isEmpty() && c == null ? "联系人不存在"
					: duplicate(c, cusId, r.get("clientName"), r.get("clientFirstCall"));
			if (error != null) {
				return EServer.Reply.fail(error);
			}
			if (c == null) {
				c = newLinkman(me);
			}
			set(c, r, "name=clientName", "nickName=clientNickName", "station=clientStation", "main=clientFirstCall",
					"second=clientSecondCall", "third=clientThirdCall", "fax=clientFax", "email=clientEmail",
					"specialDate=clientSpecialdate", "interest=clientInterest", "groupId", "clientCode",
					"deptName=clientDeptName");
			c.addProperty("customerId", cusId.isEmpty() ? "-1" : cusId);
			st.touch(c);
			return EServer.Reply.ok().tag("clientId", State.str(c, "clientId"));
		});
		b.es("OACRMClientViewReq", r -> {
			JsonObject c = st.find("clients", "clientId", r.get("clientId"));
			if (c == null) {
				return EServer.Reply.fail("联系人不存在");
			}
			JsonObject cus = st.find("clientCompanies", "cusId", State.str(c, "customerId"));
			return EServer.Reply.ok().tag("clientId", State.str(c, "clientId")).tag("clientName", State.str(c, "name"))
					.tag("clientNickName", State.str(c, "nickName")).tag("clientStation", State.str(c, "station"))
					.tag("clientFirstCall", State.str(c, "main")).tag("clientSecondCall", State.str(c, "second"))
					.tag("clientThirdCall", State.str(c, "third")).tag("clientFax", State.str(c, "fax"))
					.tag("clientEmail", State.str(c, "email")).tag("clientSpecialdate", State.str(c, "specialDate"))
					.tag("clientInterest", State.str(c, "interest")).tag("cusId", State.str(cus, "cusId"))
					.tag("cusName", State.str(cus, "cusName")).tag("companyId", State.str(c, "companyId"))
					.tag("groupId", State.str(c, "groupId"))
					.tag("groupName", State.str(st.find("clientTypes", "groupid", State.str(c, "groupId")), "groupname"))
					.tag("clientCode", State.str(c, "clientCode")).tag("clientDeptName", State.str(c, "deptName"));
		});
		b.es("OAClientQueryReq", r -> {
			JsonObject cus = st.find("clientCompanies", "cusId", r.get("cusId"));
			List<JsonObject> list = cus == null ? new ArrayList<JsonObject>()
					: st.findAll("clients", "customerId", State.str(cus, "cusId"));
			EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
			for (JsonObject c : page(list, r.num("queryStart"), r.num("queryEnd"))) {
				reply.raw("<clients>" + new EServer.Reply().tag("companyId", State.str(c, "companyId"))
						.tag("employeeId", State.str(c, "userNo")).tag("clientId", State.str(c, "clientId"))
						.tag("clientType", State.str(st.find("clientTypes", "groupid", State.str(c, "groupId")), "groupname"))
						.tag("clientName", State.str(c, "name")).tag("companyName", State.str(cus, "cusName"))
						.tag("title", State.str(c, "station")).tag("mobilePhone", State.str(c, "main"))
						.tag("officePhone", State.str(c, "second")).tag("homePhone", State.str(c, "third"))
						.tag("fax", State.str(c, "fax")).tag("email", State.str(c, "email"))
						.tag("clientStatus", State.str(c, "checkState")).tag("nickName", State.str(c, "nickName"))
						.tag("specialTelLine", "").tag("enterpriseId", State.str(cus, "cusId"))
						.tag("clientCode", State.str(c, "clientCode")).tag("clientDeptName", State.str(c, "deptName")).xml()
						+ "</clients>\n");
			}
			return reply;
		});
		b.es("OACRMLinkmanQueryReq", r -> {
			List<JsonObject> list = st.findAll("clients", "customerId", r.get("cId"));
			EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
			for (JsonObject c : list) {
				reply.raw("<objs>" + new EServer.Reply().tag("id", State.str(c, "clientId")).tag("name", State.str(c, "name")).xml()
						+ "</objs>\n");
			}
			return reply;
		});
		b.es("CRMNameCardSaveReq", r -> {
			JsonObject me = vas(r.get("eId"));
			String[] phones = (r.get("clientPhone") + "||||").split("\\|\\|", -1);
			int err = me == null ? 10 : r.get("cusName").trim().isEmpty() ? 1 : r.get("clientName").trim().isEmpty() ? 2
					: !phones[0].matches("[0-9+\\- ]*") ? 4 : !r.get("email").isEmpty() && !r.get("email").contains("@") ? 5 : 0;
			JsonObject cus = err == 0 ? customerByName(me, r.get("cusName").trim()) : null;
			if (err == 0 && cus != null && duplicate(null, State.str(cus, "cusId"), r.get("clientName"), phones[0]) != null) {
				err = 9;
			}
			if (err != 0) {
				return EServer.Reply.fail("保存名片失败").tag("errType", err);
			}
			if (cus == null) {
				cus = newCustomer(me, r.get("cusName").trim());
				cus.addProperty("shortName", State.str(cus, "cusName"));
				cus.addProperty("phone", phones[0]);
				cus.addProperty("address", r.get("cusAddr").split("\\|\\|")[0]);
			}
			JsonObject c = newLinkman(me);
			set(c, r, "name=clientName", "interest=memo");
			c.addProperty("station", r.get("position").split("\\|\\|")[0]);
			c.addProperty("email", r.get("email").split("\\|\\|")[0]);
			c.addProperty("fax", r.get("fax").split("\\|\\|")[0]);
			c.addProperty("main", phones[0]);
			c.addProperty("second", phones[1]);
			c.addProperty("third", phones[2]);
			c.addProperty("customerId", State.str(cus, "cusId"));
			st.touch(c);
			return EServer.Reply.ok().tag("errType", 0).tag("cusId", State.str(cus, "cusId")).tag("clientId", State.str(c, "clientId"));
		});
	}

	private JsonObject customerByName(JsonObject me, String name) {
		for (JsonObject c : st.findAll("clientCompanies", "companyId", State.str(me, "companyId"))) {
			if (State.str(c, "cusName").equals(name)) {
				return c;
			}
		}
		return null;
	}

	/** The cause that the app knows when another linkman of the customer has this name and number. */
	private String duplicate(JsonObject self, String cusId, String name, String main) {
		for (JsonObject o : st.findAll("clients", "customerId", cusId)) {
			if (o != self && !cusId.isEmpty() && State.str(o, "name").equals(name) && State.str(o, "main").equals(main)) {
				return "同一客户下联系人的姓名和第一号码重复!";
			}
		}
		return null;
	}

	private JsonObject newLinkman(JsonObject owner) {
		JsonObject c = new JsonObject();
		c.addProperty("companyId", State.num(owner, "companyId"));
		c.addProperty("userNo", State.num(owner, "vasUserId"));
		c.addProperty("checkState", "1");
		st.add("clients", "clientId", c);
		c.addProperty("vasId", 400 + State.num(c, "clientId"));
		return c;
	}

	// ---- opportunities

	private void business(Backend b) {
		b.es("OACRMBizAddReq", r -> {
			JsonObject me = vas(r.get("eid"));
			JsonObject biz = r.get("bid").isEmpty() ? null : st.find("crmBiz", "bizId", r.get("bid"));
			if (me == null || !r.get("bid").isEmpty() && biz == null) {
				return EServer.Reply.fail(me == null ? "无此员工" : "商机不存在");
			}
			if (biz != null && !State.str(biz, "employeeId").equals(State.str(me, "vasUserId"))) {
				return EServer.Reply.fail("E3:您没有修改该商机的权限");
			}
			if (r.get("btc").trim().isEmpty() || st.find("clientCompanies", "cusId", r.get("clid")) == null) {
				return EServer.Reply.fail("E1:请填写商机主题并选择客户");
			}
			if (biz == null) {
				biz = new JsonObject();
				biz.addProperty("companyId", State.num(me, "companyId"));
				biz.addProperty("employeeId", State.str(me, "vasUserId"));
				biz.addProperty("creDate", today());
				st.add("crmBiz", "bizId", biz);
			}
			set(biz, r, "subject=btc", "cusId=clid", "volume=vme", "phase=bpe", "status=bss", "description=rek",
					"linkIds=ep", "offer=es", "ec", "program=ea", "hot", "bo", "expSD", "products=bizProduct");
			st.touch(biz);
			return EServer.Reply.ok();
		});
		b.es("OACRMBizQueryReq", r -> {
			JsonObject me = vas(r.get("employeeId"));
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject biz : st.findAll("crmBiz", "companyId", State.str(me, "companyId"))) {
				String state = r.get("state");
				if (State.str(biz, "subject").contains(r.get("subject"))
						&& State.str(vas(State.str(biz, "employeeId")), "trueName").contains(r.get("owner"))
						&& (!state.matches("[1-4]") || state.equals(State.str(biz, "status"))) // 5: the visit screens' pick list, any state
						&& (r.get("level").isEmpty() || r.get("level").equals(State.str(biz, "phase")))
						&& (r.get("cusId").isEmpty() || r.get("cusId").equals(State.str(biz, "cusId")))
						&& visible(r.get("flag"), me, State.str(biz, "employeeId"))) {
					list.add(biz);
				}
			}
			EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
			for (JsonObject biz : page(list, r.num("queryStart"), r.num("queryEnd"))) {
				reply.raw("<objs>" + new EServer.Reply().tag("bizId", State.str(biz, "bizId"))
						.tag("subject", State.str(biz, "subject")).tag("CName", cusName(biz, "cusId"))
						.tag("CId", State.str(biz, "cusId")).tag("creDate", State.str(biz, "creDate"))
						.tag("bizPhase", State.str(biz, "phase")).tag("bizPhaseStr", phaseName(State.str(biz, "phase")))
						.tag("bizStatus", State.str(biz, "status")).tag("ec", dictName(State.str(biz, "ec")))
						.tag("editStatus", mine(me, biz) ? 1 : 0).tag("employeeId", State.str(biz, "employeeId")).xml()
						+ "</objs>\n");
			}
			return reply;
		});
		b.es("OACRMBizViewReq", r -> {
			JsonObject biz = st.find("crmBiz", "bizId", r.get("bizId"));
			if (biz == null) {
				return EServer.Reply.ok().tag("count", 0);
			}
			List<String> products = new ArrayList<String>();
			for (String id : State.str(biz, "products").split(",")) {
				JsonObject p = st.find("crmProducts", "pId", id.trim());
				if (p != null) {
					products.add(State.str(p, "pName"));
				}
			}
			return EServer.Reply.ok().tag("count", 1).raw("<objs>" + new EServer.Reply().tag("CName", cusName(biz, "cusId"))
					.tag("proName", String.join(",", products)).tag("proId", State.str(biz, "products"))
					.tag("linkNames", linkNames(State.str(biz, "linkIds"))).tag("linkIds", State.str(biz, "linkIds"))
					.tag("subject", State.str(biz, "subject")).tag("volume", State.str(biz, "volume"))
					.tag("phase", State.str(biz, "phase")).tag("phaseName", phaseName(State.str(biz, "phase")))
					.tag("status", State.str(biz, "status")).tag("bdp", State.str(biz, "description"))
					.tag("es", State.str(biz, "offer")).tag("ec", State.num(biz, "ec")).tag("ecName", dictName(State.str(biz, "ec")))
					.tag("ea", State.str(biz, "program")).tag("bo", State.num(biz, "bo")).tag("boName", dictName(State.str(biz, "bo")))
					.tag("hot", State.str(biz, "hot")).tag("expSD", State.str(biz, "expSD"))
					.tag("editStatus", mine(vas(r.get("userId")), biz) ? 1 : 0).xml() + "</objs>\n");
		});
		b.es("OACRMBizDelReq", r -> {
			JsonObject biz = st.find("crmBiz", "bizId", r.get("bizId"));
			if (biz == null || !mine(oa(r.get("employeeId")), biz)) {
				return EServer.Reply.fail("您没有删除该商机的权限").tag("type", 2);
			}
			if (!st.findAll("crmPlans", "bId", State.str(biz, "bizId")).isEmpty()
					|| !st.findAll("crmRecords", "bId", State.str(biz, "bizId")).isEmpty()) {
				return EServer.Reply.fail("该商机已关联拜访").tag("type", 1);
			}
			st.delete(biz);
			return EServer.Reply.ok();
		});
		b.es("OACRMBizPhaseReq", r -> {
			EServer.Reply reply = EServer.Reply.ok();
			for (JsonObject p : st.findAll("crmPhases", "companyId", r.get("companyId"))) {
				reply.raw("<objs>" + new EServer.Reply().tag("id", State.str(p, "id")).tag("phaseName", State.str(p, "phaseName")).xml()
						+ "</objs>\n");
			}
			return reply;
		});
		b.es("CRMDictQueryReq", r -> {
			EServer.Reply reply = EServer.Reply.ok();
			for (JsonObject d : st.findAll("crmDicts", "companyId", r.get("companyId"))) {
				if (State.str(d, "dictType").equals(r.get("dictType")) && State.str(d, "dictName").contains(r.get("dictName"))) {
					reply.raw("<dicts>" + new EServer.Reply().tag("dictId", State.str(d, "dictId"))
							.tag("dictName", State.str(d, "dictName")).tag("dictDefault", State.str(d, "dictDefault"))
							.tag("encoded", State.str(d, "encoded")).xml() + "</dicts>\n");
				}
			}
			return reply;
		});
		b.es("CRMproductQueryReq", r -> {
			List<JsonObject> list = st.findAll("crmProducts", "companyId", r.get("cId"));
			EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
			for (JsonObject p : list) {
				reply.raw("<objs>" + new EServer.Reply().tag("pId", State.str(p, "pId")).tag("pName", State.str(p, "pName")).xml()
						+ "</objs>\n");
			}
			return reply;
		});
	}

	private String phaseName(String id) {
		return State.str(st.find("crmPhases", "id", id), "phaseName");
	}

	private String dictName(String id) {
		return State.str(st.find("crmDicts", "dictId", id), "dictName");
	}

	private String cusName(JsonObject rec, String field) {
		return State.str(st.find("clientCompanies", "cusId", State.str(rec, field)), "cusName");
	}

	private String linkNames(String ids) {
		List<String> names = new ArrayList<String>();
		for (String id : ids.split(",")) {
			JsonObject c = st.find("clients", "clientId", id.trim());
			if (c != null) {
				names.add(State.str(c, "name"));
			}
		}
		return String.join(",", names);
	}

	// ---- visit plans and records

	private static final String[] PLAN_FIELDS = { "subject=sub", "visDate=time", "bId", "cId", "linkIds=lIds", "visMethod",
			"status=sta", "rk" };
	private static final String[] RECORD_FIELDS = { "subject=sub", "visDate=time", "bId", "cId", "linkIds=lIds", "visMethod",
			"followTactics", "followDate", "rk", "interest=ist", "different=dif", "phase=pse", "status=sta", "rc", "checkid",
			"picaddr" };

	private void visits(Backend b) {
		b.es("OACRMPlanAddReq", r -> save("crmPlans", "planId", null, vas(r.get("eId")), r, PLAN_FIELDS));
		b.es("OACRMPlanEditReq", r -> save("crmPlans", "planId", st.find("crmPlans", "planId", r.get("planId")),
				vas(r.get("eId")), r, PLAN_FIELDS));
		b.es("OACRMRecordAddReq", r -> save("crmRecords", "recordId", null, vas(r.get("eId")), r, RECORD_FIELDS));
		b.es("OACRMRecordEditReq", r -> save("crmRecords", "recordId", st.find("crmRecords", "recordId", r.get("recordId")),
				oa(r.get("userOaId")), r, RECORD_FIELDS));
		b.es("OACRMPlanQueryReq", r -> visitList("crmPlans", "planId", r, r.get("owner")));
		b.es("OACRMRecordQueryReq", r -> visitList("crmRecords", "recordId", r, r.get("visiter")));
		b.es("OACRMPlanViewReq", r -> {
			JsonObject p = st.find("crmPlans", "planId", r.get("planId"));
			EServer.Reply reply = EServer.Reply.ok().tag("count", p == null ? 0 : 1)
					.tag("commentCount", p == null ? 0 : comments(PLAN, r.get("planId")).size())
					.tag("relCount", p == null ? 0 : st.findAll("crmRecords", "planId", r.get("planId")).size());
			if (p != null) {
				reply.raw("<objs>" + visitFields(p).tag("status", State.str(p, "status")).xml() + "</objs>\n" + voices(p));
			}
			return reply;
		});
		b.es("OACRMRecordViewReq", r -> {
			JsonObject v = st.find("crmRecords", "recordId", r.get("recordId"));
			EServer.Reply reply = EServer.Reply.ok().tag("count", v == null ? 0 : 1)
					.tag("commentCount", v == null ? 0 : comments(RECORD, r.get("recordId")).size());
			if (v != null) {
				JsonObject plan = st.find("crmPlans", "planId", State.str(v, "planId"));
				reply.raw("<objs>" + visitFields(v).tag("bizPhase", State.str(v, "phase"))
						.tag("bizPhaseName", phaseName(State.str(v, "phase"))).tag("bizStatus", State.str(v, "status"))
						.tag("interest", State.str(v, "interest")).tag("different", State.str(v, "different"))
						.tag("followTactics", State.str(v, "followTactics")).tag("followDate", State.str(v, "followDate"))
						.tag("checkid", State.str(v, "checkid")).tag("pSubject", State.str(plan, "subject"))
						.tag("planId", State.str(plan, "planId")).tag("userOaId", State.str(vas(State.str(v, "employeeId")), "userId"))
						.tag("bizId", State.str(v, "bId")).tag("rc", State.str(v, "rc")).tag("rcName", dictName(State.str(v, "rc")))
						.tag("picaddr", State.str(v, "picaddr")).xml() + "</objs>\n" + voices(v));
			}
			return reply;
		});
		b.es("OACRMPlanDelReq", r -> delete("crmPlans", "planId", r.get("planId"), r.get("userOaId"), "planId"));
		b.es("OACRMRecordDelReq", r -> delete("crmRecords", "recordId", r.get("recordId"), r.get("userOaId"), null));
		b.es("OACommentsSaveReq", r -> {
			JsonObject me = oa(r.get("userOaId"));
			JsonObject target = PLAN.equals(r.get("type")) ? st.find("crmPlans", "planId", r.get("id"))
					: RECORD.equals(r.get("type")) ? st.find("crmRecords", "recordId", r.get("id")) : null;
			if (me == null || target == null || r.get("content").trim().isEmpty()) {
				return EServer.Reply.fail(target == null ? "评论对象不存在" : "评论内容不能为空");
			}
			JsonObject c = new JsonObject();
			c.addProperty("type", r.get("type"));
			c.addProperty("targetId", r.get("id"));
			c.addProperty("vasId", State.str(me, "vasUserId"));
			c.addProperty("userName", State.str(me, "trueName"));
			c.addProperty("content", r.get("content"));
			c.addProperty("time", now());
			st.add("crmComments", "id", c);
			return EServer.Reply.ok();
		});
		b.es("OAQueryCommentsReq", r -> {
			List<JsonObject> all = comments(r.get("type"), r.get("recordId"));
			List<JsonObject> list = page(all, r.num("queryStart"), r.num("queryEnd"));
			EServer.Reply reply = EServer.Reply.ok().tag("count", all.size()).tag("currentCnt", list.size());
			for (JsonObject c : list) {
				reply.raw("<comment>" + new EServer.Reply().tag("comContent", State.str(c, "content"))
						.tag("comUserName", State.str(c, "userName")).tag("vasId", State.str(c, "vasId"))
						.tag("comAddTime", State.str(c, "time")).xml() + "</comment>\n");
			}
			return reply;
		});
		b.es("OAPlanRelRecordReq", r -> relate(r, r.get("planId")));
		b.es("OAPlanOffRelRecordReq", r -> relate(r, ""));
		b.es("OAQueryPlanRelRecordListReq", r -> {
			String owner = r.get("userVasId");
			List<JsonObject> list = related("crmRecords", r, v -> "1".equals(r.get("isRel"))
					? State.str(v, "planId").equals(r.get("planId"))
					: State.str(v, "planId").isEmpty() && (owner.isEmpty() || "0".equals(owner) || owner.equals(State.str(v, "employeeId"))));
			EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
			for (JsonObject v : page(list, r.num("queryStart"), r.num("queryEnd"))) {
				reply.raw("<obj>" + new EServer.Reply().tag("recordId", State.str(v, "recordId"))
						.tag("subject", State.str(v, "subject")).tag("visDate", State.str(v, "visDate"))
						.tag("userOaId", State.str(vas(State.str(v, "employeeId")), "userId"))
						.tag("employeeName", State.str(vas(State.str(v, "employeeId")), "trueName")).xml() + "</obj>\n");
			}
			return reply;
		});
		b.es("OAQueryRecordRelPlanListReq", r -> {
			JsonObject record = st.find("crmRecords", "recordId", r.get("recordId"));
			String owner = r.get("userOaId");
			List<JsonObject> list = related("crmPlans", r, p -> "1".equals(r.get("isRel"))
					? State.str(p, "planId").equals(State.str(record, "planId"))
					: owner.isEmpty() || "0".equals(owner) || owner.equals(State.str(vas(State.str(p, "employeeId")), "userId"))
							|| owner.equals(State.str(p, "employeeId")));
			EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
			for (JsonObject p : page(list, r.num("queryStart"), r.num("queryEnd"))) {
				JsonObject biz = st.find("crmBiz", "bizId", State.str(p, "bId"));
				reply.raw("<obj>" + new EServer.Reply().tag("planId", State.str(p, "planId"))
						.tag("subject", State.str(p, "subject")).tag("visDate", State.str(p, "visDate"))
						.tag("userOaId", State.str(vas(State.str(p, "employeeId")), "userId"))
						.tag("employeeName", State.str(vas(State.str(p, "employeeId")), "trueName"))
						.tag("cname", cusName(p, "cId")).tag("bizname", State.str(biz, "subject"))
						.tag("linkIds", State.str(p, "linkIds")).tag("linkNames", linkNames(State.str(p, "linkIds")))
						.tag("phaId", State.str(biz, "phase")).tag("phaName", phaseName(State.str(biz, "phase")))
						.tag("staId", State.num(biz, "status")).tag("feasId", State.num(biz, "ec"))
						.tag("feasName", dictName(State.str(biz, "ec"))).xml() + "</obj>\n");
			}
			return reply;
		});
	}

	/** Adds (rec null) or edits a plan or record from the Visit XML; a record also moves its opportunity on. */
	private EServer.Reply save(String table, String idField, JsonObject rec, JsonObject me, EServer.Request r, String[] fields) {
		boolean edit = !r.get(idField).isEmpty();
		if (me == null || edit && rec == null) {
			return EServer.Reply.fail(me == null ? "无此员工" : "拜访不存在");
		}
		if (r.get("sub").trim().isEmpty() || st.find("clientCompanies", "cusId", r.get("cId")) == null) {
			return EServer.Reply.fail("请填写主题并选择客户");
		}
		if (rec == null) {
			rec = new JsonObject();
			rec.addProperty("companyId", State.num(me, "companyId"));
			rec.addProperty("employeeId", State.str(me, "vasUserId"));
			st.add(table, idField, rec);
		} else if (!mine(me, rec)) {
			return EServer.Reply.fail("您没有修改的权限");
		}
		set(rec, r, fields);
		if ("crmRecords".equals(table)) {
			rec.addProperty("planId", r.get("planId"));
			executed(r.get("planId"));
			JsonObject biz = st.find("crmBiz", "bizId", r.get("bId"));
			for (String[] f : new String[][] { { "phase", "pse" }, { "status", "sta" }, { "ec", "rc" } }) {
				if (biz != null && !r.get(f[1]).isEmpty()) {
					biz.addProperty(f[0], r.get(f[1]));
					st.touch(biz);
				}
			}
		}
		JsonArray voices = new JsonArray();
		String text = EServer.Request.blocks(r.body, "voices").isEmpty() ? "" : EServer.Request.blocks(r.body, "voices").get(0);
		for (int n = 1; !EServer.Request.blocks(text, "voice" + n).isEmpty(); n++) {
			String one = EServer.Request.blocks(text, "voice" + n).get(0);
			JsonObject v = new JsonObject();
			for (String k : new String[] { "path", "size", "length" }) {
				v.addProperty(k, EServer.Request.value(one, k));
			}
			v.addProperty("addDate", now());
			voices.add(v);
		}
		if (voices.size() > 0 || "0".equals(r.get("voiceCount"))) {
			rec.add("voices", voices);
		}
		st.touch(rec);
		return EServer.Reply.ok();
	}

	private EServer.Reply visitList(String table, String idField, EServer.Request r, String ownerName) {
		JsonObject me = vas(r.get("employeeId"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject v : st.findAll(table, "companyId", State.str(me, "companyId"))) {
			if (inDates(v, r.get("sDate"), r.get("eDate")) && visible(r.get("flag"), me, State.str(v, "employeeId"))
					&& (State.str(vas(State.str(v, "employeeId")), "trueName").contains(ownerName)
							|| State.str(v, "subject").contains(ownerName))) { // SaleActivity's box asks for the subject
				list.add(v);
			}
		}
		EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
		for (JsonObject v : page(list, r.num("queryStart"), r.num("queryEnd"))) {
			reply.raw("<objs>" + new EServer.Reply().tag("subject", State.str(v, "subject")).tag("visDate", State.str(v, "visDate"))
					.tag(idField, State.str(v, idField)).tag("employeeId", State.str(v, "employeeId"))
					.tag("employeeName", State.str(vas(State.str(v, "employeeId")), "trueName")).xml() + "</objs>\n");
		}
		return reply;
	}

	/** The fields that the plan and record views share. */
	private EServer.Reply visitFields(JsonObject v) {
		return new EServer.Reply().tag("subject", State.str(v, "subject")).tag("CName", cusName(v, "cId"))
				.tag("visDate", State.str(v, "visDate")).tag("bizName", State.str(st.find("crmBiz", "bizId", State.str(v, "bId")), "subject"))
				.tag("linkNames", linkNames(State.str(v, "linkIds"))).tag("linkIds", State.str(v, "linkIds"))
				.tag("visMethod", State.str(v, "visMethod")).tag("empName", State.str(vas(State.str(v, "employeeId")), "trueName"))
				.tag("rk", State.str(v, "rk")).tag("cId", State.str(v, "cId")).tag("bId", State.str(v, "bId"));
	}

	private static String voices(JsonObject v) {
		StringBuilder sb = new StringBuilder();
		if (v.has("voices")) {
			for (JsonElement e : v.getAsJsonArray("voices")) {
				JsonObject o = e.getAsJsonObject();
				sb.append("<voice>").append(new EServer.Reply().tag("path", State.str(o, "path")).tag("size", State.str(o, "size"))
						.tag("length", State.str(o, "length")).tag("addDate", State.str(o, "addDate")).xml()).append("</voice>\n");
			}
		}
		return sb.toString();
	}

	/** Deletes a plan or record of the user; refused (errType 1) while records are related to the plan, or the record to a plan; another's: errType 3 for a plan, 2 for a record, as SaleActivity reads them. */
	private EServer.Reply delete(String table, String idField, String id, String userOaId, String relField) {
		JsonObject v = st.find(table, idField, id);
		if (v == null || !mine(oa(userOaId), v)) {
			return EServer.Reply.fail("您没有删除的权限").tag("errType", relField != null ? 3 : 2);
		}
		boolean related = relField != null ? !st.findAll("crmRecords", relField, id).isEmpty() : !State.str(v, "planId").isEmpty();
		if (related) {
			return EServer.Reply.fail("已关联拜访").tag("errType", 1);
		}
		st.delete(v);
		return EServer.Reply.ok();
	}

	/** Relates each record of recordIds to the plan (planId ""  takes them off it). */
	private EServer.Reply relate(EServer.Request r, String planId) {
		if (st.find("crmPlans", "planId", r.get("planId")) == null) {
			return EServer.Reply.fail("拜访计划不存在");
		}
		List<JsonObject> records = new ArrayList<JsonObject>();
		for (String id : r.get("recordIds").split(",")) {
			JsonObject v = st.find("crmRecords", "recordId", id.trim());
			if (v == null || planId.isEmpty() && !State.str(v, "planId").equals(r.get("planId"))) {
				return EServer.Reply.fail("拜访记录不存在");
			}
			records.add(v);
		}
		for (JsonObject v : records) {
			v.addProperty("planId", planId);
			st.touch(v);
		}
		executed(planId);
		return EServer.Reply.ok();
	}

	/** A plan that a record is made from or related to is done: status 3, which VisitPlanCheckActivity shows as "已执行". */
	private void executed(String planId) {
		JsonObject plan = st.find("crmPlans", "planId", planId);
		if (plan != null) {
			plan.addProperty("status", "3");
			st.touch(plan);
		}
	}

	/** Plans or records of the request's company that pass the test and the customer, opportunity, date and text filters. */
	private List<JsonObject> related(String table, EServer.Request r, Function<JsonObject, Boolean> test) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject v : st.rows(table)) {
			if (State.str(v, "companyId").equals(r.get("companyId")) && test.apply(v)
					&& (r.num("cId") <= 0 || r.get("cId").equals(State.str(v, "cId")))
					&& (r.num("bId") <= 0 || r.get("bId").equals(State.str(v, "bId"))) && inDates(v, r.get("sDate"), r.get("eDate"))
					&& State.str(v, "subject").contains(r.get("condition"))) {
				list.add(v);
			}
		}
		return list;
	}

	private List<JsonObject> comments(String type, String id) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : st.findAll("crmComments", "targetId", id)) {
			if (State.str(c, "type").equals(type)) {
				list.add(c);
			}
		}
		return list;
	}

	private static boolean inDates(JsonObject v, String from, String to) {
		String day = State.str(v, "visDate").length() >= 10 ? State.str(v, "visDate").substring(0, 10) : State.str(v, "visDate");
		return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
	}

	// ---- call records, places, pay records

	private void calls(Backend b) {
		b.es("OACRMCallRecordReq", r -> {
			List<String> numbers = new ArrayList<String>();
			for (JsonObject c : st.findAll("clients", "customerId", r.get("cusId"))) {
				if (r.num("clientId") <= 0 || r.get("clientId").equals(State.str(c, "clientId"))) {
					numbers.add(State.str(c, "main"));
				}
			}
			List<JsonObject> list = callsTo(numbers);
			EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
			for (JsonObject call : page(list, r.num("queryStart"), r.num("queryEnd"))) {
				JsonObject emp = caller(call);
				reply.raw("<objs>" + callFields(call).tag("employeeId", State.str(emp, "userId")).tag("ET", State.str(emp, "userId"))
						.tag("TId", State.str(call, "id")).tag("callerNo", State.str(emp, "mobile")).xml() + "</objs>\n");
			}
			return reply;
		});
		b.es("OACRMPlanBizQueryReq", r -> {
			List<String> numbers = new ArrayList<String>();
			for (String id : r.get("lp").split(",")) {
				numbers.add(State.str(st.find("clients", "clientId", id.trim()), "main"));
			}
			List<JsonObject> list = callsTo(numbers);
			EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
			for (JsonObject call : page(list, r.num("qst"), r.num("qed"))) {
				reply.raw("<objs>" + callFields(call).tag("FId", State.str(call, "id")).xml() + "</objs>\n");
			}
			return reply;
		});
		b.es("OAQueryMapListReq", r -> {
			double lat = number(r.get("lat")), lon = number(r.get("lon"));
			double radius = r.num("radius") > 0 ? r.num("radius") : 1000;
			String key = r.get("keyword") + r.get("query");
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject cus : st.rows("clientCompanies")) {
				for (JsonObject a : addresses(cus)) {
					double d = distance(lat, lon, a);
					if (d <= radius && (State.str(cus, "cusName") + State.str(a, "cusAddress")).contains(key)) {
						JsonObject poi = new JsonObject();
						poi.addProperty("name", State.str(cus, "cusName"));
						poi.addProperty("address", State.str(a, "cusAddress"));
						poi.addProperty("lat", State.str(a, "x"));
						poi.addProperty("lon", State.str(a, "y"));
						poi.addProperty("distance", Math.round(d));
						list.add(poi);
					}
				}
			}
			list.sort((x, y) -> Long.compare(State.num(x, "distance"), State.num(y, "distance")));
			EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
			for (JsonObject p : page(list, r.num("queryStart"), r.num("queryEnd"))) {
				reply.raw("<poi>" + new EServer.Reply().tag("name", State.str(p, "name")).tag("address", State.str(p, "address"))
						.tag("lat", State.str(p, "lat")).tag("lon", State.str(p, "lon")).tag("distance", State.str(p, "distance"))
						.tag("source", "crm").xml() + "</poi>\n");
			}
			return reply;
		});
		b.es("OAListPayRecordReq", r -> {
			List<JsonObject> list = st.findAll("payRecords", "vasUserId", r.get("employeeId"));
			EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
			for (JsonObject p : page(list, r.num("queryStart"), r.num("queryEnd"))) {
				EServer.Reply one = new EServer.Reply();
				for (String k : p.keySet()) {
					if (!k.startsWith("_")) {
						one.tag(k, State.str(p, k));
					}
				}
				reply.raw("<objs>" + one.xml() + "</objs>\n");
			}
			return reply;
		});
	}

	/** The recorded calls to any of the numbers, newest first. */
	private List<JsonObject> callsTo(List<String> numbers) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject call : st.rows("calls")) {
			if (!State.str(call, "to").isEmpty() && numbers.contains(State.str(call, "to"))) {
				list.add(0, call);
			}
		}
		return list;
	}

	private JsonObject caller(JsonObject call) {
		return LoginArea.byExt(st, State.str(call, "companyNumber"), State.str(call, "from"));
	}

	/** A call as a record: its client, times (a stand-in's call takes no time), employee. */
	private EServer.Reply callFields(JsonObject call) {
		JsonObject client = null;
		for (JsonObject c : st.findAll("clients", "main", State.str(call, "to"))) {
			client = c;
		}
		JsonObject emp = caller(call);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(State.num(call, "time")));
		return new EServer.Reply().tag("CN", State.str(client, "name")).tag("CP", State.str(call, "to")).tag("SD", time)
				.tag("ED", time).tag("EC", 0).tag("EP", State.str(emp, "userName")).tag("EN", State.str(emp, "trueName"));
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** Metres from the point to the address (its x latitude, y longitude); none when either is unknown. */
	private static double distance(double lat, double lon, JsonObject a) {
		try {
			double la = Double.parseDouble(State.str(a, "x")), lo = Double.parseDouble(State.str(a, "y"));
			double dLat = Math.toRadians(la - lat), dLon = Math.toRadians(lo - lon);
			double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
					+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(la)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
			return Double.isNaN(h) ? Double.MAX_VALUE : 2 * 6371000 * Math.asin(Math.sqrt(h));
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}

	// ---- switchboard: call-out, permission, conferences, callback

	private void conferences(Backend b) {
		b.es("XNUCValidateActionReq", r -> {
			JsonObject me = vas(r.get("queryParam"));
			JsonObject company = me == null ? null : st.find("companies", "companyId", State.str(me, "companyId"));
			boolean allowed = company != null && State.str(company, "permCodes").contains(r.get("queryCode"));
			return allowed ? EServer.Reply.ok().result("11") : EServer.Reply.fail("无此业务权限").result("10");
		});
		b.es("XNEmployeeCallOutReq", r -> {
			JsonObject me = vas(r.get("callerID"));
			String to = r.get("calledParam").trim();
			JsonObject company = me == null ? null : st.find("companies", "companyId", State.str(me, "companyId"));
			JsonObject callee = LoginArea.byExt(st, State.str(company, "companyNumber"), to);
			if (me == null || to.isEmpty() || "null".equals(to)) {
				return EServer.Reply.fail(me == null ? "主叫不存在" : "号码为空");
			}
			JsonObject c = new JsonObject();
			c.addProperty("companyNumber", State.str(company, "companyNumber"));
			c.addProperty("from", State.str(me, "userName"));
			c.addProperty("to", callee == null ? to : State.str(callee, "mobile"));
			c.addProperty("calledType", r.get("calledType"));
			c.addProperty("command", r.command);
			c.addProperty("time", st.now());
			st.add("calls", "id", c);
			return EServer.Reply.ok();
		});
		b.es("XNJudgeCustInfoReq", r -> r.get("phone").matches("\\+?[0-9]{3,20}") ? EServer.Reply.ok()
				: EServer.Reply.fail("号码格式不正确"));
		b.es("XNMTNewPreReq", r -> {
			JsonObject me = vas(r.get("employeeId"));
			if (me == null || r.num("totalMember") < 1) {
				return EServer.Reply.fail(me == null ? "无此员工" : "请选择会议成员");
			}
			JsonObject m = new JsonObject();
			m.addProperty("vasCompanyId", r.get("companyid"));
			m.addProperty("employeeId", r.get("employeeId"));
			m.addProperty("preType", r.get("preType"));
			m.addProperty("preTime", r.get("preTime"));
			m.addProperty("totalMember", r.num("totalMember"));
			m.addProperty("meetingPwd", r.get("meetingPwd"));
			m.addProperty("status", "new");
			st.add("conferences", "preId", m);
			return EServer.Reply.ok().tag("preId", State.str(m, "preId"));
		});
		b.es("XNMTNewPreMember1Req", r -> {
			JsonObject m = st.find("conferences", "preId", r.get("pId"));
			if (m == null || !State.str(m, "employeeId").equals(r.get("eId"))) {
				return EServer.Reply.fail("会议不存在");
			}
			JsonArray members = new JsonArray();
			for (String one : r.get("str").split(";")) {
				String[] f = one.split(",");
				if (f.length == 4) {
					JsonObject o = new JsonObject();
					o.addProperty("memberType", f[0]);
					o.addProperty("number", f[1]);
					o.addProperty("status", f[2]);
					o.addProperty("id", f[3]);
					members.add(o);
				}
			}
			if (members.size() == 0) {
				return EServer.Reply.fail("请选择会议成员");
			}
			m.add("members", members);
			m.addProperty("sendSms", r.get("sNs"));
			st.touch(m);
			return EServer.Reply.ok();
		});
		b.es("XNMTStartPreMeetingReq", r -> {
			JsonObject m = st.find("conferences", "preId", r.get("preId"));
			if (m == null || !State.str(m, "employeeId").equals(r.get("employeeId")) || !m.has("members")) {
				return EServer.Reply.fail("会议不存在或没有成员");
			}
			// Starting the conference only sets its status and start time; none of the stored
			// members is dialled, so the app sees success although no conference line opens.
			m.addProperty("status", "started");
			m.addProperty("startTime", now());
			st.touch(m);
			return EServer.Reply.ok();
		});
		b.es("XNQueryCompanyCallbackReq", r -> {
			JsonObject company = st.find("companies", "vasCompanyId", r.get("companyId"));
			return company == null ? EServer.Reply.fail("企业不存在")
					: EServer.Reply.ok().tag("isCallback", State.num(company, "isCallback"));
		});
		b.es("XNSetEmployeeCallbackReq", r -> {
			JsonObject me = vas(r.get("employeeId"));
			JsonObject company = me == null ? null : st.find("companies", "companyId", State.str(me, "companyId"));
			if (State.num(company, "isCallback") != 1) {
				return EServer.Reply.fail("企业未开通回拨设置");
			}
			me.addProperty("callbackZJ", r.get("fnCallBackZJ"));
			me.addProperty("callbackTF", r.get("fnCallBackTF"));
			st.touch(me);
			return EServer.Reply.ok();
		});
	}

	// ---- shared

	private JsonObject vas(String vasUserId) {
		return st.find("employees", "vasUserId", vasUserId.trim());
	}

	private JsonObject oa(String userId) {
		return st.find("employees", "userId", userId.trim());
	}

	private static boolean mine(JsonObject me, JsonObject rec) {
		return me != null && State.str(rec, "employeeId").equals(State.str(me, "vasUserId"));
	}

	/** List filter of the CRM tabs: 0 all, 1 mine, 2 others' (shared), 3 those of my department's staff below me. */
	private boolean visible(String flag, JsonObject me, String ownerVasId) {
		boolean mine = ownerVasId.equals(State.str(me, "vasUserId"));
		return "1".equals(flag) ? mine : "2".equals(flag) ? !mine : "3".equals(flag) ? manages(me, vas(ownerVasId)) : me != null;
	}

	/** Whether the owner is someone else in my department or one below it. */
	private boolean manages(JsonObject me, JsonObject owner) {
		if (me == null || owner == null || me == owner) {
			return false;
		}
		String dept = State.str(owner, "departId");
		for (int i = 0; i < 20 && !dept.isEmpty() && !"0".equals(dept); i++) {
			if (dept.equals(State.str(me, "departId"))) {
				return true;
			}
			dept = State.str(st.find("departments", "departId", dept), "parentId");
		}
		return false;
	}

	/** Rows start..end (from 1, inclusive) of the list; an end of 0 or less means to the last. */
	private static List<JsonObject> page(List<JsonObject> list, long start, long end) {
		int from = (int) Math.min(Math.max(start, 1) - 1, list.size());
		int to = (int) (end <= 0 ? list.size() : Math.min(Math.max(end, from), list.size()));
		return new ArrayList<JsonObject>(list.subList(from, to));
	}

	/** Copies the request's tags into the record: "field=tag", or "name" for both. */
	private static void set(JsonObject rec, EServer.Request r, String... pairs) {
		for (String p : pairs) {
			int i = p.indexOf('=');
			rec.addProperty(i < 0 ? p : p.substring(0, i), r.get(i < 0 ? p : p.substring(i + 1)));
		}
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
