/*
 * Replacement backend: log-in and account commands. IM: IMloginNew/IMlogin, IMgetUser,
 * IMsaveToken, IMversion, IMdataBusProxy. EServer: XNQueryEmployeePwdReq, OAModifyUserPwdReq,
 * PhoneVersionReq, OAAddFeedbackReq, OALoginRecordReq, OAIntegralQueryNewReq, OATryUseReq. Data
 * bus: ezgJmsFindCompanyByPhoneNO, ecpJmsLoginByPhoneNO, bossHessianPhoneNORegister. Sign-up page.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public class LoginArea implements Backend.Area {
	/** Log-in refusal codes ("code" of the reply; the login screen shows login_error[code + 1]: company, extension, password). */
	public static final int NO_COMPANY = 1, NO_EMPLOYEE = 2, WRONG_PASSWORD = 3;
	/** Invitation codes ("respContent", InviteFriendActivity's invite_result_*): sent, every number already registered or invited. */
	public static final int INVITE_SENT = 200, INVITE_REGISTERED = 501;

	private State st;

	@Override
	public void register(Backend b) {
		st = b.state;
		b.im("IMloginNew", this::login);
		b.im("IMlogin", this::login);
		b.im("IMgetUser", r -> {
			JsonObject emp = employee(st, r);
			if (emp == null) {
				return ImServer.fail("no such employee");
			}
			JsonObject o = ImServer.ok();
			o.add("user", user(st, emp));
			return o;
		});
		b.im("IMsaveToken", r -> {
			JsonObject emp = employee(st, r);
			if (emp == null) {
				return ImServer.fail("no such employee");
			}
			emp.addProperty("token", first(r, "token", "deviceToken", "imei"));
			return ImServer.ok();
		});
		b.im("IMversion", r -> {
			JsonObject o = ImServer.ok();
			fillVersion(o, State.str(r, "version"));
			return o;
		});
		b.im("IMdataBusProxy", r -> {
			JsonObject head = r.has("head") && r.get("head").isJsonObject() ? r.getAsJsonObject("head") : r;
			HttpServers.BusHandler h = b.busHandlers.get(State.str(head, "command"));
			return h == null ? ImServer.fail("unknown command") : h.handle(head, r.get("reqContent"));
		});
		b.es("XNQueryEmployeePwdReq", r -> {
			JsonObject emp = byExt(st, r.mobilecode, r.get("queryCondition"));
			if (emp == null) {
				return EServer.Reply.fail("无此员工");
			}
			JsonObject sms = new JsonObject();
			sms.addProperty("mobile", State.str(emp, "mobile"));
			sms.addProperty("content", "password " + State.str(emp, "password"));
			st.add("sms", "id", sms);
			return EServer.Reply.ok();
		});
		b.es("OAModifyUserPwdReq", r -> {
			JsonObject emp = st.find("employees", "vasUserId", r.num("userId"));
			if (emp == null || !State.str(emp, "password").equals(r.get("oldPassword"))) {
				return EServer.Reply.fail("原密码错误");
			}
			if (r.get("firstPassword").isEmpty() || !r.get("firstPassword").equals(r.get("secondPassword"))) {
				return EServer.Reply.fail("两次密码不一致");
			}
			emp.addProperty("password", r.get("firstPassword"));
			st.touch(emp);
			return EServer.Reply.ok();
		});
		b.es("PhoneVersionReq", r -> {
			JsonObject o = new JsonObject();
			fillVersion(o, r.get("product_version"));
			return EServer.Reply.ok().tag("needUpdate", State.str(o, "needUpdate"))
					.tag("content", State.str(o, "content")).tag("url", State.str(o, "url"));
		});
		b.es("OAAddFeedbackReq", r -> record("feedbacks", r, "eId", "content", "sysVersion", "appVersion", "machine"));
		b.es("OALoginRecordReq", r -> record("loginRecords", r, "userId", "companyId", "vasUserId", "vasCompanyId"));
		b.es("OATryUseReq", r -> record("trials", r, "name", "phone", "company", "email"));
		b.es("OAIntegralQueryNewReq", this::points);
		b.bus("ezgJmsFindCompanyByPhoneNO", this::companiesByPhone);
		b.bus("ecpJmsLoginByPhoneNO", this::companiesByPhone);
		b.bus("bossHessianPhoneNORegister", this::invite);
	}

	private JsonObject login(JsonObject r) {
		JsonObject company = st.find("companies", "companyNumber", first(r, "account", "companyno", "companyNo"));
		JsonObject o;
		if (company == null) {
			o = refuse(NO_COMPANY, "企业号不存在");
		} else {
			JsonObject emp = null;
			for (JsonObject e : st.findAll("employees", "companyId", State.str(company, "companyId"))) {
				if (State.str(e, "userName").equals(first(r, "em", "employeeno", "ext", "userName"))) {
					emp = e;
				}
			}
			if (emp == null) {
				o = refuse(NO_EMPLOYEE, "分机号不存在");
			} else if (!State.str(emp, "password").equals(first(r, "vas_pwd", "password", "pwd"))) {
				o = refuse(WRONG_PASSWORD, "密码错误");
			} else {
				o = ImServer.ok();
				o.addProperty("FeeType", State.str(company, "feeType"));
				o.addProperty("permCodes", State.str(company, "permCodes"));
				o.add("user", user(st, emp));
			}
		}
		return o;
	}

	private static JsonObject refuse(int code, String cause) {
		JsonObject o = ImServer.fail(cause);
		o.addProperty("code", String.valueOf(code));
		return o;
	}

	/** The User that the app reads: the employee's fields (no password), company and department. */
	static JsonObject user(State st, JsonObject emp) {
		JsonObject u = new JsonObject();
		for (Map.Entry<String, JsonElement> e : emp.entrySet()) {
			if (!e.getKey().startsWith("_") && !"password".equals(e.getKey())) {
				u.add(e.getKey(), e.getValue());
			}
		}
		JsonObject company = st.find("companies", "companyId", State.str(emp, "companyId"));
		u.addProperty("vasCompanyId", State.num(company, "vasCompanyId"));
		u.addProperty("companyModile", State.str(company, "companyNumber"));
		u.addProperty("bossCompanyId", State.num(company, "bossCompanyId"));
		u.addProperty("departName", State.str(st.find("departments", "departId", State.str(emp, "departId")), "deptName"));
		return u;
	}

	/** The employee that a request names: companyno + employeeno, else userId/employeeid. */
	static JsonObject employee(State st, JsonObject r) {
		JsonObject emp = byExt(st, first(r, "companyno", "account", "companyNo"), first(r, "employeeno", "em", "ext", "userName"));
		if (emp == null) {
			emp = st.find("employees", "userId", first(r, "userId", "employeeid", "employeeId"));
		}
		return emp;
	}

	static JsonObject byExt(State st, String companyNumber, String ext) {
		JsonObject company = st.find("companies", "companyNumber", companyNumber);
		if (company != null) {
			for (JsonObject e : st.findAll("employees", "companyId", State.str(company, "companyId"))) {
				if (State.str(e, "userName").equals(ext)) {
					return e;
				}
			}
		}
		return null;
	}

	static String first(JsonObject r, String... keys) {
		for (String k : keys) {
			if (!State.str(r, k).isEmpty()) {
				return State.str(r, k);
			}
		}
		return "";
	}

	/** needUpdate "" when the app's version is the current one, else "2" (may update) and the url. */
	private void fillVersion(JsonObject o, String version) {
		boolean old = !version.isEmpty() && !version.equals(st.setting("appVersion"));
		o.addProperty("needUpdate", old ? "2" : "");
		o.addProperty("version", st.setting("appVersion"));
		o.addProperty("content", old ? st.setting("appNews") : "");
		o.addProperty("url", old ? st.setting("appUrl") : "");
	}

	private EServer.Reply record(String table, EServer.Request r, String... tags) {
		JsonObject rec = new JsonObject();
		for (String t : tags) {
			rec.addProperty(t, r.get(t));
		}
		rec.addProperty("time", st.now());
		st.add(table, "id", rec);
		return EServer.Reply.ok();
	}

	/** Points: one a log-in record, five a feedback; rank among the colleagues. */
	private EServer.Reply points(EServer.Request r) {
		String id = !r.get("vasUserId").isEmpty() ? r.get("vasUserId") : !r.get("userId").isEmpty() ? r.get("userId") : r.get("eId");
		JsonObject me = st.find("employees", "vasUserId", id);
		if (me == null) {
			return EServer.Reply.fail("无此员工");
		}
		long mine = points(me);
		int rank = 1;
		for (JsonObject e : st.findAll("employees", "companyId", State.str(me, "companyId"))) {
			if (points(e) > mine) {
				rank++;
			}
		}
		String vas = State.str(me, "vasUserId");
		EServer.Reply item = new EServer.Reply().tag("title", "积分")
				.raw(item("总积分", mine) + item("排名", rank)
						+ item("登录", st.findAll("loginRecords", "userId", vas).size() + st.findAll("loginRecords", "vasUserId", vas).size())
						+ item("反馈", st.findAll("feedbacks", "eId", vas).size()));
		return EServer.Reply.ok().tag("count", 1).raw("<objs>" + item.xml() + "</objs>\n");
	}

	private long points(JsonObject emp) {
		String vas = State.str(emp, "vasUserId");
		return st.findAll("loginRecords", "userId", vas).size() + st.findAll("loginRecords", "vasUserId", vas).size()
				+ 5L * st.findAll("feedbacks", "eId", vas).size();
	}

	private static String item(String key, Object value) {
		return "<item>" + new EServer.Reply().tag("key", key).tag("value", value).xml() + "</item>\n";
	}

	/** Each company where an employee has this mobile number and password, as LoginInfo fields. */
	private JsonObject companiesByPhone(JsonObject head, JsonElement content) {
		JsonObject c = content != null && content.isJsonObject() ? content.getAsJsonObject() : new JsonObject();
		String phone = first(c, "phoneNO", "phoneNumber", "phone", "mobile");
		String pwd = first(c, "password", "pwd");
		JsonArray list = new JsonArray();
		for (JsonObject e : st.findAll("employees", "mobile", phone)) {
			if (State.str(e, "password").equals(pwd)) {
				JsonObject company = st.find("companies", "companyId", State.str(e, "companyId"));
				JsonObject info = new JsonObject();
				info.addProperty("phoneNumber", phone);
				info.addProperty("password", pwd);
				info.addProperty("companyMobile", State.str(company, "companyNumber"));
				info.addProperty("extNumber", State.str(e, "userName"));
				info.addProperty("companyId", State.num(company, "companyId"));
				info.addProperty("companyName", State.str(company, "name"));
				info.addProperty("isFree", State.num(company, "isFree"));
				list.add(info);
			}
		}
		JsonObject o = ImServer.ok();
		o.add("respContent", list);
		return o;
	}

	/** Invites phone numbers to the inviter's company; answers the code that InviteFriendActivity reads. */
	private JsonObject invite(JsonObject head, JsonElement content) {
		JsonObject c = content != null && content.isJsonObject() ? content.getAsJsonObject() : new JsonObject();
		JsonObject company = st.find("companies", "companyNumber", first(c, "companyMobile", "companyModile", "comNo"));
		if (company == null) {
			return ImServer.fail("企业号不存在");
		}
		int n = 0;
		JsonElement phones = c.get("phones");
		if (phones != null && phones.isJsonArray()) {
			for (JsonElement p : phones.getAsJsonArray()) {
				if (st.find("invitations", "phone", p.getAsString()) == null && st.find("employees", "mobile", p.getAsString()) == null) {
					JsonObject inv = new JsonObject();
					inv.addProperty("phone", p.getAsString());
					inv.addProperty("companyId", State.num(company, "companyId"));
					inv.addProperty("by", first(c, "userName", "empNo"));
					st.add("invitations", "id", inv);
					n++;
				}
			}
		}
		JsonObject o = ImServer.ok();
		o.addProperty("respContent", n > 0 ? INVITE_SENT : INVITE_REGISTERED);
		return o;
	}

	/** The sign-up page's POST: a new company, its root department and its first employee (ext 8001). */
	static String signUp(State st, String name, String person, String phone, String password) {
		if (name == null || name.isEmpty() || phone == null || phone.isEmpty() || password == null || password.isEmpty()) {
			return "请填写公司名称、手机号和密码";
		}
		if (st.find("employees", "mobile", phone) != null) {
			return "该手机号已注册";
		}
		List<JsonObject> companies = st.all("companies");
		long number = 0;
		for (JsonObject c : companies) {
			number = Math.max(number, State.num(c, "companyNumber"));
		}
		JsonObject company = new JsonObject();
		company.addProperty("companyNumber", String.valueOf(number + 1));
		company.addProperty("name", name);
		company.addProperty("feeType", "1");
		company.addProperty("isFree", 1);
		st.add("companies", "companyId", company);
		company.addProperty("vasCompanyId", 100 + State.num(company, "companyId"));
		company.addProperty("bossCompanyId", 1000 + State.num(company, "companyId"));
		JsonObject dept = new JsonObject();
		dept.addProperty("companyId", State.num(company, "companyId"));
		dept.addProperty("deptName", name);
		dept.addProperty("parentId", 0);
		dept.addProperty("deptLevel", 0);
		dept.addProperty("deptOrder", 1);
		st.add("departments", "departId", dept);
		JsonObject emp = new JsonObject();
		emp.addProperty("companyId", State.num(company, "companyId"));
		emp.addProperty("userName", "8001");
		emp.addProperty("password", password);
		emp.addProperty("trueName", person == null || person.isEmpty() ? phone : person);
		emp.addProperty("mobile", phone);
		emp.addProperty("departId", State.num(dept, "departId"));
		emp.addProperty("authVoice", true);
		emp.addProperty("authMessage", true);
		st.add("employees", "userId", emp);
		emp.addProperty("vasUserId", 200 + State.num(emp, "userId"));
		return "注册成功：企业号 " + State.str(company, "companyNumber") + "，分机号 8001";
	}
}
