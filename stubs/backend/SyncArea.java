/*
 * Replacement backend: address book commands over IM. Syncs since a time (IMsyncDept,
 * IMsyncUsers, IMclientAddress, IMClientCompanySyn; "ed" is the time to ask from next), client
 * types and companies (IMclientTypeList, IMOAEnterpriseQuery), IMclientSave, and the employee's
 * own sign and biography (IMsaveUserExtend, IMsavePersonalSign, IMsaveBiography,
 * IMgetPersonalSignByCom).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;


public class SyncArea implements Backend.Area {
	private static final String[] CLIENT_FIELDS = { "name", "nickName", "station", "sex", "main", "second", "third",
			"fax", "email", "specialDate", "interest", "pinyin", "clientCode", "groupId", "checkState", "customerId",
			"city", "quanPing" };

	private State st;

	@Override
	public void register(Backend b) {
		st = b.state;
		b.im("IMsyncDept", r -> {
			long since = since(r, "timestamp");
			JsonArray list = new JsonArray();
			for (JsonObject d : st.all("departments")) {
				if (State.str(d, "companyId").equals(companyId(r)) && changed(d, since)) {
					JsonObject o = pick(d, "deptName", "parentId", "deptOrder", "deptLevel", "departId");
					o.addProperty("actionType", action(d, since));
					list.add(o);
				}
			}
			return user(list, "departments");
		});
		b.im("IMsyncUsers", r -> {
			long since = since(r, "timestamp");
			JsonArray list = new JsonArray();
			for (JsonObject e : st.all("employees")) {
				if (State.str(e, "companyId").equals(companyId(r)) && changed(e, since)) {
					JsonObject o = pick(e, "userId", "trueName", "userName", "position", "email", "mobile", "sex",
							"departId", "userOrder", "photo", "photoSmall", "vasUserId", "spell");
					o.addProperty("userStatus", State.bool(e, "_del") ? 0 : 1);
					o.addProperty("actionType", action(e, since));
					list.add(o);
				}
			}
			return user(list, "employees");
		});
		b.im("IMclientAddress", r -> {
			long since = since(r, "lastTime");
			String company = ownCompany(r);
			StringBuilder sb = new StringBuilder();
			for (JsonObject c : st.all("clients")) {
				if (State.str(c, "companyId").equals(company) && changed(c, since)) {
					JsonObject cus = st.find("clientCompanies", "cusId", State.str(c, "customerId"));
					sb.append(sb.length() > 0 ? "||" : "").append(field("op", op(c, since)))
							.append('|').append(field("id", State.str(c, "clientId")));
					String[] rest = { "vasId", "name", "nickName", "station", "sex", "main", "second", "third", "fax",
							"email", "specialDate", "interest", "pinyin", "clientCode", "groupId" };
					for (String k : rest) {
						sb.append('|').append(field(k, State.str(c, k)));
					}
					sb.append('|').append(field("groupName", State.str(st.find("clientTypes", "groupid",
							State.str(c, "groupId")), "groupname")));
					sb.append('|').append(field("checkState", State.str(c, "checkState")));
					sb.append('|').append(field("companyNum", company));
					sb.append('|').append(field("userNo", State.str(c, "userNo")));
					sb.append('|').append(field("customerId", cus == null ? "-1" : State.str(cus, "cusId")));
					sb.append('|').append(field("cusName", State.str(cus, "cusName")));
					sb.append('|').append(field("city", State.str(c, "city")));
					sb.append('|').append(field("quanPing", State.str(c, "quanPing")));
				}
			}
			JsonObject o = ImServer.ok();
			o.addProperty("ed", time(st.now()));
			o.addProperty("client", sb.toString());
			return o;
		});
		b.im("IMClientCompanySyn", r -> {
			long since = since(r, "lastTime");
			String company = ownCompany(r);
			StringBuilder sb = new StringBuilder();
			for (JsonObject c : st.all("clientCompanies")) {
				if (State.str(c, "companyId").equals(company) && changed(c, since)) {
					sb.append(field("op", op(c, since)));
					for (String k : new String[] { "cusId", "vasId", "cusName", "shortName", "pinyin", "phone",
							"ownVasId", "ownName", "quanPing" }) {
						sb.append('|').append(field(k, State.str(c, k)));
					}
					sb.append("|End||");
				}
			}
			JsonObject o = ImServer.ok();
			o.addProperty("ed", time(st.now()));
			o.addProperty("client", sb.toString());
			return o;
		});
		b.im("IMclientTypeList", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject t : st.findAll("clientTypes", "companyId", companyOfNumber(State.str(r, "companyno")))) {
				list.add(pick(t, "groupname", "groupid"));
			}
			JsonObject groups = new JsonObject();
			groups.add("group", list);
			return counted(list.size(), groups);
		});
		b.im("IMOAEnterpriseQuery", r -> {
			JsonObject me = LoginArea.employee(st, r);
			String name = State.str(r, "name");
			JsonArray list = new JsonArray();
			int n = 0;
			int from = (int) Math.max(State.num(r, "start") - 1, 0);
			long to = State.num(r, "end");
			for (JsonObject c : st.findAll("clientCompanies", "companyId", State.str(me, "companyId"))) {
				boolean mine = !"1".equals(State.str(r, "personal")) || State.str(c, "ownVasId").equals(State.str(me, "vasUserId"));
				if (mine && State.str(c, "cusName").contains(name)) {
					if (n >= from && (to <= 0 || n < to)) {
						JsonObject o = new JsonObject();
						o.addProperty("enterpriseid", State.str(c, "cusId"));
						o.addProperty("enterprisename", State.str(c, "cusName"));
						o.addProperty("employeeid", State.str(c, "ownVasId"));
						o.addProperty("adddate", State.str(c, "adddate"));
						o.addProperty("address", State.str(c, "address"));
						list.add(o);
					}
					n++;
				}
			}
			return counted(n, list);
		});
		b.im("IMclientSave", r -> {
			JsonObject me = LoginArea.employee(st, r);
			if (me == null) {
				me = st.find("employees", "vasUserId", State.str(r, "ei"));
			}
			if (me == null) {
				return ImServer.fail("no such employee");
			}
			JsonObject c = st.find("clients", "clientId", State.str(r, "clientId"));
			if (c == null) {
				c = new JsonObject();
				c.addProperty("companyId", State.num(me, "companyId"));
				c.addProperty("userNo", State.num(me, "vasUserId"));
				st.add("clients", "clientId", c);
				c.addProperty("vasId", 400 + State.num(c, "clientId"));
			}
			for (String k : CLIENT_FIELDS) {
				if (r.has(k)) {
					c.addProperty(k, State.str(r, k));
				}
			}
			st.touch(c);
			JsonObject o = ImServer.ok();
			o.addProperty("clientId", State.num(c, "clientId"));
			return o;
		});
		b.im("IMsaveUserExtend", r -> {
			JsonObject emp = LoginArea.employee(st, r);
			JsonObject o = new JsonObject();
			o.addProperty("signOpt", String.valueOf(emp != null && r.has("sign")));
			o.addProperty("biographyOpt", String.valueOf(emp != null && r.has("biography")));
			if (emp != null) {
				set(emp, "note", r, "sign");
				set(emp, "remark", r, "biography");
			}
			return o;
		});
		b.im("IMsavePersonalSign", r -> {
			JsonObject emp = st.find("employees", "userId", State.str(r, "employeeid"));
			JsonObject o = new JsonObject();
			o.addProperty("SUCCESS", String.valueOf(emp != null));
			set(emp, "note", r, "sign");
			return o;
		});
		b.im("IMsaveBiography", r -> {
			JsonObject emp = LoginArea.employee(st, r);
			JsonObject o = new JsonObject();
			o.addProperty("biographyOpt", String.valueOf(emp != null));
			set(emp, "remark", r, "biography");
			return o;
		});
		b.im("IMgetPersonalSignByCom", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject e : st.findAll("employees", "companyId", State.str(r, "companyid"))) {
				JsonObject o = new JsonObject();
				o.addProperty("userId", State.str(e, "userId"));
				o.addProperty("userSign", State.str(e, "note"));
				list.add(o);
			}
			JsonObject o = ImServer.ok();
			o.add("user", list);
			return o;
		});
	}

	private static void set(JsonObject emp, String field, JsonObject r, String key) {
		if (emp != null && r.has(key)) {
			emp.addProperty(field, State.str(r, key));
		}
	}

	/** The OA company id of the request: companyid, else the one of companyno. */
	private String companyId(JsonObject r) {
		String id = State.str(r, "companyid");
		return id.isEmpty() ? companyOfNumber(State.str(r, "companyno")) : id;
	}

	/** The company of the employee whose VAS id is "ei", else the one of companyno. */
	private String ownCompany(JsonObject r) {
		JsonObject me = st.find("employees", "vasUserId", State.str(r, "ei"));
		return me != null ? State.str(me, "companyId") : companyOfNumber(State.str(r, "companyno"));
	}

	private String companyOfNumber(String number) {
		return State.str(st.find("companies", "companyNumber", number), "companyId");
	}

	/** "ed" as the app stores it: yyyy-MM-dd HH:mm:ss. */
	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/**
	 * The time asked from, as the app sends an earlier "ed" (yyyyMMddHHmmss or yyyy-MM-dd HH:mm:ss), less a second
	 * for the digits it drops; empty or unreadable is 0 (everything).
	 */
	private static long since(JsonObject r, String key) {
		String t = State.str(r, key).replaceAll("\\D", "");
		try {
			return t.length() < 14 ? 0 : new SimpleDateFormat("yyyyMMddHHmmss").parse(t.substring(0, 14)).getTime() - 1000;
		} catch (ParseException e) {
			return 0;
		}
	}

	/** On a first sync every live record, later each one changed since. */
	private static boolean changed(JsonObject rec, long since) {
		return since == 0 ? !State.bool(rec, "_del") : State.num(rec, "_ts") > since;
	}

	/** 1 add (first sync), 2 delete, 3 update. */
	private static int action(JsonObject rec, long since) {
		return State.bool(rec, "_del") ? 2 : since == 0 ? 1 : 3;
	}

	private static String op(JsonObject rec, long since) {
		return "ADM".substring(action(rec, since) - 1, action(rec, since));
	}

	/** key:value with the separators of the record text left out of the value. */
	private static String field(String key, String value) {
		return key + ":" + value.replace("|", " ").replace(":", " ");
	}

	private static JsonObject pick(JsonObject rec, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			if (rec.has(k)) {
				o.add(k, rec.get(k));
			}
		}
		return o;
	}

	private JsonObject user(JsonArray list, String key) {
		JsonObject user = new JsonObject();
		user.addProperty("result", "1");
		user.addProperty("ed", time(st.now()));
		user.addProperty("error", "");
		user.add(key, list);
		JsonObject o = new JsonObject();
		o.add("user", user);
		return o;
	}

	private static JsonObject counted(int count, com.google.gson.JsonElement groups) {
		JsonObject o = new JsonObject();
		o.addProperty("result", 1);
		o.addProperty("count", count);
		o.add("groups", groups);
		return o;
	}
}
