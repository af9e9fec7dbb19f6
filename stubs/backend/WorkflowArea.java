/*
 * Replacement backend: the workflow (SF*) commands of the EServer and the forms beside them.
 * An application of a process kind (flowBusinesses, flowDefinitions with their steps) is made a
 * draft by SFFlowApplyReq, started by SFDoFlowExecuteReq with the approvers that the applicant
 * chose, and then moves step by step: each approver's work (flowWorks) is approved and handed on
 * (SFDoFlowExecuteReq), rejected (SFDoFlowRejectReq), put as a question to a colleague
 * (SFFlowAskingReq, answered by SFDoFlowExecuteReq) or sent back to an earlier step
 * (SFQueryFlowBackActivityReq, SFDoFlowBackReq); every act leaves an opinion (flowOpinions).
 * Lists: SFListProcessBussReq/AllReq, SFListProcessDefiReq, SFQueryMyPInsReq, SFQueryDoingCountReq,
 * SFQueryMyExecuteInsReq, SFDailyFlowReq, SFFlowOpinionReq, OAViewCommentReq. Forms: WFQueryFMTypeReq
 * (fmTypes), OAJLQueryFlowReq (vehicles), OAQuerySmsApplyPersonListReq (smsReceivers).
 * The SF commands carry the OA ids (userId, companyId); instance status as documentStatus:
 * 1 draft, 2 waiting, 3 in approval, 4 passed, 5 sent back (rejected).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorkflowArea implements Backend.Area {
	static final int DRAFT = 1, WAITING = 2, RUNNING = 3, PASSED = 4, REJECTED = 5;
	private static final String TODO = "todo", DONE = "done", WAITS = "waiting", CLOSED = "closed";
	private static final String ASK = "manual-ask", FINISH = "finish";
	private static final Pattern TAG = Pattern.compile("<([A-Za-z_][\\w]*)>(.*?)</\\1>", Pattern.DOTALL);

	private State st;

	@Override
	public void register(Backend b) {
		st = b.state;
		b.es("SFListProcessBussReq", r -> businesses(r, false));
		b.es("SFListProcessBussAllReq", r -> businesses(r, true));
		b.es("SFListProcessDefiReq", this::definitions);
		b.es("SFFlowApplyReq", this::apply);
		b.es("SFDoFlowExecuteReq", this::execute);
		b.es("SFDoFlowRejectReq", this::reject);
		b.es("SFFlowAskingReq", this::ask);
		b.es("SFQueryFlowBackActivityReq", this::backSteps);
		b.es("SFDoFlowBackReq", this::back);
		b.es("SFFlowOpinionReq", r -> opinions(r.get("processInstId"), "obj"));
		b.es("OAViewCommentReq", r -> opinions(r.get("pId"), "comment"));
		b.es("SFQueryMyPInsReq", this::myInstances);
		b.es("SFQueryDoingCountReq", this::doingCount);
		b.es("SFQueryMyExecuteInsReq", this::myWorks);
		b.es("SFDailyFlowReq", this::dailyFlow);
		b.es("WFQueryFMTypeReq", r -> {
			JsonObject emp = st.find("employees", "vasUserId", r.get("eId"));
			if (emp == null) {
				return EServer.Reply.fail("无此员工");
			}
			StringBuilder sb = new StringBuilder("<fmTypes>");
			for (JsonObject t : OaArea.page(st.findAll("fmTypes", "companyId", State.str(emp, "companyId")), r.num("queryStart"), r.num("queryEnd"))) {
				sb.append("<fmType>").append(OaArea.fields(t, "typeId", "typeName", "level", "typeLimit")).append("</fmType>");
			}
			return EServer.Reply.ok().raw(sb.append("</fmTypes>\n").toString());
		});
		b.es("OAJLQueryFlowReq", r -> {
			JsonObject v = st.find("vehicles", "chassis_no", r.get("chassis_no"));
			return v == null ? EServer.Reply.fail("无此底盘号") : EServer.Reply.ok().raw(OaArea.fields(v, "chassis_no", "custom_unit",
					"address", "phone", "car_type", "engine_no", "produced_date", "car_no", "security_no", "warranty_no"));
		});
		b.es("OAQuerySmsApplyPersonListReq", r -> {
			List<JsonObject> all = st.findAll("smsReceivers", "taskId", r.get("taskId"));
			EServer.Reply reply = EServer.Reply.ok().tag("count", all.size());
			for (JsonObject p : OaArea.page(all, r.num("queryStart"), r.num("queryEnd"))) {
				reply.raw(OaArea.fields(p, "msgRelReceiver", "msgName", "msgType"));
			}
			return reply;
		});
	}

	private EServer.Reply businesses(EServer.Request r, boolean all) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject bus : st.findAll("flowBusinesses", "companyId", r.get("companyid"))) {
			if (all || st.find("flowDefinitions", "businessTypeId", State.str(bus, "businessTypeId")) != null) {
				list.add(bus);
			}
		}
		EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
		for (JsonObject bus : list) {
			reply.raw("<comment>" + OaArea.fields(bus, "businessTypeId", "businessName", "formCode") + "</comment>\n");
		}
		return reply;
	}

	/** Its one caller (the 申请 list) counts its window from 0 with the end left out: 0-20, then 20-40. */
	private EServer.Reply definitions(EServer.Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject def : st.findAll("flowDefinitions", "companyId", r.get("companyid"))) {
			if (State.str(def, "businessTypeId").equals(r.get("businessType"))) {
				list.add(def);
			}
		}
		EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
		for (JsonObject def : OaArea.page(list, r.num("queryStart") + 1, r.num("queryEnd"))) {
			reply.raw("<comment>" + OaArea.fields(def, "processBaseId", "processBaseName", "processDefId", "proctypeName",
					"proctypeSharelevel", "createId") + OaArea.t("businessName", State.str(st.find("flowBusinesses", "businessTypeId", State.str(def, "businessTypeId")), "businessName")) + "</comment>\n");
		}
		return reply;
	}

	/** isBegin 1: the form becomes a draft and the first step is offered; 2: the step after the work's. The offered step's splitMode (XOR, OR, AND) says how its approvers are chosen; the end has none. */
	private EServer.Reply apply(EServer.Request r) {
		JsonObject user = st.find("employees", "userId", r.get("userId"));
		if (user == null) {
			return EServer.Reply.fail("无此员工");
		}
		JsonObject inst;
		int next;
		if ("2".equals(r.get("isBegin"))) {
			JsonObject work = myWork(r);
			if (work == null) {
				return EServer.Reply.fail("无此待办");
			}
			inst = st.find("flowInstances", "processInstId", State.str(work, "processInstId"));
			next = stepIndex(inst, State.str(work, "activityId")) + 1;
		} else {
			JsonObject def = st.find("flowDefinitions", "processDefId", r.get("proDefId"));
			if (def == null) {
				return EServer.Reply.fail("无此流程");
			}
			JsonObject form = form(r);
			inst = new JsonObject();
			inst.addProperty("processDefId", State.str(def, "processDefId"));
			inst.addProperty("businessTypeId", State.str(def, "businessTypeId"));
			inst.addProperty("companyId", State.str(user, "companyId"));
			inst.addProperty("creatorId", State.str(user, "userId"));
			inst.addProperty("title", !State.str(form, "subject").isEmpty() ? State.str(form, "subject") : r.get("proName"));
			inst.add("form", form);
			inst.addProperty("status", DRAFT);
			inst.addProperty("step", "");
			inst.addProperty("time", OaArea.now());
			st.add("flowInstances", "processInstId", inst);
			next = 0;
		}
		JsonArray steps = steps(inst);
		StringBuilder obj = new StringBuilder("<obj>");
		String splitMode = "";
		if (next < steps.size()) {
			JsonObject step = steps.get(next).getAsJsonObject();
			splitMode = State.str(step, "splitMode");
			obj.append(OaArea.t("id", State.str(step, "id"))).append(OaArea.t("title", State.str(step, "title")))
					.append(OaArea.t("type", "manual")).append(OaArea.t("participantType", "")).append("<users>");
			for (JsonObject e : candidates(step, inst)) {
				obj.append("<user>").append(OaArea.t("userId", State.str(e, "userId"))).append(OaArea.t("userName", State.str(e, "trueName"))).append("</user>");
			}
		} else {
			obj.append(OaArea.t("id", FINISH)).append(OaArea.t("title", "结束")).append(OaArea.t("type", FINISH))
					.append(OaArea.t("participantType", "")).append("<users>");
		}
		return EServer.Reply.ok().tag("splitMode", splitMode).tag("proInsId", State.str(inst, "processInstId")).tag("count", 1)
				.raw("<objs>" + obj + "</users></obj></objs>\n");
	}

	private EServer.Reply execute(EServer.Request r) {
		JsonObject user = st.find("employees", "userId", r.get("userId"));
		List<String[]> objs = new ArrayList<String[]>();
		for (String o : EServer.Request.blocks(r.get("objs"), "obj")) {
			objs.add(new String[] { EServer.Request.value(o, "activityId"), EServer.Request.value(o, "type"), EServer.Request.value(o, "executorIds") });
		}
		JsonObject inst;
		if ("2".equals(r.get("isBegin"))) {
			JsonObject work = myWork(r);
			if (work == null) {
				return EServer.Reply.fail("无此待办");
			}
			inst = st.find("flowInstances", "processInstId", State.str(work, "processInstId"));
			if (ASK.equals(State.str(work, "workType"))) {
				opinion(inst, user, State.str(work, "activityTitle") + "（答复询问）", r.get("comment"));
				set(work, DONE);
				set(st.find("flowWorks", "workId", State.str(work, "askFrom")), TODO);
				return EServer.Reply.ok();
			}
			if (!chosen(inst, objs)) {
				return EServer.Reply.fail("请选择审批人");
			}
			opinion(inst, user, State.str(work, "activityTitle"), r.get("comment"));
			closeOpen(inst, work);
		} else {
			inst = st.find("flowInstances", "processInstId", r.get("proInsId"));
			if (inst == null || State.num(inst, "status") != DRAFT || !State.str(inst, "creatorId").equals(r.get("userId"))) {
				return EServer.Reply.fail("无此申请");
			}
			if (!chosen(inst, objs)) {
				return EServer.Reply.fail("请选择审批人");
			}
		}
		for (String[] o : objs) {
			if (FINISH.equals(o[0]) || FINISH.equals(o[1])) {
				inst.addProperty("status", PASSED);
				inst.addProperty("step", "结束");
			} else {
				JsonObject step = step(inst, o[0]);
				for (String id : OaArea.ids(o[2])) {
					newWork(inst, step, id);
				}
				inst.addProperty("status", "2".equals(r.get("isBegin")) ? RUNNING : WAITING);
				inst.addProperty("step", State.str(step, "title"));
			}
		}
		st.touch(inst);
		return EServer.Reply.ok();
	}

	/** True when each chosen next step is the end, or a step of the process with approvers who are employees. */
	private boolean chosen(JsonObject inst, List<String[]> objs) {
		for (String[] o : objs) {
			if (!FINISH.equals(o[0]) && !FINISH.equals(o[1])) {
				if (step(inst, o[0]) == null || OaArea.ids(o[2]).isEmpty()) {
					return false;
				}
				for (String id : OaArea.ids(o[2])) {
					if (st.find("employees", "userId", id) == null) {
						return false;
					}
				}
			}
		}
		return !objs.isEmpty();
	}

	private EServer.Reply reject(EServer.Request r) {
		JsonObject work = myWork(r);
		if (work == null || ASK.equals(State.str(work, "workType"))) {
			return EServer.Reply.fail("无此待办");
		}
		JsonObject inst = st.find("flowInstances", "processInstId", State.str(work, "processInstId"));
		opinion(inst, st.find("employees", "userId", r.get("userId")), State.str(work, "activityTitle") + "（驳回）", r.get("comment"));
		for (JsonObject w : st.findAll("flowWorks", "processInstId", State.str(inst, "processInstId"))) {
			if (!DONE.equals(State.str(w, "state"))) {
				set(w, CLOSED);
			}
		}
		inst.addProperty("status", REJECTED);
		inst.addProperty("step", "已驳回");
		st.touch(inst);
		return EServer.Reply.ok();
	}

	private EServer.Reply ask(EServer.Request r) {
		JsonObject work = myWork(r);
		JsonObject asked = st.find("employees", "userId", r.get("askingUserId"));
		if (work == null || ASK.equals(State.str(work, "workType"))) {
			return EServer.Reply.fail("无此待办");
		}
		if (asked == null || State.str(asked, "userId").equals(r.get("userId"))) {
			return EServer.Reply.fail("请选择询问的同事");
		}
		JsonObject inst = st.find("flowInstances", "processInstId", State.str(work, "processInstId"));
		opinion(inst, st.find("employees", "userId", r.get("userId")), State.str(work, "activityTitle") + "（询问" + State.str(asked, "trueName") + "）", r.get("comment"));
		set(work, WAITS);
		JsonObject w = newWork(inst, step(inst, State.str(work, "activityId")), State.str(asked, "userId"));
		w.addProperty("workType", ASK);
		w.addProperty("askFrom", State.str(work, "workId"));
		return EServer.Reply.ok();
	}

	/** The earlier steps of the work's instance that someone has done, each with those who did it. */
	private EServer.Reply backSteps(EServer.Request r) {
		JsonObject work = myWork(r);
		if (work == null) {
			return EServer.Reply.fail("无此待办");
		}
		JsonObject inst = st.find("flowInstances", "processInstId", State.str(work, "processInstId"));
		JsonArray steps = steps(inst);
		StringBuilder objs = new StringBuilder();
		int n = 0;
		for (int i = 0; i < stepIndex(inst, State.str(work, "activityId")); i++) {
			JsonObject step = steps.get(i).getAsJsonObject();
			List<JsonObject> doers = doers(inst, State.str(step, "id"));
			if (!doers.isEmpty()) {
				n++;
				objs.append("<obj>").append(OaArea.t("id", State.str(step, "id"))).append(OaArea.t("title", State.str(step, "title")))
						.append(OaArea.t("type", "manual")).append(OaArea.t("participantType", "")).append("<users>");
				for (JsonObject e : doers) {
					objs.append("<user>").append(OaArea.t("userId", State.str(e, "userId"))).append(OaArea.t("userName", State.str(e, "trueName"))).append("</user>");
				}
				objs.append("</users></obj>");
			}
		}
		return EServer.Reply.ok().tag("proInsId", State.str(inst, "processInstId")).tag("count", n).raw("<objs>" + objs + "</objs>\n");
	}

	private EServer.Reply back(EServer.Request r) {
		JsonObject work = myWork(r);
		if (work == null || ASK.equals(State.str(work, "workType"))) {
			return EServer.Reply.fail("无此待办");
		}
		JsonObject inst = st.find("flowInstances", "processInstId", State.str(work, "processInstId"));
		JsonObject step = step(inst, r.get("activityId"));
		List<JsonObject> doers = step == null ? new ArrayList<JsonObject>() : doers(inst, r.get("activityId"));
		if (doers.isEmpty() || stepIndex(inst, r.get("activityId")) >= stepIndex(inst, State.str(work, "activityId"))) {
			return EServer.Reply.fail("不能回退到此步骤");
		}
		opinion(inst, st.find("employees", "userId", r.get("userId")), State.str(work, "activityTitle") + "（回退至" + State.str(step, "title") + "）", r.get("comment"));
		closeOpen(inst, work);
		for (JsonObject e : doers) {
			newWork(inst, step, State.str(e, "userId"));
		}
		inst.addProperty("status", RUNNING);
		inst.addProperty("step", State.str(step, "title"));
		st.touch(inst);
		return EServer.Reply.ok();
	}

	private EServer.Reply opinions(String instId, String block) {
		List<JsonObject> list = st.findAll("flowOpinions", "processInstId", instId);
		EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
		for (JsonObject o : list) {
			reply.raw("<" + block + ">" + OaArea.fields(o, "auditId", "title", "time", "opinion", "executor", "approvePerson") + "</" + block + ">\n");
		}
		return reply;
	}

	private EServer.Reply myInstances(EServer.Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject inst : st.findAll("flowInstances", "creatorId", r.get("userId"))) {
			if (State.num(inst, "status") != DRAFT && (r.num("businessTypeId") <= 0 || State.str(inst, "businessTypeId").equals(r.get("businessTypeId")))) {
				list.add(inst);
			}
		}
		Collections.reverse(list);
		EServer.Reply reply = EServer.Reply.ok().tag("count", list.size());
		for (JsonObject inst : OaArea.page(list, r.num("queryStart"), r.num("queryEnd"))) {
			reply.raw("<comment>" + OaArea.fields(inst, "title", "status", "step", "processInstId", "time")
					+ OaArea.t("urgentType", State.num(form(inst), "urgentType")) + OaArea.t("desc", desc(inst)) + "</comment>\n");
		}
		return reply;
	}

	/** The user's open works counted by business type. */
	private EServer.Reply doingCount(EServer.Request r) {
		List<JsonObject> todo = todo(r.get("userId"), null);
		StringBuilder sb = new StringBuilder();
		for (JsonObject bus : st.all("flowBusinesses")) {
			int n = todo(r.get("userId"), State.str(bus, "businessTypeId")).size();
			if (n > 0) {
				sb.append("<busiPorCount>").append(OaArea.t("formCode", State.str(bus, "formCode"))).append(OaArea.t("count", n))
						.append(OaArea.t("busiName", State.str(bus, "businessName"))).append(OaArea.t("busiType", State.str(bus, "businessTypeId")))
						.append("</busiPorCount>\n");
			}
		}
		return EServer.Reply.ok().tag("doingCount", todo.size()).raw(sb.toString());
	}

	private EServer.Reply myWorks(EServer.Request r) {
		List<JsonObject> todo = todo(r.get("userId"), r.get("busiType"));
		StringBuilder sb = new StringBuilder("<objs>");
		for (JsonObject w : OaArea.page(todo, r.num("queryStart"), r.num("queryEnd"))) {
			JsonObject inst = st.find("flowInstances", "processInstId", State.str(w, "processInstId"));
			JsonObject def = st.find("flowDefinitions", "processDefId", State.str(inst, "processDefId"));
			JsonObject creator = st.find("employees", "userId", State.str(inst, "creatorId"));
			sb.append("<obj>").append(OaArea.fields(inst, "title")).append(OaArea.fields(def, "proctypeName", "processBaseId"))
					.append(OaArea.t("proDefId", State.str(def, "processDefId"))).append(OaArea.t("activityDefId", State.str(w, "activityId")))
					.append(OaArea.t("entityId", State.str(inst, "processInstId"))).append(OaArea.fields(w, "workId", "workType"))
					.append(OaArea.t("creator", State.str(creator, "trueName"))).append(OaArea.t("creatorId", State.str(creator, "userId")))
					.append(OaArea.fields(inst, "processInstId")).append(OaArea.fields(w, "time")).append(OaArea.t("desc", desc(inst))).append("</obj>");
		}
		return EServer.Reply.ok().tag("count", todo.size()).raw(sb.append("</objs>\n").toString());
	}

	/** A work's application: who applied, the operations the approver has, and the form. */
	private EServer.Reply dailyFlow(EServer.Request r) {
		JsonObject work = st.find("flowWorks", "workId", r.get("workId"));
		if (work == null) {
			return EServer.Reply.fail("无此待办");
		}
		JsonObject inst = st.find("flowInstances", "processInstId", State.str(work, "processInstId"));
		JsonObject creator = st.find("employees", "userId", State.str(inst, "creatorId"));
		JsonObject form = form(inst);
		StringBuilder ops = new StringBuilder("<operations>");
		if (!ASK.equals(State.str(work, "workType"))) {
			ops.append(op("ASKING", "询问")).append(op("REJECTION", "驳回")).append(op("COMMENT", "意见"));
			for (int i = 0; i < stepIndex(inst, State.str(work, "activityId")); i++) {
				if (!doers(inst, State.str(steps(inst).get(i).getAsJsonObject(), "id")).isEmpty()) {
					ops.append(op("REVISION", "回退"));
					break;
				}
			}
		}
		StringBuilder data = new StringBuilder("<formData>");
		for (String key : form.keySet()) {
			data.append("items".equals(key) ? parts(State.str(form, key)) : OaArea.t(key, State.str(form, key)));
		}
		if (form.has("finances")) {
			data.append(OaArea.t("sum", sum(State.str(form, "finances")))).append(OaArea.t("applyDate", State.str(inst, "time")));
		}
		if (form.has("dDura")) {
			long minutes = minutes(State.str(form, "dStart"), State.str(form, "dEnd"));
			data.append(OaArea.t("leaveDay", minutes / (24 * 60))).append(OaArea.t("LeaveHour", minutes % (24 * 60) / 60));
		}
		return EServer.Reply.ok().raw(ops.append("</operations>\n").toString()).tag("userTruename", State.str(creator, "trueName"))
				.tag("proName", State.str(st.find("flowDefinitions", "processDefId", State.str(inst, "processDefId")), "processBaseName"))
				.tag("username", State.str(creator, "userName")).tag("createTime", State.str(inst, "time"))
				.tag("deptName", State.str(st.find("departments", "departId", State.str(creator, "departId")), "deptName"))
				.tag("imgUrl", !State.str(form, "fileUrl").isEmpty() ? State.str(form, "fileUrl") : State.str(form, "fault_photo"))
				.raw(data.append("</formData>\n").toString());
	}

	/** An after-sale form's parts as sent (<item1>, <item2> …), answered as the <item> blocks that the app reads, each price with its two decimals. */
	private static String parts(String sent) {
		StringBuilder sb = new StringBuilder("<items>");
		for (String item : EServer.Request.numbered(sent, "item", 1)) {
			sb.append("<item>").append(OaArea.t("replace_part", EServer.Request.value(item, "replace_part")))
					.append(OaArea.t("price", new BigDecimal(EServer.Request.value(item, "price")).setScale(2).toPlainString())).append("</item>");
		}
		return sb.append("</items>").toString();
	}

	/** An expense form's total: the money of its <finance1>, <finance2> … as sent, with two decimals, answered as the <sum> that the app reads. */
	private static String sum(String sent) {
		BigDecimal sum = BigDecimal.ZERO;
		for (String finance : EServer.Request.numbered(sent, "finance", 1)) {
			sum = sum.add(new BigDecimal(EServer.Request.value(finance, "money")));
		}
		return sum.setScale(2).toPlainString();
	}

	/** The minutes from a leave's start to its end (yyyy-MM-dd HH:mm), 0 when either can't be read. */
	private static long minutes(String start, String end) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			return (f.parse(end).getTime() - f.parse(start).getTime()) / 60000;
		} catch (ParseException e) {
			return 0;
		}
	}

	/** The work named by the request's workId when it waits for the request's user. */
	private JsonObject myWork(EServer.Request r) {
		JsonObject w = st.find("flowWorks", "workId", r.get("workId"));
		return w != null && TODO.equals(State.str(w, "state")) && State.str(w, "userId").equals(r.get("userId")) ? w : null;
	}

	private List<JsonObject> todo(String userId, String busiType) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject w : st.findAll("flowWorks", "userId", userId)) {
			JsonObject inst = st.find("flowInstances", "processInstId", State.str(w, "processInstId"));
			if (TODO.equals(State.str(w, "state")) && (busiType == null || State.str(inst, "businessTypeId").equals(busiType))) {
				list.add(w);
			}
		}
		return list;
	}

	private JsonObject newWork(JsonObject inst, JsonObject step, String userId) {
		JsonObject w = new JsonObject();
		w.addProperty("processInstId", State.str(inst, "processInstId"));
		w.addProperty("activityId", State.str(step, "id"));
		w.addProperty("activityTitle", State.str(step, "title"));
		w.addProperty("userId", userId);
		w.addProperty("workType", "manual");
		w.addProperty("state", TODO);
		w.addProperty("time", OaArea.now());
		return st.add("flowWorks", "workId", w);
	}

	/** The work is done; the others still open at its step are closed. */
	private void closeOpen(JsonObject inst, JsonObject work) {
		for (JsonObject w : st.findAll("flowWorks", "processInstId", State.str(inst, "processInstId"))) {
			if (State.str(w, "activityId").equals(State.str(work, "activityId")) && !DONE.equals(State.str(w, "state"))) {
				set(w, w == work ? DONE : CLOSED);
			}
		}
	}

	private void set(JsonObject work, String state) {
		if (work != null) {
			work.addProperty("state", state);
			st.touch(work);
		}
	}

	private void opinion(JsonObject inst, JsonObject user, String title, String text) {
		JsonObject o = new JsonObject();
		o.addProperty("processInstId", State.str(inst, "processInstId"));
		o.addProperty("title", title);
		o.addProperty("time", OaArea.now());
		o.addProperty("opinion", text);
		o.addProperty("executor", State.str(user, "trueName"));
		o.addProperty("approvePerson", State.str(user, "userName"));
		o.addProperty("userId", State.str(user, "userId"));
		st.add("flowOpinions", "auditId", o);
	}

	/** Those who have done the step in this instance (not as a question). */
	private List<JsonObject> doers(JsonObject inst, String activityId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject w : st.findAll("flowWorks", "processInstId", State.str(inst, "processInstId"))) {
			JsonObject e = st.find("employees", "userId", State.str(w, "userId"));
			if (State.str(w, "activityId").equals(activityId) && DONE.equals(State.str(w, "state"))
					&& !ASK.equals(State.str(w, "workType")) && e != null && !list.contains(e)) {
				list.add(e);
			}
		}
		return list;
	}

	/** A step's approvers: its listed users, else every colleague of the applicant. */
	private List<JsonObject> candidates(JsonObject step, JsonObject inst) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject e : st.findAll("employees", "companyId", State.str(inst, "companyId"))) {
			List<String> ids = OaArea.ids(State.str(step, "users"));
			if (ids.isEmpty() ? !State.str(e, "userId").equals(State.str(inst, "creatorId")) : ids.contains(State.str(e, "userId"))) {
				list.add(e);
			}
		}
		return list;
	}

	private JsonArray steps(JsonObject inst) {
		JsonObject def = st.find("flowDefinitions", "processDefId", State.str(inst, "processDefId"));
		return def != null && def.has("steps") ? def.getAsJsonArray("steps") : new JsonArray();
	}

	private int stepIndex(JsonObject inst, String activityId) {
		JsonArray steps = steps(inst);
		for (int i = 0; i < steps.size(); i++) {
			if (State.str(steps.get(i).getAsJsonObject(), "id").equals(activityId)) {
				return i;
			}
		}
		return -1;
	}

	private JsonObject step(JsonObject inst, String activityId) {
		int i = stepIndex(inst, activityId);
		return i < 0 ? null : steps(inst).get(i).getAsJsonObject();
	}

	private static String desc(JsonObject inst) {
		JsonObject form = form(inst);
		return !State.str(form, "reason").isEmpty() ? State.str(form, "reason") : State.str(form, "content");
	}

	private static JsonObject form(JsonObject inst) {
		JsonElement f = inst == null ? null : inst.get("form");
		return f != null && f.isJsonObject() ? f.getAsJsonObject() : new JsonObject();
	}

	/** The fields of the request's <formData>, each as its text (XML-valued fields such as finances as text too). */
	private static JsonObject form(EServer.Request r) {
		JsonObject form = new JsonObject();
		List<String> blocks = EServer.Request.blocks(r.body, "formData");
		Matcher m = TAG.matcher(blocks.isEmpty() ? "" : blocks.get(0));
		while (m.find()) {
			form.addProperty(m.group(1), EServer.Request.value(m.group(0), m.group(1)));
		}
		return form;
	}

	private static String op(String code, String name) {
		return "<operation>" + OaArea.t("code", code) + OaArea.t("name", name) + "</operation>";
	}
}
