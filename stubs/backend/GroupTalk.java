/*
 * Replacement backend: the group service of the XMPP server (grouptalk.im.example). Groups are the
 * backend's chat groups ("chatGroups", "chatGroupMembers", as ChatGroupArea keeps them); the
 * department groups are the departments with their staff. It answers GroupInfoIQ (list, create,
 * modify, destroy, leave, query), tells the members of a change with an "info" IQ from
 * <id>@grouptalk, and hands a message written to a group on to its members, from
 * <room>@grouptalk/<sender> ("department_<id>" for a department), recording it in ChatRecorder.
 * A client that joins a room (its presence to <room>@grouptalk/<nick>) gets its own presence back
 * from that address, as a MUC service answers a join.
 */
package backend;

import com.google.gson.JsonObject;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import java.util.ArrayList;
import java.util.List;

public class GroupTalk {
	/** The namespace of GroupInfoIQ. */
	static final String NS = "http://grouptalk.im.chat.example";
	private static final String DEPARTMENT = "department_";

	private final XmppServer xmpp;
	private final State st;
	private final ChatRecorder recorder;
	private final Entity service;

	GroupTalk(XmppServer xmpp, ChatRecorder recorder) {
		this.xmpp = xmpp;
		this.st = xmpp.st;
		this.recorder = recorder;
		this.service = new EntityImpl(null, "grouptalk." + XmppServer.DOMAIN, null);
	}

