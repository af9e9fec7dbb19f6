/*
 * Replacement backend: the OA commands of the EServer (the workflow ones are WorkflowArea's, which
 * this area registers too). Notices: OAQueryBulletinReq, OAViewMessageInfoReq (the content is the
 * notice page as a data: URL), OACountNewNoticeReq, feedback OAGetCommentTypeReq, OAAddCommentReq,
 * OAGetSelfCommentReq. Documents: OAQueryDocReq (opt 1 my drafts, 2 unread ones sent to me, 3 all
 * mine and sent to me), OAViewDocReq. Daily reports: OAOperateWorkReportReq, OAQueryWorkReportReq,
 * OAViewWorkReportReq, OAWorkReportCheckReq, OACheckWorkReportReq, OAViewWorkReportCommentReq,
 * OASaveWorkReportCommentsReq; an employee's reports are reviewed by the employees of the parent
 * department of the employee's. Check-ins: OAAddGPSReq, OAQueryGPSListReq, OAViewGPSReq,
 * OAQueryCommentReq, GPSreportCommentAddReq, OAQueryMangerDeptReq (the user's department and those
 * under it). Attendance: OAQueryGPSTypeAddListReq, OAAddWorkGPSReq (type 4 in before workStart, 5
 * out after workEnd, within checkDistance unless isCheck), OAQueryMyGPSListReq. Video conferences:
 * OAQueryMeetingReq lists the table "meetings" (meeting_id, companyId = VAS company id, meeting_topic,
 * host_displayname, meeting_plan_time, meeting_status, meeting_pwd, site_id, site_key).
 * Seeded tables: notices, feedbackTypes, documents, attendancePlaces, meetings; made by requests:
 * noticeReads, noticeComments, docReads, workReports, reportComments, checkins, checkinComments,
 * attendance. OA commands carry the VAS ids (vasUserId, vasCompanyId) unless noted.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class OaArea implements Backend.Area {
	private State st;

	@Override
	public void register(Backend b) {
		st = b.state;
		new WorkflowArea().register(b);
		b.es("OAQueryBulletinReq", this::notices);
		b.es("OAViewMessageInfoReq", r -> {
			JsonObject n = st.find("notices", "bulletinId", r.get("bulletinId"));
			if (n == null) {
				return EServer.Reply.fail("无此公告");
			}
			read("noticeReads", "bulletinId", r.get("bulletinId"), r.get("employeeId"));
			String page = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + State.str(n, "title") + "</h3>"
					+ State.str(n, "content") + "</body></html>";
			return EServer.Reply.ok().tag("title", State.str(n, "title")).tag("content",
					"data:text/html;charset=utf-8;base64," + Base64.getEncoder().encodeToString(page.getBytes(StandardCharsets.UTF_8)));
		});
		b.es("OACountNewNoticeReq", r -> {
			int n = 0;
			for (JsonObject notice : st.findAll("notices", "companyId", r.get("comId"))) {
				String time = State.str(notice, "time");
				if (time.compareTo(r.get("beginTime")) >= 0 && time.compareTo(r.get("endTime")) <= 0
						&& !isRead("noticeReads", "bulletinId", State.str(notice, "bulletinId"), r.get("userId"))) {
					n++;
				}
			}
			return EServer.Reply.ok().tag("count", n);
		});
		b.es("OAGetCommentTypeReq", r -> {
			List<JsonObject> types = st.findAll("feedbackTypes", "companyId", r.get("comId"));
			StringBuilder sb = new StringBuilder("<parameters>");
			for (JsonObject t : types) {
				sb.append("<item>").append(fields(t, "id", "pmrname", "pmrnote", "pmreffect", "pmraffiliated")).append("</item>");
			}
			return EServer.Reply.ok().tag("canReply", types.isEmpty() ? 0 : 1).raw(sb.append("</parameters>\n").toString());
		});
		b.es("OAAddCommentReq", this::addNoticeFeedback);
		b.es("OAGetSelfCommentReq", r -> {
			StringBuilder sb = new StringBuilder("<comments>");
			for (JsonObject c : st.findAll("noticeComments", "messageId", r.get("msgId"))) {
				if (State.str(c, "userId").equals(r.get("userId"))) {
					sb.append("<item>").append(fields(c, "id", "messageId", "companyId", "commentType", "content", "deptName", "createTime"));
					for (JsonElement f : c.getAsJsonArray("files")) {
						sb.append("< file>").append(fields(f.getAsJsonObject(), "attName", "attPath", "attSize", "attType")).append("< /file>");
					}
					sb.append("</item>");
				}
			}
			return EServer.Reply.ok().raw(sb.append("</comments>\n").toString());
		});
		b.es("OAQueryDocReq", this::documents);
		b.es("OAViewDocReq", r -> {
			JsonObject d = st.find("documents", "docId", r.get("docId"));
			if (d == null || !mayRead(d, r.get("employeeId"))) {
				return EServer.Reply.fail("无此公文");
			}
			read("docReads", "docId", r.get("docId"), r.get("employeeId"));
			return EServer.Reply.ok().raw(fields(d, "title", "urgentType", "desc", "typed", "author"));
		});
		b.es("OAOperateWorkReportReq", this::saveReport);
		b.es("OAQueryWorkReportReq", this::myReports);
		b.es("OAViewWorkReportReq", r -> {
			JsonObject rep = r.num("reportId") > 0 ? st.find("workReports", "reportId", r.get("reportId")) : reportOf(r.get("employeeId"), r.get("date"));
			EServer.Reply reply = EServer.Reply.ok().tag("count", rep == null ? 0 : 1);
			return rep == null ? reply : reply.raw("<report>" + fields(rep, "reportId", "subject", "date", "create", "submitTime")
					+ t("isDelay", delay(rep)) + items(rep) + "</report>\n");
		});
		b.es("OAWorkReportCheckReq", r -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject rep : st.all("workReports")) {
				if (reviews(r.get("eid"), State.str(rep, "employeeId"))) {
					list.add(rep);
				}
			}
			Collections.reverse(list);
			EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
			for (JsonObject rep : page(list, r.num("start"), r.num("end"))) {
				JsonObject emp = st.find("employees", "vasUserId", State.str(rep, "employeeId"));
				reply.raw("<objs>" + t("wid", State.str(rep, "reportId")) + fields(rep, "subject") + t("empname", State.str(emp, "trueName"))
						+ t("dept", deptName(emp)) + "</objs>\n");
			}
			return reply;
		});
		b.es("OACheckWorkReportReq", r -> {
			JsonObject rep = st.find("workReports", "reportId", r.get("wid"));
			if (rep == null || !reviews(r.get("eid"), State.str(rep, "employeeId"))) {
				return EServer.Reply.fail("无此日报");
			}
			rep.addProperty("checked", true);
			JsonObject emp = st.find("employees", "vasUserId", State.str(rep, "employeeId"));
			return EServer.Reply.ok().raw(fields(rep, "date", "subject") + t("empname", State.str(emp, "trueName")) + t("dept", deptName(emp))
					+ t("wdate", State.str(rep, "submitTime")) + items(rep));
		});
		b.es("OAViewWorkReportCommentReq", r -> {
			List<JsonObject> list = st.findAll("reportComments", "reportId", r.get("reportId"));
			EServer.Reply reply = EServer.Reply.ok().tag("itemCount", list.size());
			for (JsonObject c : list) {
				reply.raw("<item>" + fields(c, "id", "addTime", "content", "userId", "userName") + "</item>\n");
			}
			return reply;
		});
		b.es("OASaveWorkReportCommentsReq", r -> {
			JsonObject emp = st.find("employees", "vasUserId", r.get("employeeId"));
			JsonObject rep = st.find("workReports", "reportId", r.get("reportId"));
			if (emp == null || rep == null || r.get("content").trim().isEmpty()) {
				return EServer.Reply.fail("无此日报");
			}
			JsonObject c = new JsonObject();
			c.addProperty("reportId", State.str(rep, "reportId"));
			c.addProperty("addTime", now());
			c.addProperty("content", r.get("content"));
			c.addProperty("userId", State.str(emp, "vasUserId"));
			c.addProperty("userName", State.str(emp, "trueName"));
			st.add("reportComments", "id", c);
			return EServer.Reply.ok();
		});
		b.es("OAAddGPSReq", r -> {
			JsonObject emp = st.find("employees", "vasUserId", r.get("eId"));
			if (emp == null) {
				return EServer.Reply.fail("无此员工");
			}
			JsonObject c = new JsonObject();
			for (String k : new String[] { "x", "y", "name", "addr", "photo", "note", "flag", "deviceImei" }) {
				c.addProperty(k, r.get(k));
			}
			c.addProperty("userId", State.str(emp, "vasUserId"));
			c.addProperty("employeeno", State.str(emp, "userName"));
			c.addProperty("checktime", now());
			c.addProperty("used", 0);
			st.add("checkins", "checkid", c);
			return EServer.Reply.ok().tag("checkid", State.str(c, "checkid"));
		});
		b.es("OAQueryGPSListReq", this::checkins);
		b.es("OAViewGPSReq", r -> {
			JsonObject c = st.find("checkins", "checkid", r.get("checkid"));
			return c == null ? EServer.Reply.fail("无此签到") : EServer.Reply.ok().raw("<check>" + check(c) + "</check>\n");
		});
		b.es("OAQueryCommentReq", r -> {
			List<JsonObject> all = st.findAll("checkinComments", "checkid", r.get("checkid"));
			List<JsonObject> page = page(all, r.num("queryStart"), r.num("queryEnd"));
			EServer.Reply reply = EServer.Reply.ok().tag("count", all.size()).tag("currentCnt", page.size());
			for (JsonObject c : page) {
				reply.raw("<comment>" + fields(c, "comContent", "comUserName", "vasId", "comAddTime") + "</comment>\n");
			}
			return reply;
		});
		b.es("GPSreportCommentAddReq", r -> {
			JsonObject emp = st.find("employees", "vasUserId", r.get("comUserId"));
			if (emp == null || st.find("checkins", "checkid", r.get("checkid")) == null || r.get("comContent").trim().isEmpty()) {
				return EServer.Reply.fail("无此签到");
			}
			JsonObject c = new JsonObject();
			c.addProperty("checkid", r.get("checkid"));
			c.addProperty("comContent", r.get("comContent"));
			c.addProperty("comUserName", State.str(emp, "trueName"));
			c.addProperty("vasId", State.str(emp, "vasUserId"));
			c.addProperty("comAddTime", now());
			st.add("checkinComments", "id", c);
			return EServer.Reply.ok();
		});
		b.es("OAQueryMangerDeptReq", r -> {
			JsonObject emp = st.find("employees", "vasUserId", r.get("vasId"));
			List<String> depts = emp == null ? new ArrayList<String>() : depts(State.str(emp, "departId"));
			EServer.Reply reply = EServer.Reply.ok().tag("count", depts.size());
			for (String d : depts) {
				reply.raw("<dept>" + t("oaDeptId", d) + "</dept>\n");
			}
			return reply;
		});
		b.es("OAQueryGPSTypeAddListReq", r -> {
			List<JsonObject> all = st.findAll("attendancePlaces", "companyId", r.get("companyId"));
			EServer.Reply reply = EServer.Reply.ok().tag("nowTime", now()).tag("count", all.size());
			for (JsonObject p : page(all, r.num("queryStart"), r.num("queryEnd"))) {
				reply.raw("<gpsTypeAdd>" + fields(p, "id", "name", "address", "lat", "lon", "checkDistance", "isCheck") + "</gpsTypeAdd>\n");
			}
			return reply;
		});
		b.es("OAAddWorkGPSReq", this::clock);
		b.es("OAQueryMyGPSListReq", r -> {
			List<JsonObject> list = st.findAll("attendance", "eId", r.get("eId"));
			Collections.reverse(list);
			EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
			for (JsonObject a : list) {
				reply.raw("<obj>" + fields(a, "id", "date", "time", "type", "status") + "</obj>\n");
			}
			return reply;
		});
		b.es("OAQueryMeetingReq", r -> {
			List<JsonObject> list = st.findAll("meetings", "companyId", r.get("companyId"));
			EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
			for (JsonObject m : list) {
				reply.raw("<item>" + fields(m, "meeting_topic", "host_displayname", "meeting_plan_time", "meeting_status", "meeting_id",
						"meeting_pwd", "site_id", "site_key") + "</item>\n");
			}
			return reply;
		});
	}

	private EServer.Reply notices(EServer.Request r) {
		List<JsonObject> list = st.findAll("notices", "companyId", r.get("companyid"));
		Collections.reverse(list);
		EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
		for (JsonObject n : page(list, r.num("queryStart"), r.num("queryEnd"))) {
			reply.raw("<bulletins>" + fields(n, "bulletinId", "title")
					+ t("flag", isRead("noticeReads", "bulletinId", State.str(n, "bulletinId"), r.get("employeeId")) ? 1 : 0) + "</bulletins>\n");
		}
		return reply;
	}

	private EServer.Reply addNoticeFeedback(EServer.Request r) {
		JsonObject n = st.find("notices", "bulletinId", r.get("msgId"));
		JsonObject emp = st.find("employees", "vasUserId", r.get("userId"));
		if (n == null || emp == null) {
			return EServer.Reply.fail("无此公告");
		}
		if (r.get("content").trim().isEmpty()) {
			return EServer.Reply.fail("请填写反馈内容");
		}
		JsonObject c = new JsonObject();
		c.addProperty("messageId", r.get("msgId"));
		c.addProperty("companyId", r.get("comId"));
		c.addProperty("userId", r.get("userId"));
		c.addProperty("commentType", State.str(st.find("feedbackTypes", "id", r.get("type")), "pmrname"));
		c.addProperty("content", r.get("content"));
		c.addProperty("deptName", r.get("deptName"));
		c.addProperty("createTime", now());
		JsonArray files = new JsonArray();
		int s = r.body.indexOf("< file>");
		while (s >= 0 && r.body.indexOf("< /file>", s) > 0) {
			String f = r.body.substring(s, r.body.indexOf("< /file>", s));
			JsonObject file = new JsonObject();
			for (String k : new String[] { "attName", "attPath", "attSize", "attType" }) {
				file.addProperty(k, EServer.Request.value(f, k));
			}
			files.add(file);
			s = r.body.indexOf("< file>", s + 1);
		}
		c.add("files", files);
		st.add("noticeComments", "id", c);
		return EServer.Reply.ok();
	}

	private EServer.Reply documents(EServer.Request r) {
		String me = r.get("employeeId");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject d : st.findAll("documents", "companyId", r.get("companyid"))) {
			boolean mine = State.str(d, "authorId").equals(me);
			boolean draft = State.bool(d, "draft");
			boolean want = "1".equals(r.get("opt")) ? mine && draft
					: "2".equals(r.get("opt")) ? !draft && ids(State.str(d, "readers")).contains(me) && !isRead("docReads", "docId", State.str(d, "docId"), me)
					: mayRead(d, me);
			if (want && State.str(d, "title").contains(r.get("title"))) {
				list.add(d);
			}
		}
		Collections.reverse(list);
		EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
		for (JsonObject d : page(list, r.num("queryStart"), r.num("queryEnd"))) {
			String status = State.bool(d, "draft") ? "1" : isRead("docReads", "docId", State.str(d, "docId"), me) ? "2" : "5";
			reply.raw("<objs>" + fields(d, "pkgSid", "PId", "docId", "title", "urgentType") + t("status", status) + fields(d, "type", "time") + "</objs>\n");
		}
		return reply;
	}

	private static boolean mayRead(JsonObject d, String me) {
		return State.str(d, "authorId").equals(me) || !State.bool(d, "draft") && ids(State.str(d, "readers")).contains(me);
	}

	/** New (oType 1) or changed (2) report of a day; its items and voices: oType 1/0 new, 2 kept, 3/1 deleted. */
	private EServer.Reply saveReport(EServer.Request r) {
		JsonObject emp = st.find("employees", "vasUserId", r.get("employeeId"));
		if (emp == null || r.get("date").isEmpty()) {
			return EServer.Reply.fail("无此员工");
		}
		JsonObject rep = r.num("reportId") > 0 ? st.find("workReports", "reportId", r.get("reportId")) : reportOf(r.get("employeeId"), r.get("date"));
		if (rep == null) {
			if (r.num("reportId") > 0) {
				return EServer.Reply.fail("无此日报");
			}
			rep = new JsonObject();
			rep.addProperty("companyId", r.get("companyId"));
			rep.addProperty("employeeId", r.get("employeeId"));
			rep.addProperty("date", r.get("date"));
			rep.addProperty("create", now());
			rep.add("items", new JsonArray());
			rep.add("voices", new JsonArray());
			st.add("workReports", "reportId", rep);
		} else if (!State.str(rep, "employeeId").equals(r.get("employeeId"))) {
			return EServer.Reply.fail("不能修改他人的日报");
		}
		rep.addProperty("subject", r.get("subject"));
		rep.addProperty("submitTime", now());
		JsonArray items = rep.getAsJsonArray("items");
		List<String> blocks = EServer.Request.blocks(r.body, "items");
		for (String x : EServer.Request.numbered(blocks.isEmpty() ? "" : blocks.get(0), "item", 1)) {
			JsonObject item = byField(items, "id", EServer.Request.value(x, "id"));
			if ("3".equals(EServer.Request.value(x, "oType"))) {
				items.remove(item);
				continue;
			}
			if (item == null) {
				item = new JsonObject();
				item.addProperty("id", State.num(rep, "lastItem") + 1);
				item.addProperty("create", now());
				rep.addProperty("lastItem", State.num(item, "id"));
				items.add(item);
			}
			for (String k : new String[] { "start", "end", "content" }) {
				item.addProperty(k, EServer.Request.value(x, k));
			}
		}
		JsonArray voices = rep.getAsJsonArray("voices");
		blocks = EServer.Request.blocks(r.body, "voices");
		for (String x : EServer.Request.numbered(blocks.isEmpty() ? "" : blocks.get(0), "voice", 1)) {
			JsonObject voice = byField(voices, "path", EServer.Request.value(x, "path"));
			if ("1".equals(EServer.Request.value(x, "oType"))) {
				voices.remove(voice);
			} else if (voice == null) {
				voice = new JsonObject();
				for (String k : new String[] { "path", "size", "length" }) {
					voice.addProperty(k, EServer.Request.value(x, k));
				}
				voice.addProperty("addDate", now());
				voices.add(voice);
			}
		}
		st.touch(rep);
		return EServer.Reply.ok().tag("reportId", State.str(rep, "reportId"));
	}

	private EServer.Reply myReports(EServer.Request r) {
		JsonObject emp = st.find("employees", "vasUserId", r.get("employeeId"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject rep : st.findAll("workReports", "employeeId", r.get("employeeId"))) {
			String date = State.str(rep, "date");
			if ((r.get("dateStart").isEmpty() || date.compareTo(r.get("dateStart")) >= 0) && (r.get("dateEnd").isEmpty() || date.compareTo(r.get("dateEnd")) <= 0)) {
				list.add(rep);
			}
		}
		boolean reviewed = false;
		for (JsonObject e : st.all("employees")) {
			reviewed |= emp != null && reviews(State.str(e, "vasUserId"), State.str(emp, "vasUserId"));
		}
		EServer.Reply reply = EServer.Reply.ok().tag("checkman", reviewed ? 1 : 0).tag("count", list.size());
		for (JsonObject rep : r.num("queryEnd") > 0 ? page(list, r.num("queryStart"), r.num("queryEnd")) : list) {
			boolean commented = State.bool(rep, "checked") || !st.findAll("reportComments", "reportId", State.str(rep, "reportId")).isEmpty();
			reply.raw("<report>" + fields(rep, "reportId", "subject", "date") + t("isWrite", 1) + t("isDelay", delay(rep))
					+ t("isComment", commented ? 1 : 0) + "</report>\n");
		}
		return reply;
	}

	private JsonObject reportOf(String employeeId, String date) {
		for (JsonObject rep : st.findAll("workReports", "employeeId", employeeId)) {
			if (State.str(rep, "date").equals(date)) {
				return rep;
			}
		}
		return null;
	}

	/** 1 when the report was handed in after its day. */
	private static int delay(JsonObject rep) {
		return State.str(rep, "submitTime").compareTo(State.str(rep, "date") + " 23:59:59") > 0 ? 1 : 0;
	}

	private static String items(JsonObject rep) {
		StringBuilder sb = new StringBuilder(t("itemCount", rep.getAsJsonArray("items").size()));
		for (JsonElement i : rep.getAsJsonArray("items")) {
			sb.append("<item>").append(fields(i.getAsJsonObject(), "id", "start", "end", "create", "content")).append("</item>");
		}
		for (JsonElement v : rep.getAsJsonArray("voices")) {
			sb.append("<voice>").append(fields(v.getAsJsonObject(), "path", "size", "length", "addDate")).append("</voice>");
		}
		return sb.toString();
	}

	/** True when the checker works in the department just above the writer's. */
	private boolean reviews(String checkerVasId, String writerVasId) {
		JsonObject checker = st.find("employees", "vasUserId", checkerVasId);
		JsonObject writer = st.find("employees", "vasUserId", writerVasId);
		JsonObject dept = writer == null ? null : st.find("departments", "departId", State.str(writer, "departId"));
		return checker != null && dept != null && State.str(dept, "parentId").equals(State.str(checker, "departId"));
	}

	/** Own check-ins (used 0), or, for a manager, those of the chosen employee or department, else of all managed. */
	private EServer.Reply checkins(EServer.Request r) {
		JsonObject me = st.find("employees", "vasUserId", r.get("eId"));
		if (me == null) {
			return EServer.Reply.fail("无此员工");
		}
		List<String> people = new ArrayList<String>();
		if (!"1".equals(r.get("used"))) {
			people.add(State.str(me, "vasUserId"));
		} else if (!ids(r.get("serEIds")).isEmpty()) {
			people.addAll(ids(r.get("serEIds")));
		} else {
			List<String> depts = ids(r.get("serDeptIds")).isEmpty() ? depts(State.str(me, "departId")) : new ArrayList<String>();
			for (String d : ids(r.get("serDeptIds"))) {
				depts.addAll(depts(d));
			}
			for (JsonObject e : st.findAll("employees", "companyId", State.str(me, "companyId"))) {
				if (depts.contains(State.str(e, "departId")) || e == me) {
					people.add(State.str(e, "vasUserId"));
				}
			}
		}
		String from = r.get("checkDate"), to = r.get("checkDate");
		if (from.isEmpty()) {
			boolean swap = r.get("startDate").compareTo(r.get("endDate")) > 0;
			from = swap ? r.get("endDate") : r.get("startDate");
			to = swap ? r.get("startDate") : r.get("endDate");
		}
		from = from.length() == 10 ? from + " 00:00:00" : from;
		to = to.length() == 10 ? to + " 23:59:59" : to.isEmpty() ? "9" : to;
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : st.rows("checkins")) {
			String time = State.str(c, "checktime");
			if (people.contains(State.str(c, "userId")) && time.compareTo(from) >= 0 && time.compareTo(to) <= 0) {
				list.add(c);
			}
		}
		Collections.reverse(list);
		EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
		for (JsonObject c : page(list, Math.max(1, r.num("queryStart")), r.num("queryEnd"))) {
			List<JsonObject> comments = st.findAll("checkinComments", "checkid", State.str(c, "checkid"));
			StringBuilder sb = new StringBuilder("<check>").append(check(c)).append(t("contentCount", comments.size()));
			for (JsonObject m : comments) {
				sb.append("<reportComment>").append(fields(m, "comContent", "comUserName", "comAddTime")).append("</reportComment>");
			}
			reply.raw(sb.append("</check>\n").toString());
		}
		return reply;
	}

	private static String check(JsonObject c) {
		return fields(c, "checkid", "x", "y", "checktime", "addr", "photo", "name", "note", "userId", "used", "employeeno");
	}

	/** The department and every department under it. */
	private List<String> depts(String departId) {
		List<String> list = new ArrayList<String>();
		list.add(departId);
		for (int i = 0; i < list.size(); i++) {
			for (JsonObject d : st.findAll("departments", "parentId", list.get(i))) {
				list.add(State.str(d, "departId"));
			}
		}
		return list;
	}

	/** A clock-in (type 4) or clock-out (5) at a company place; its status as the history shows it. */
	private EServer.Reply clock(EServer.Request r) {
		JsonObject place = st.find("attendancePlaces", "id", r.get("addrId"));
		JsonObject emp = st.find("employees", "userId", r.get("eId"));
		boolean in = "4".equals(r.get("checkinType"));
		if (place == null || emp == null || !in && !"5".equals(r.get("checkinType"))) {
			return EServer.Reply.fail("无此考勤地点");
		}
		double distance;
		try {
			distance = Double.parseDouble(r.get("checkDistance"));
		} catch (NumberFormatException e) {
			distance = -1;
		}
		boolean near = State.num(place, "isCheck") == 1 || distance >= 0 && distance <= Double.parseDouble(State.str(place, "checkDistance"));
		String now = now();
		String time = now.substring(11, 16);
		JsonObject a = new JsonObject();
		a.addProperty("companyId", r.get("companyId"));
		a.addProperty("eId", r.get("eId"));
		a.addProperty("placeId", r.get("addrId"));
		a.addProperty("lat", r.get("lat"));
		a.addProperty("lon", r.get("lon"));
		a.addProperty("date", now.substring(0, 10));
		a.addProperty("time", time);
		a.addProperty("type", in ? 4 : 5);
		a.addProperty("status", in ? (near && time.compareTo(State.str(place, "workStart")) <= 0 ? 1 : 2)
				: near && time.compareTo(State.str(place, "workEnd")) >= 0 ? 1 : 3);
		st.add("attendance", "id", a);
		return EServer.Reply.ok();
	}

	private boolean isRead(String table, String field, String id, String userId) {
		for (JsonObject o : st.findAll(table, field, id)) {
			if (State.str(o, "userId").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private void read(String table, String field, String id, String userId) {
		if (!isRead(table, field, id, userId)) {
			JsonObject o = new JsonObject();
			o.addProperty(field, id);
			o.addProperty("userId", userId);
			o.addProperty("time", now());
			st.add(table, null, o);
		}
	}

	private String deptName(JsonObject emp) {
		return State.str(st.find("departments", "departId", State.str(emp, "departId")), "deptName");
	}

	private static JsonObject byField(JsonArray list, String field, String value) {
		for (JsonElement e : list) {
			if (!value.isEmpty() && value.equals(State.str(e.getAsJsonObject(), field))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The records from queryStart to queryEnd (1-based, inclusive). */
	static <T> List<T> page(List<T> all, long start, long end) {
		int from = (int) Math.max(0, Math.min(all.size(), start - 1));
		return all.subList(from, (int) Math.max(from, Math.min(all.size(), end)));
	}

	static List<String> ids(String csv) {
		List<String> list = new ArrayList<String>();
		for (String id : csv.split(",")) {
			if (!id.trim().isEmpty()) {
				list.add(id.trim());
			}
		}
		return list;
	}

	static String fields(JsonObject o, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			sb.append(t(k, State.str(o, k)));
		}
		return sb.toString();
	}

	static String t(String name, Object value) {
		return "<" + name + ">" + EServer.Reply.esc(String.valueOf(value)) + "</" + name + ">";
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
