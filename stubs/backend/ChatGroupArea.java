/*
 * Replacement backend: chat groups over IM (IMsaveChatGroup, IMsaveChatGroupMembers,
 * IMchatGroupMemberByGroup, IMchatGroupByUser, IMchatGroupByCompany, IMdeleteChatGroup).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ChatGroupArea implements Backend.Area {
	private static final String[] GROUP_FIELDS = { "companyId", "name", "creatorUserId", "ownerUserId", "createTime",
			"displayName", "type", "notice", "description" };

	private State st;

	@Override
	public void register(Backend b) {
		st = b.state;
		b.im("IMsaveChatGroup", r -> {
			JsonObject in = r.has("chatGroup") && r.get("chatGroup").isJsonObject() ? r.getAsJsonObject("chatGroup") : r;
			JsonObject g = st.find("chatGroups", "id", State.str(in, "id"));
			if (g == null) {
				g = st.add("chatGroups", "id", new JsonObject());
				addMember(State.num(g, "id"), State.str(in, "creatorUserId"), "owner");
			}
			for (String k : GROUP_FIELDS) {
				if (in.has(k)) {
					g.addProperty(k, State.str(in, k));
				}
			}
			st.touch(g);
			JsonObject o = new JsonObject();
			o.addProperty("groupId", State.str(g, "id"));
			return o;
		});
		b.im("IMsaveChatGroupMembers", r -> {
			long groupId = State.num(r, "groupId");
			if (st.find("chatGroups", "id", groupId) == null) {
				return result(false);
			}
			if (r.has("chatGroupMemberList") && r.get("chatGroupMemberList").isJsonArray()) {
				for (JsonElement m : r.getAsJsonArray("chatGroupMemberList")) {
					addMember(groupId, State.str(m.getAsJsonObject(), "userId"), State.str(m.getAsJsonObject(), "role"));
				}
			}
			if (r.has("ids") && r.get("ids").isJsonArray()) {
				for (JsonElement id : r.getAsJsonArray("ids")) {
					JsonObject m = member(groupId, id.getAsString());
					if (m != null) {
						st.delete(m);
					}
				}
			}
			return result(true);
		});
		b.im("IMchatGroupMemberByGroup", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject m : st.findAll("chatGroupMembers", "groupId", State.str(r, "groupId"))) {
				JsonObject o = new JsonObject();
				for (String k : new String[] { "id", "userId", "groupId", "role", "blocked" }) {
					o.addProperty(k, State.str(m, k));
				}
				list.add(o);
			}
			return list(list);
		});
		b.im("IMchatGroupByUser", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject m : st.findAll("chatGroupMembers", "userId", State.str(r, "userId"))) {
				list.add(group(st.find("chatGroups", "id", State.str(m, "groupId"))));
			}
			return list(list);
		});
		b.im("IMchatGroupByCompany", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject g : st.findAll("chatGroups", "companyId", State.str(r, "companyId"))) {
				list.add(group(g));
			}
			return list(list);
		});
		b.im("IMdeleteChatGroup", r -> {
			JsonObject g = st.find("chatGroups", "id", State.str(r, "groupId"));
			if (g == null) {
				return result(false);
			}
			for (JsonObject m : st.findAll("chatGroupMembers", "groupId", State.str(g, "id"))) {
				st.delete(m);
			}
			st.delete(g);
			return result(true);
		});
	}

	private void addMember(long groupId, String userId, String role) {
		if (!userId.isEmpty() && member(groupId, userId) == null) {
			JsonObject m = new JsonObject();
			m.addProperty("groupId", groupId);
			m.addProperty("userId", userId);
			m.addProperty("role", role);
			m.addProperty("blocked", "false");
			st.add("chatGroupMembers", "id", m);
		}
	}

	private JsonObject member(long groupId, String userId) {
		for (JsonObject m : st.findAll("chatGroupMembers", "groupId", groupId)) {
			if (State.str(m, "userId").equals(userId)) {
				return m;
			}
		}
		return null;
	}

	/** {"count": members, "group": {...}}. */
	private JsonObject group(JsonObject g) {
		JsonObject group = new JsonObject();
		group.addProperty("id", State.num(g, "id"));
		for (String k : GROUP_FIELDS) {
			group.addProperty(k, State.str(g, k));
		}
		JsonObject o = new JsonObject();
		o.addProperty("count", st.findAll("chatGroupMembers", "groupId", State.str(g, "id")).size());
		o.add("group", group);
		return o;
	}

	private static JsonObject list(JsonArray list) {
		JsonObject o = new JsonObject();
		o.add("list", list);
		return o;
	}

	private static JsonObject result(boolean ok) {
		JsonObject o = new JsonObject();
		o.addProperty("result", ok);
		return o;
	}
}
