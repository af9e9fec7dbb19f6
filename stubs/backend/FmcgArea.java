/*
 * Replacement backend: the store inspection (fmcg) commands of the EServer. The daily download
 * (OAEmideaPatrolPlanListReq, OAEmideaCustomersForMEReq, OAQueryPartolSellReq, OAQueryPartolLivelyReq,
 * OAQueryDictListReq, OAQuerySimilarReq, OAQueryPatrolItemReq, OAQueryEmideaDistributionReq,
 * OAQueryEmideaProductReq, OAQueryPatrolDailyCheckReq, OAQueryPatrolDailyCheckItemReq,
 * OAQueryPartolAreaReq, OAQueryCustomerChainReq, OAQuerySysDateReq), shops (OAEmideaCustomerSaveReq,
 * OAEmideaCustomerCheckinReq, OAEmideaCustemerQueryReq, OAEmideaCustomerSaveResultReq), the failed
 * visit (OAAddWithdrawReq) and a visit: sign-in (OAAddPatrolRecordReq), its checks
 * (OACheckPatrolLivelyReq, OACheckPatrolSellReq, OAEmideaPatrolSimilarSaveReq, OACheckDistributionReq,
 * OACheckPatrolDailyItemReq), summary (OAAddPatrolBriefReq), state (OAQueryPatrolRecordReq), close
 * (OADonePatrolReq) and the history (OAQueryPatrolHistoryListReq). Tables: fmcgShops, fmcgPlans,
 * fmcgSells, fmcgLively, fmcgDicts, fmcgAreas, fmcgChains, fmcgPatrolItems, fmcgCategories,
 * fmcgProducts, fmcgSimilarChecks, fmcgTemplates; made by requests: fmcgRecords, fmcgChecks,
 * fmcgWithdraws. Lists are paged by queryStart/queryEnd (1-based, inclusive).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FmcgArea implements Backend.Area {
	/** Fields of a shop record that a <customer> of the download carries, under the same names. */
	private static final String[] SHOP_FIELDS = { "cusId", "cusName", "cusPhone", "cusFax", "cusAddress",
			"cusAddDate", "cusModifyDate", "vasCompanyId", "cusUserId", "cusVasId", "clientId", "clientName",
			"clientMobile", "clientEmail", "cusNo", "cusParentName", "cusRegionName", "cusStoreType", "cusGrade",
			"vasSalesId", "lastlySummary", "inspectAttention", "photo", "x", "y", "type", "clientPosition", "routeId",
			"routeName" };
	/** Request fields of a shop (ShopInfo.toXmlString) and the record fields they are kept in. */
	private static final String[][] SHOP_INPUT = { { "cusName", "cusName" }, { "cusStoreType", "cusStoreType" },
			{ "cusGrade", "cusGrade" }, { "clientPosition", "clientPosition" }, { "cusAddress", "cusAddress" },
			{ "clientName", "clientName" }, { "clientMobile", "clientMobile" }, { "cusPhone", "cusPhone" },
			{ "clientEmail", "clientEmail" }, { "cusFax", "cusFax" }, { "cusRegionId", "cusRegionId" },
			{ "remark", "remark" }, { "cusParent", "cusParent" }, { "photoPath", "photo" }, { "gpsType", "type" },
			{ "x", "x" }, { "y", "y" } };
	/** Days of history that OAQueryPatrolHistoryListReq's type 1, 2 and 3 ask for. */
	private static final int[] HISTORY_DAYS = { 0, 7, 10, 30 };

	private State st;

	@Override
	public void register(Backend b) {
		st = b.state;
		b.es("OAQuerySysDateReq", r -> EServer.Reply.ok().tag("oracleDate", time(new Date())));
		b.es("OAEmideaPatrolPlanListReq", this::planList);
		b.es("OAEmideaCustomersForMEReq", r -> {
			// the user's shops beside those of the plan, which DownloadActivity has from OAEmideaPatrolPlanListReq
			List<String> planned = ids(State.str(plan(r), "cusIds"));
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject s : shops(r.get("companyId"))) {
				if (State.str(s, "cusVasId").equals(r.get("employeeId")) && !planned.contains(State.str(s, "cusId"))
						&& State.str(s, "cusName").contains(r.get("queryParam"))) {
					mine.add(s);
				}
			}
			return customers(EServer.Reply.ok(), mine, r);
		});
		b.es("OAQueryPartolSellReq", this::sells);
		b.es("OAQueryPartolLivelyReq", r -> {
			EServer.Reply reply = EServer.Reply.ok();
			List<String> ids = ids(r.get("cusId"));
			reply.tag("cusCount", ids.size());
			for (String cusId : ids) {
				StringBuilder sb = new StringBuilder("<lively>").append(t("cusId", cusId));
				for (JsonObject item : st.findAll("fmcgLively", "vasCompanyId", r.get("companyId"))) {
					sb.append("<item>").append(fields(item, "id", "name", "orderIndex", "isExistPhoto", "sid"))
							.append("</item>");
				}
				reply.raw(sb.append("</lively>\n").toString());
			}
			return reply;
		});
		b.es("OAQueryDictListReq", r -> {
			List<JsonObject> all = st.findAll("fmcgDicts", "companyId", r.get("companyId"));
			List<JsonObject> page = page(all, r.num("queryStart"), r.num("queryEnd"));
			EServer.Reply reply = EServer.Reply.ok().tag("totalCount", all.size()).tag("count", page.size());
			for (JsonObject d : page) {
				reply.raw("<dict>" + fields(d, "dictId", "name", "grade", "companyId", "type", "sort") + "</dict>\n");
			}
			return reply;
		});
		b.es("OAQuerySimilarReq", this::similars);
		b.es("OAQueryPatrolItemReq", r -> {
			List<JsonObject> all = st.findAll("fmcgPatrolItems", "vasCompanyId", r.get("companyId"));
			StringBuilder sb = new StringBuilder("<patrolItems>");
			for (JsonObject i : page(all, r.num("queryStart"), r.num("queryEnd"))) {
				sb.append("<patrolItem>").append(fields(i, "id", "checkType", "dictItem", "itemType", "name",
						"orderIndex", "isRequired")).append("</patrolItem>");
			}
			return EServer.Reply.ok().tag("count", all.size()).raw(sb.append("</patrolItems>\n").toString());
		});
		b.es("OAQueryEmideaDistributionReq", r -> {
			EServer.Reply reply = EServer.Reply.ok();
			for (String cusId : ids(r.get("cusIds"))) {
				StringBuilder sb = new StringBuilder("<distribution>").append(t("cusId", cusId));
				for (String category : categories(cusId)) {
					JsonObject c = st.find("fmcgCategories", "category", category);
					sb.append("<dstItem>").append(t("dstId", category))
							.append(t("categoryNum", products(cusId, category).size()))
							.append(t("item", State.str(c, "itemIds"))).append("</dstItem>");
				}
				reply.raw(sb.append("</distribution>\n").toString());
			}
			return reply;
		});
		b.es("OAQueryEmideaProductReq", r -> {
			EServer.Reply reply = EServer.Reply.ok();
			for (String cusId : ids(r.get("cusIds"))) {
				StringBuilder sb = new StringBuilder("<productCus>").append(t("cusId", cusId));
				for (String category : categories(cusId)) {
					sb.append("<category>").append(t("proCategory", category)).append(t("categoryExpand",
							State.str(st.find("fmcgCategories", "category", category), "categoryExpand")));
					for (JsonObject p : products(cusId, category)) {
						sb.append("<product>").append(fields(p, "productId", "productName")).append("</product>");
					}
					sb.append("</category>");
				}
				reply.raw(sb.append("</productCus>\n").toString());
			}
			return reply;
		});
		b.es("OAQueryPatrolDailyCheckReq", r -> {
			JsonObject emp = st.find("employees", "vasUserId", r.get("vasUserId"));
			JsonObject company = st.find("companies", "companyId", State.str(emp, "companyId"));
			List<JsonObject> temps = st.findAll("fmcgTemplates", "vasCompanyId", State.str(company, "vasCompanyId"));
			StringBuilder sb = new StringBuilder("<templates>");
			for (JsonObject tp : temps) {
				sb.append("<template>").append(fields(tp, "tempId", "inspectTypeName", "tempName", "shopType", "tempNo"))
						.append("</template>");
			}
			return EServer.Reply.ok().tag("count", temps.size()).raw(sb.append("</templates>\n").toString());
		});
		b.es("OAQueryPatrolDailyCheckItemReq", r -> {
			StringBuilder rels = new StringBuilder("<tempItemRels>");
			StringBuilder items = new StringBuilder("<patrolItems>");
			Set<String> itemIds = new LinkedHashSet<String>();
			for (String tempId : ids(r.get("templateIds"))) {
				JsonObject tp = st.find("fmcgTemplates", "tempId", tempId);
				if (tp != null) {
					rels.append("<tempItemRel>").append(fields(tp, "tempId", "itemIds")).append("</tempItemRel>");
					itemIds.addAll(ids(State.str(tp, "itemIds")));
				}
			}
			for (String id : itemIds) {
				JsonObject i = st.find("fmcgPatrolItems", "id", id);
				items.append("<patrolItem>").append(fields(i, "id", "name", "orderIndex", "checkType", "dictItem"))
						.append("</patrolItem>");
			}
			return EServer.Reply.ok().raw(rels.append("</tempItemRels>\n").toString())
					.raw(items.append("</patrolItems>\n").toString());
		});
		b.es("OAQueryPartolAreaReq", r -> {
			List<JsonObject> all = st.findAll("fmcgAreas", "vasCompanyId", r.get("companyId"));
			EServer.Reply reply = EServer.Reply.ok().tag("totalCount", all.size());
			for (JsonObject a : page(all, r.num("queryStart"), r.num("queryEnd"))) {
				reply.raw("<area>" + fields(a, "name", "id") + "</area>\n");
			}
			return reply;
		});
		b.es("OAQueryCustomerChainReq", r -> {
			List<JsonObject> all = st.findAll("fmcgChains", "vasCompanyId", r.get("companyId"));
			EServer.Reply reply = EServer.Reply.ok().tag("totalCount", all.size());
			for (JsonObject c : page(all, r.num("queryStart"), r.num("queryEnd"))) {
				reply.raw("<customer>" + fields(c, "cusName", "cusId", "areaId")
						+ t("areaName", State.str(st.find("fmcgAreas", "id", State.str(c, "areaId")), "name"))
						+ "</customer>\n");
			}
			return reply;
		});
		b.es("OAEmideaCustomerSaveReq", this::saveShop);
		b.es("OAEmideaCustomerCheckinReq", r -> {
			JsonObject shop = st.find("fmcgShops", "cusId", r.get("cusId"));
			if (shop == null) {
				return EServer.Reply.fail("无此门店");
			}
			fillShop(shop, r);
			shop.addProperty("cusModifyDate", time(new Date()).substring(0, 10));
			st.touch(shop);
			return EServer.Reply.ok();
		});
		b.es("OAEmideaCustemerQueryReq", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject s : shops(r.get("companyId"))) {
				if (State.str(s, "cusName").contains(r.get("cusName"))
						&& (r.get("cusStoreType").isEmpty() || State.str(s, "cusStoreType").equals(r.get("cusStoreType")))) {
					found.add(s);
				}
			}
			EServer.Reply reply = EServer.Reply.ok().tag("count", found.size());
			for (JsonObject s : page(found, r.num("queryStart"), r.num("queryEnd"))) {
				reply.raw("<customer>" + fields(s, "cusId", "cusName", "cusAddress") + "</customer>\n");
			}
			return reply;
		});
		b.es("OAEmideaCustomerSaveResultReq", r -> {
			List<JsonObject> added = new ArrayList<JsonObject>();
			for (JsonObject s : shops(r.get("companyId"))) {
				if (State.str(s, "addedBy").equals(r.get("employeeId")) && State.str(s, "cusName").contains(r.get("cusName"))) {
					added.add(0, s);
				}
			}
			EServer.Reply reply = EServer.Reply.ok().tag("count", added.size());
			for (JsonObject s : page(added, r.num("queryStart"), r.num("queryEnd"))) {
				reply.raw("<customer>" + fields(s, "cusId", "cusName", "cusAddress", "cusAddDate", "cusAudit",
						"cusAuditDate") + "</customer>\n");
			}
			return reply;
		});
		b.es("OAAddWithdrawReq", r -> {
			if (st.find("fmcgShops", "cusId", r.get("cusId")) == null) {
				return EServer.Reply.fail("无此门店");
			}
			JsonObject w = new JsonObject();
			for (String k : new String[] { "companyId", "userId", "cusId", "planId", "recordRemark" }) {
				w.addProperty(k, r.get(k));
			}
			w.addProperty("saveTime", time(new Date()));
			st.add("fmcgWithdraws", "id", w);
			return EServer.Reply.ok();
		});
		b.es("OAAddPatrolRecordReq", r -> {
			if (st.find("fmcgShops", "cusId", r.get("cusId")) == null) {
				return EServer.Reply.fail("无此门店");
			}
			JsonObject rec = new JsonObject();
			for (String k : new String[] { "companyId", "userId", "cusId", "planId", "x", "y", "gpsType", "address",
					"photoPath" }) {
				rec.addProperty(k, r.get(k));
			}
			rec.addProperty("saveTime", time(new Date()));
			st.add("fmcgRecords", "recordId", rec);
			return EServer.Reply.ok().tag("patrolId", State.str(rec, "recordId"))
					.tag("recordId", State.str(rec, "recordId")).tag("saveTime", State.str(rec, "saveTime"))
					.tag("errType", 0);
		});
		b.es("OAQueryPatrolRecordReq", r -> {
			JsonObject rec = st.find("fmcgRecords", "recordId", r.get("patrolId"));
			return EServer.Reply.ok().tag("status", rec == null ? 6 : State.bool(rec, "done") ? 2 : 1);
		});
		b.es("OACheckPatrolLivelyReq", r -> check(r, "lively", ""));
		b.es("OACheckPatrolSellReq", r -> check(r, "sell", r.get("sellId"), "note"));
		b.es("OAEmideaPatrolSimilarSaveReq", r -> check(r, "similar", r.get("productId") + "/" + r.get("similarId"),
				"productName", "similarName", "factory", "price", "promotionPrice", "startDate", "endDate", "remark"));
		b.es("OACheckDistributionReq", r -> check(r, "distribution", r.get("type") + "/" + r.get("id"), "note"));
		b.es("OACheckPatrolDailyItemReq", r -> check(r, "daily", r.get("tempId")));
		b.es("OAAddPatrolBriefReq", r -> {
			JsonObject rec = st.find("fmcgRecords", "recordId", r.get("patrolId"));
			if (rec == null) {
				return EServer.Reply.fail("无此拜访记录");
			}
			rec.addProperty("summaryId", r.get("summaryId"));
			rec.addProperty("brief", r.get("brief"));
			st.touch(rec);
			return EServer.Reply.ok();
		});
		b.es("OADonePatrolReq", r -> {
			JsonObject rec = st.find("fmcgRecords", "recordId", r.get("patrolId"));
			if (rec == null) {
				return EServer.Reply.fail("无此拜访记录");
			}
			rec.addProperty("done", true);
			rec.addProperty("doneTime", r.get("doneTime"));
			st.touch(rec);
			return EServer.Reply.ok();
		});
		b.es("OAQueryPatrolHistoryListReq", this::history);
	}

	/** The plan of the employee with its shops, pages of customers under the plan's header. */
	private EServer.Reply planList(EServer.Request r) {
		JsonObject plan = plan(r);
		List<JsonObject> shops = new ArrayList<JsonObject>();
		for (String id : ids(State.str(plan, "cusIds"))) {
			JsonObject s = st.find("fmcgShops", "cusId", id);
			if (s != null) {
				shops.add(s);
			}
		}
		EServer.Reply reply = EServer.Reply.ok();
		if (plan != null) {
			reply.raw(fields(plan, "planId", "vasUserId", "planType", "beginDate", "endDate", "planStatus",
					"planExecuteStatus", "no", "vasCompanyId", "terminals") + "\n");
		}
		return customers(reply, shops, r);
	}

	/** The plan of the request's employee in its company, null when there is none. */
	private JsonObject plan(EServer.Request r) {
		JsonObject plan = null;
		for (JsonObject p : st.findAll("fmcgPlans", "vasUserId", r.get("employeeId"))) {
			if (State.str(p, "vasCompanyId").equals(r.get("companyId"))) {
				plan = p;
			}
		}
		return plan;
	}

	/** <count>, <currentNums> and the page's <customer>s with their guides and samples. */
	private EServer.Reply customers(EServer.Reply reply, List<JsonObject> all, EServer.Request r) {
		List<JsonObject> page = page(all, r.num("queryStart"), r.num("queryEnd"));
		reply.tag("count", all.size()).tag("currentNums", page.size());
		for (JsonObject s : page) {
			StringBuilder sb = new StringBuilder("<customer>").append(fields(s, SHOP_FIELDS)).append("<buys>");
			for (JsonElement e : list(s, "buys")) {
				sb.append("<buy>").append(fields(e.getAsJsonObject(), "name", "mobile", "buyType")).append("</buy>");
			}
			sb.append("</buys><pros>");
			for (JsonElement e : list(s, "pros")) {
				sb.append("<pro>").append(fields(e.getAsJsonObject(), "myCount", "jCount", "proType")).append("</pro>");
			}
			reply.raw(sb.append("</pros></customer>\n").toString());
		}
		return reply;
	}

	/** The promotions of the shops asked for, 30 a page; the shops' promotion ids come with the first page. */
	private EServer.Reply sells(EServer.Request r) {
		List<String> ids = ids(r.get("cusId"));
		List<JsonObject> all = new ArrayList<JsonObject>();
		StringBuilder stores = new StringBuilder();
		for (String cusId : ids) {
			List<String> sellIds = new ArrayList<String>();
			for (JsonObject s : st.rows("fmcgSells")) {
				if (ids(State.str(s, "cusIds")).contains(cusId)) {
					sellIds.add(State.str(s, "sellId"));
					if (!all.contains(s)) {
						all.add(s);
					}
				}
			}
			stores.append("<store>").append(t("cusId", cusId)).append(t("sellIds", String.join(",", sellIds)))
					.append("</store>\n");
		}
		List<JsonObject> page = page(all, r.num("queryStart"), r.num("queryEnd"));
		EServer.Reply reply = EServer.Reply.ok().tag("totalCount", all.size()).tag("sellCount", page.size());
		if (r.num("queryStart") <= 1) {
			reply.raw(stores.toString());
		}
		for (JsonObject s : page) {
			StringBuilder sb = new StringBuilder("<sell>").append(fields(s, "sellId", "sellSubject", "sellType",
					"startDate", "endDate"));
			for (JsonElement e : list(s, "items")) {
				sb.append("<item>").append(fields(e.getAsJsonObject(), "id", "name", "orderIndex", "value",
						"checkType", "dictItem")).append("</item>");
			}
			reply.raw(sb.append("</sell>\n").toString());
		}
		return reply;
	}

	/** Competitor check items (first page) and the products of the shops with their competitors. */
	private EServer.Reply similars(EServer.Request r) {
		List<String> ids = ids(r.get("cusId"));
		List<JsonObject> all = new ArrayList<JsonObject>();
		List<String> where = new ArrayList<String>();
		for (JsonObject p : st.rows("fmcgProducts")) {
			List<String> at = new ArrayList<String>(ids(State.str(p, "cusIds")));
			at.retainAll(ids);
			if (!at.isEmpty()) {
				all.add(p);
				where.add(String.join(",", at));
			}
		}
		long start = r.num("querystart");
		List<JsonObject> page = page(all, start, r.num("queryend"));
		EServer.Reply reply = EServer.Reply.ok().tag("count", all.size()).tag("current", page.size());
		if ("0".equals(r.get("isChecked"))) {
			StringBuilder sb = new StringBuilder("<checks>");
			for (JsonObject c : st.rows("fmcgSimilarChecks")) {
				sb.append("<check>").append(fields(c, "check_type", "check_id", "check_dict", "check_name"))
						.append("</check>");
			}
			reply.raw(sb.append("</checks>\n").toString());
		}
		for (JsonObject p : page) {
			StringBuilder sb = new StringBuilder("<product>").append(t("cusId", where.get(all.indexOf(p))))
					.append(t("product_id", State.str(p, "productId"))).append(t("product_name", State.str(p, "productName")));
			for (JsonElement e : list(p, "similars")) {
				sb.append("<similar>").append(fields(e.getAsJsonObject(), "similar_from", "similar_id", "similar_name"))
						.append("</similar>");
			}
			reply.raw(sb.append("</product>\n").toString());
		}
		return reply;
	}

	/** A new shop from ShopInfo.toXmlString; errType 1 when the company has a shop of that name. */
	private EServer.Reply saveShop(EServer.Request r) {
		for (JsonObject s : shops(r.get("companyId"))) {
			if (State.str(s, "cusName").equals(r.get("cusName"))) {
				return EServer.Reply.fail("门店名称已存在").tag("errType", 1);
			}
		}
		JsonObject shop = new JsonObject();
		shop.addProperty("vasCompanyId", r.get("companyId"));
		shop.addProperty("cusVasId", r.get("employeeId"));
		shop.addProperty("vasSalesId", r.get("employeeId"));
		shop.addProperty("addedBy", r.get("employeeId"));
		shop.addProperty("cusAddDate", time(new Date()).substring(0, 10));
		shop.addProperty("cusModifyDate", State.str(shop, "cusAddDate"));
		shop.addProperty("cusAudit", "1");
		shop.addProperty("cusAuditDate", "");
		fillShop(shop, r);
		st.add("fmcgShops", "cusId", shop);
		shop.addProperty("cusNo", "S" + State.str(shop, "cusId"));
		shop.addProperty("clientId", State.num(shop, "cusId") + 1000);
		return EServer.Reply.ok().tag("cusId", State.str(shop, "cusId")).tag("clientId", State.str(shop, "clientId"))
				.tag("errType", 0);
	}

	/** Copies the request's shop fields, guides (<buysN>) and samples (<prosN>) onto the record; an empty superior chain, area id or remark keeps its value (the app downloads none of them, and a shop check sends them empty). */
	private void fillShop(JsonObject shop, EServer.Request r) {
		for (String[] f : SHOP_INPUT) {
			if (!r.get(f[0]).isEmpty() || !f[0].equals("cusParent") && !f[0].equals("cusRegionId") && !f[0].equals("remark")) {
				shop.addProperty(f[1], r.get(f[0]));
			}
		}
		shop.addProperty("cusRegionName", State.str(st.find("fmcgAreas", "id", State.str(shop, "cusRegionId")), "name"));
		shop.addProperty("cusParentName", State.str(st.find("fmcgChains", "cusId", State.str(shop, "cusParent")), "cusName"));
		shop.add("buys", numbered(r, "buys", "buy", "name", "mobile", "buyType"));
		shop.add("pros", numbered(r, "pros", "pro", "proType", "myCount", "jCount"));
	}

	private static JsonArray numbered(EServer.Request r, String list, String item, String... keys) {
		JsonArray array = new JsonArray();
		String text = EServer.Request.blocks(r.body, list).isEmpty() ? "" : EServer.Request.blocks(r.body, list).get(0);
		for (int n = 1; !EServer.Request.blocks(text, item + n).isEmpty(); n++) {
			String one = EServer.Request.blocks(text, item + n).get(0);
			JsonObject o = new JsonObject();
			for (String k : keys) {
				o.addProperty(k, EServer.Request.value(one, k));
			}
			array.add(o);
		}
		return array;
	}

	/**
	 * One section of a visit (kind, key): the fields named and the items <items><itemN>…; a new upload
	 * of the same section replaces the earlier one.
	 */
	private EServer.Reply check(EServer.Request r, String kind, String key, String... fields) {
		JsonObject rec = st.find("fmcgRecords", "recordId", r.get("patrolId"));
		if (rec == null) {
			return EServer.Reply.fail("无此拜访记录");
		}
		for (JsonObject old : st.findAll("fmcgChecks", "recordId", r.get("patrolId"))) {
			if (State.str(old, "kind").equals(kind) && State.str(old, "key").equals(key)) {
				st.delete(old);
			}
		}
		JsonObject c = new JsonObject();
		c.addProperty("recordId", r.get("patrolId"));
		c.addProperty("kind", kind);
		c.addProperty("key", key);
		for (String f : fields) {
			c.addProperty(f, r.get(f));
		}
		c.add("items", numbered(r, "items", "item", "id", "value", "livelyId", "check", "photos"));
		st.add("fmcgChecks", "id", c);
		return EServer.Reply.ok();
	}

	/** The employee's visits and failed visits of the last 7, 10 or 30 days, newest first. */
	private EServer.Reply history(EServer.Request r) {
		int type = (int) r.num("type");
		long from = type > 0 && type < HISTORY_DAYS.length
				? System.currentTimeMillis() - HISTORY_DAYS[type] * 86400000L : 0;
		List<String[]> rows = new ArrayList<String[]>();
		for (String table : new String[] { "fmcgRecords", "fmcgWithdraws" }) {
			for (JsonObject v : st.findAll(table, "userId", r.get("userId"))) {
				JsonObject shop = st.find("fmcgShops", "cusId", State.str(v, "cusId"));
				String when = State.str(v, "saveTime");
				if (millis(when) >= from && State.str(shop, "cusName").contains(r.get("cusName"))) {
					boolean failed = table.equals("fmcgWithdraws");
					rows.add(new String[] { when, State.str(shop, "cusName"), State.str(shop, "cusAddress"),
							!failed && State.bool(v, "done") ? "1" : "3", failed ? "4" : "1" });
				}
			}
		}
		Collections.sort(rows, (a, b) -> b[0].compareTo(a[0]));
		EServer.Reply reply = EServer.Reply.ok().tag("count", rows.size());
		for (String[] h : page(rows, r.num("queryStart"), r.num("queryEnd"))) {
			reply.raw("<history>" + t("visitDate", h[0].substring(0, 10)) + t("visitTime", h[0].substring(11, 16))
					+ t("cusName", h[1]) + t("cusAddress", h[2]) + t("status", h[3]) + t("enterFlag", h[4])
					+ "</history>\n");
		}
		return reply;
	}

	private List<JsonObject> shops(String vasCompanyId) {
		return st.findAll("fmcgShops", "vasCompanyId", vasCompanyId);
	}

	/** The product categories carried by the shop, in the order of the products. */
	private List<String> categories(String cusId) {
		Set<String> set = new LinkedHashSet<String>();
		for (JsonObject p : st.rows("fmcgProducts")) {
			if (ids(State.str(p, "cusIds")).contains(cusId)) {
				set.add(State.str(p, "category"));
			}
		}
		return new ArrayList<String>(set);
	}

	private List<JsonObject> products(String cusId, String category) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject p : st.findAll("fmcgProducts", "category", category)) {
			if (ids(State.str(p, "cusIds")).contains(cusId)) {
				list.add(p);
			}
		}
		return list;
	}

	private static <T> List<T> page(List<T> all, long start, long end) {
		int from = (int) Math.max(0, Math.min(all.size(), start - 1));
		return all.subList(from, (int) Math.max(from, Math.min(all.size(), end)));
	}

	private static List<String> ids(String csv) {
		List<String> list = new ArrayList<String>();
		for (String id : csv.split(",")) {
			if (!id.trim().isEmpty()) {
				list.add(id.trim());
			}
		}
		return list;
	}

	private static JsonArray list(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
	}

	private static String fields(JsonObject o, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			sb.append(t(k, State.str(o, k)));
		}
		return sb.toString();
	}

	private static String t(String name, Object value) {
		return "<" + name + ">" + EServer.Reply.esc(String.valueOf(value)) + "</" + name + ">";
	}

	private static String time(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	private static long millis(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
