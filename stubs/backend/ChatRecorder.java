/*
 * Replacement backend: the chat recorder of the XMPP server (chatrecorder.im.example). It keeps the
 * chat and group messages that pass the server and answers the app's history IQs from them:
 * summary (SummaryInfoIQ, messages a day), query and last_message (MessageInfoIQ) and recent_list
 * (RecentInfoIQ, what a user received in a time span). Times are "yyyy-MM-dd HH:mm:ss" of this
 * machine; the app's " CST" suffix is dropped. Answers have no namespace of their own.
 */
package backend;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ChatRecorder {

	/** One message: sender, room key of a group message (null for a chat) and its receivers. */
	static class Record {
		final long time;
		final String from;
		final String room;
		final List<String> to;
		final String body;

		Record(long time, String from, String room, List<String> to, String body) {
			this.time = time;
			this.from = from;
			this.room = room;
			this.to = to;
			this.body = body;
		}
	}

	private final XmppServer xmpp;
	private final List<Record> records = new ArrayList<Record>();

	ChatRecorder(XmppServer xmpp) {
		this.xmpp = xmpp;
	}

	synchronized void add(String from, String room, List<String> to, String body) {
		records.add(new Record(System.currentTimeMillis(), from, room, to, body));
	}

	void handle(Stanza stanza) throws Exception {
		XMLElement q = stanza.getFirstInnerElement();
		if (!"iq".equals(stanza.getName()) || q == null) {
			return;
		}
		String me = stanza.getFrom().getNode();
		String member = q.getAttributeValue("member");
		long start = time(q.getAttributeValue("start_time"), 0);
		long end = time(q.getAttributeValue("end_time"), Long.MAX_VALUE);
		StanzaBuilder b = xmpp.iq(stanza.getTo(), stanza.getFrom(), IQStanzaType.RESULT, stanza.getAttributeValue("id"));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		if ("summary".equals(q.getName())) {
			Map<String, Integer> counts = new TreeMap<String, Integer>();
			for (Record r : between(me, member, start, end)) {
				String d = day.format(new Date(r.time));
				counts.put(d, counts.containsKey(d) ? counts.get(d) + 1 : 1);
			}
			b.startInnerElement("summary", NamespaceURIs.JABBER_CLIENT);
			for (Map.Entry<String, Integer> c : counts.entrySet()) {
				b.startInnerElement("message_count", NamespaceURIs.JABBER_CLIENT).addAttribute("username", member)
						.addAttribute("date", c.getKey()).addText(String.valueOf(c.getValue())).endInnerElement();
			}
		} else if ("query".equals(q.getName()) || "last_message".equals(q.getName())) {
			List<Record> list = between(me, member, start, end);
			int count = number(q.getAttributeValue("result_count"), list.size());
			int from = "query".equals(q.getName()) ? number(q.getAttributeValue("start_index"), 0) : list.size() - count;
			list = list.subList(Math.min(Math.max(from, 0), list.size()), Math.min(Math.max(from, 0) + count, list.size()));
			b.startInnerElement("query".equals(q.getName()) ? "messages" : "last_message", NamespaceURIs.JABBER_CLIENT);
			for (Record r : list) {
				// a group message of another: from room/sender; one's own: to room/sender
				String f = r.room == null || r.from.equals(me) ? r.from : r.room + "/" + r.from;
				String t = r.room == null ? r.to.get(0) : r.from.equals(me) ? r.room + "/" + me : me;
				b.startInnerElement("message", NamespaceURIs.JABBER_CLIENT).addAttribute("time", format(r.time))
						.addAttribute("from", f).addAttribute("to", t).addText(r.body).endInnerElement();
			}
		} else if ("recent_list".equals(q.getName())) {
			b.startInnerElement("recent_list", NamespaceURIs.JABBER_CLIENT);
			for (Record r : records()) {
				if (r.time > start && r.time <= end && !r.from.equals(me) && r.to.contains(me)) {
					b.startInnerElement("member", NamespaceURIs.JABBER_CLIENT)
							.addAttribute("jid", r.room == null ? r.from : r.room + "/" + r.from)
							.addAttribute("time", format(r.time)).addAttribute("message", r.body).endInnerElement();
				}
			}
		} else {
			return;
		}
		xmpp.send(b.endInnerElement().build());
	}

	/** Messages of the chat between me and member, or of the room member, in the time span. */
	private List<Record> between(String me, String member, long start, long end) {
		List<Record> list = new ArrayList<Record>();
		for (Record r : records()) {
			boolean chat = r.room == null && (r.from.equals(me) && r.to.contains(member) || r.from.equals(member) && r.to.contains(me));
			if ((chat || member != null && member.equals(r.room)) && r.time >= start && r.time <= end) {
				list.add(r);
			}
		}
		return list;
	}

	private synchronized List<Record> records() {
		return new ArrayList<Record>(records);
	}

	private static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	private static long time(String s, long def) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s.replace("CST", "").trim()).getTime();
		} catch (ParseException | RuntimeException e) {
			return def;
		}
	}

	private static int number(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}
}