	void handle(Stanza stanza) throws Exception {
		String me = stanza.getFrom().getNode();
		String node = stanza.getTo().getNode();
		if ("message".equals(stanza.getName()) && XmppServer.child(stanza, "body") != null && node != null) {
			message(stanza, me, node);
			return;
		}
		if ("presence".equals(stanza.getName()) && node != null && stanza.getTo().getResource() != null
				&& stanza.getAttributeValue("type") == null) {
			// joining a room, as a MUC service answers it: the occupant's own presence from <room>@grouptalk/<nick>
			xmpp.send(StanzaBuilder.createPresenceStanza(stanza.getTo(), stanza.getFrom(), null, null, null, null).build());
			return;
		}
		XMLElement command = XmppServer.child(XmppServer.child(stanza, "x"), "command");
		JsonObject emp = xmpp.employee(me);
		if (!"iq".equals(stanza.getName()) || command == null || emp == null) {
			return;
		}
		String type = command.getAttributeValue("value");
		JsonObject group = node == null ? null : st.find("chatGroups", "id", node);
		StanzaBuilder reply = xmpp.iq(stanza.getTo(), stanza.getFrom(), IQStanzaType.RESULT, stanza.getAttributeValue("id"));
		if ("list".equals(type)) {
			start(reply, type);
			for (JsonObject m : st.findAll("chatGroupMembers", "userId", State.str(emp, "userId"))) {
				JsonObject g = st.find("chatGroups", "id", State.str(m, "groupId"));
				if (g != null) {
					reply.startInnerElement("group", NS).addAttribute("name", State.str(g, "displayName"))
							.addAttribute("desc", State.str(g, "description")).addAttribute("notice", State.str(g, "notice"))
							.addAttribute("owner", owner(g)).addText(State.str(g, "id")).endInnerElement();
				}
			}
			xmpp.send(reply.endInnerElement().endInnerElement().build());
		} else if ("create".equals(type)) {
			group = new JsonObject();
			long id = 0;
			for (JsonObject g : st.all("chatGroups")) {
				id = Math.max(id, State.num(g, "id"));
			}
			// above the department ids too: the app writes to a department group at <id>@grouptalk
			for (JsonObject d : st.all("departments")) {
				id = Math.max(id, State.num(d, "departId"));
			}
			group.addProperty("id", id + 1);
			group.addProperty("companyId", State.str(emp, "companyId"));
			group.addProperty("creatorUserId", State.str(emp, "userId"));
			group.addProperty("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
			group.addProperty("type", "TYPE_NORMAL_GROUP");
			st.add("chatGroups", null, group);
			String owner = me;
			for (XMLElement m : members(command)) {
				if ("owner".equals(m.getAttributeValue("role"))) {
					owner = XmppServer.text(m);
				}
				addMember(group, XmppServer.text(m), "owner".equals(m.getAttributeValue("role")) ? "owner" : "member");
			}
			addMember(group, owner, "owner");
			group.addProperty("ownerUserId", State.str(xmpp.employee(owner), "userId"));
			edit(group, command);
			xmpp.send(reply.build());
			inform(group, members(group), null);
		} else if (group == null) {
			start(reply, type);
			xmpp.send(reply.startInnerElement("result", NS).addText("0").endInnerElement().endInnerElement().endInnerElement().build());
		} else if ("query".equals(type)) {
			xmpp.send(info(reply, "query", group, null).build());
		} else if ("modify".equals(type)) {
			edit(group, command);
			List<String> removed = new ArrayList<String>();
			for (XMLElement m : members(command)) {
				String mark = XmppServer.text(m);
				if ("remove".equals(m.getAttributeValue("operation")) && member(group, mark) != null) {
					st.delete(member(group, mark));
					removed.add(mark);
				} else if ("add".equals(m.getAttributeValue("operation"))) {
					addMember(group, mark, "member");
				}
			}
			st.touch(group);
			result(reply, type, true);
			inform(group, members(group), null);
			inform(group, removed, "kickout");
		} else if ("destroy".equals(type)) {
			boolean owner = me.equals(owner(group));
			List<String> members = members(group);
			if (owner) {
				for (JsonObject m : st.findAll("chatGroupMembers", "groupId", State.str(group, "id"))) {
					st.delete(m);
				}
				st.delete(group);
			}
			result(reply, type, owner);
			if (owner) {
				inform(group, members, "destroyed");
			}
		} else if ("leave".equals(type)) {
			JsonObject m = member(group, me);
			if (m != null) {
				st.delete(m);
			}
			result(reply, type, m != null);
			if (m != null) {
				inform(group, members(group), "leave");
			}
		}
	}

	/** A message written to a group goes to the other members (the sender named by its resource). */
	private void message(Stanza stanza, String me, String node) throws Exception {
		String room = node;
		List<String> to = new ArrayList<String>();
		JsonObject group = node.startsWith(DEPARTMENT) ? null : st.find("chatGroups", "id", node);
		if (group != null) {
			to = members(group);
		} else {
			String dept = node.startsWith(DEPARTMENT) ? node.substring(DEPARTMENT.length()) : node;
			room = DEPARTMENT + dept;
			for (JsonObject e : st.rows("employees")) {
				for (JsonObject d = st.find("departments", "departId", State.str(e, "departId")); d != null;
						d = st.find("departments", "departId", State.str(d, "parentId"))) {
					if (State.str(d, "departId").equals(dept)) {
						to.add(xmpp.markId(e));
						break;
					}
				}
			}
		}
		if (!to.contains(me)) {
			return;
		}
		to.remove(me);
		String body = XmppServer.text(XmppServer.child(stanza, "body"));
		recorder.add(me, room, to, body);
		Entity from = new EntityImpl(room, service.getDomain(), me);
		for (String mark : to) {
			xmpp.send(StanzaBuilder.createMessageStanza(from, XmppServer.jid(mark), MessageStanzaType.CHAT, null, body).build());
		}
	}

	/** Name, description and notice of a create or modify command. */
	private void edit(JsonObject group, XMLElement command) {
		String[][] fields = { { "name", "name" }, { "name", "displayName" }, { "desc", "description" }, { "notice", "notice" } };
		for (String[] f : fields) {
			if (XmppServer.child(command, f[0]) != null) {
				group.addProperty(f[1], XmppServer.text(XmppServer.child(command, f[0])));
			}
		}
	}

	/** The "info" IQ to each session of the users: the group as it is, with a flag of what happened. */
	private void inform(JsonObject group, List<String> users, String flag) throws Exception {
		Entity from = new EntityImpl(State.str(group, "id"), service.getDomain(), null);
		for (String mark : users) {
			for (Entity to : xmpp.sessions(mark)) {
				xmpp.send(info(xmpp.iq(from, to, IQStanzaType.SET, null), "info", group, flag).build());
			}
		}
	}

	private StanzaBuilder info(StanzaBuilder b, String type, JsonObject group, String flag) {
		start(b, type);
		b.startInnerElement("name", NS).addText(State.str(group, "displayName")).endInnerElement();
		b.startInnerElement("desc", NS).addText(State.str(group, "description")).endInnerElement();
		b.startInnerElement("notice", NS).addText(State.str(group, "notice")).endInnerElement();
		b.startInnerElement("members", NS);
		String owner = owner(group);
		for (String mark : members(group)) {
			b.startInnerElement("member", NS).addAttribute("role", mark.equals(owner) ? "owner" : "member").addText(mark)
					.endInnerElement();
		}
		b.endInnerElement();
		if (flag != null) {
			b.startInnerElement(flag, NS).addText("true").endInnerElement();
		}
		return b.endInnerElement().endInnerElement();
	}

	private void result(StanzaBuilder b, String type, boolean ok) throws Exception {
		start(b, type);
		xmpp.send(b.startInnerElement("result", NS).addText(ok ? "1" : "0").endInnerElement().endInnerElement()
				.endInnerElement().build());
	}

	private static void start(StanzaBuilder b, String type) {
		b.startInnerElement("x", NS).startInnerElement("command", NS).addAttribute("value", type);
	}

	private static List<XMLElement> members(XMLElement command) {
		XMLElement members = XmppServer.child(command, "members");
		return members == null ? new ArrayList<XMLElement>() : members.getInnerElementsNamed("member");
	}

	private List<String> members(JsonObject group) {
		List<String> list = new ArrayList<String>();
		for (JsonObject m : st.findAll("chatGroupMembers", "groupId", State.str(group, "id"))) {
			JsonObject e = st.find("employees", "userId", State.str(m, "userId"));
			if (e != null) {
				list.add(xmpp.markId(e));
			}
		}
		return list;
	}

	private JsonObject member(JsonObject group, String mark) {
		JsonObject e = xmpp.employee(mark);
		for (JsonObject m : st.findAll("chatGroupMembers", "groupId", State.str(group, "id"))) {
			if (e != null && State.str(m, "userId").equals(State.str(e, "userId"))) {
				return m;
			}
		}
		return null;
	}

	private void addMember(JsonObject group, String mark, String role) {
		JsonObject e = xmpp.employee(mark);
		if (e != null && member(group, mark) == null) {
			JsonObject m = new JsonObject();
			m.addProperty("groupId", State.num(group, "id"));
			m.addProperty("userId", State.str(e, "userId"));
			m.addProperty("role", role);
			m.addProperty("blocked", "false");
			st.add("chatGroupMembers", "id", m);
		}
	}

	private String owner(JsonObject group) {
		JsonObject e = st.find("employees", "userId", State.str(group, "ownerUserId"));
		return e == null ? "" : xmpp.markId(e);
	}
}
