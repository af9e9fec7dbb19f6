/*
 * Replacement backend: the EServer (port 9091). Frame of net/EServerSocketClient: 16-byte header,
 * body length in bytes 8-9 little-endian, serial in bytes 12-13, byte 14 = 4, byte 15 = 0x10 when
 * compressed; the body is <message><user>...<command>X</command>...</user><body>...</body></message>
 * with the SC_* words of XmlSpecificSymbolParser. The <command> picks the handler.
 */
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EServer extends FrameServer {

	/** Answers one EServer command from the request and the backend's state. */
	public interface Handler {
		Reply handle(Request request);
	}

	/** SC_* words and the characters they stand for (XmlSpecificSymbolParser). */
	private static final String[][] SC = { { "SC_XIOYUHAO_LESS", "<" }, { "SC_DAYUHAO_MORE", ">" },
			{ "SC_YUHAO_AND", "&" }, { "SC_BAIFENHAO_PERCENT", "%" }, { "SC_MEIYUANFUHAO_DOLLAR", "$" },
			{ "SC_MICIHAO_POWER", "^" }, { "SC_BOLANGHAO_WAVE", "~" }, { "SC_ZHUANYIFUHAO_CHANGE", "\\\\" } };

	EServer(Backend backend, int port) throws IOException {
		super(backend, port);
	}

	@Override
	int length(byte[] h) {
		return (h[8] & 0xFF) | ((h[9] & 0xFF) << 8);
	}

	@Override
	byte[] replyHead(byte[] reqHead, int n) {
		byte[] h = new byte[HEADER];
		h[8] = (byte) n;
		h[9] = (byte) (n >> 8);
		h[12] = reqHead[12];
		h[13] = reqHead[13];
		h[14] = 0x04;
		h[15] = COMPRESSED;
		return h;
	}

	@Override
	String answer(String text) {
		Request req = new Request(text);
		Handler h = backend.esHandlers.get(req.command);
		Reply reply;
		try {
			reply = h == null ? Reply.fail("unknown command " + req.command) : h.handle(req);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = Reply.fail(String.valueOf(e));
		}
		String cmd = reply.command != null ? reply.command
				: req.command.endsWith("Req") ? req.command.substring(0, req.command.length() - 3) + "Resp"
						: req.command + "Resp";
		return "<message>\n<user>\n<serialid>" + req.user("serialid") + "</serialid>\n<mobilecode>"
				+ req.user("mobilecode") + "</mobilecode>\n<type>" + req.user("type") + "</type>\n<command>"
				+ cmd + "</command>\n<business>" + req.user("business") + "</business>\n</user>\n<body>\n<result>"
				+ reply.result + "</result>\n<cause>" + Reply.esc(reply.cause) + "</cause>\n" + reply.body
				+ "</body>\n</message>";
	}

	/** One request: the <user> header and the <body>, SC_* words undone. */
	public static class Request {
		public final String command;
		/** The company number (for some commands "company-ext"). */
		public final String mobilecode;
		private final String head;
		public final String body;

		Request(String text) {
			for (String[] sc : SC) {
				text = text.replace(sc[0], sc[1]);
			}
			int b = text.indexOf("<body>");
			int e = text.lastIndexOf("</body>");
			head = b < 0 ? text : text.substring(0, b);
			body = b < 0 || e < b ? "" : text.substring(b + 6, e);
			command = user("command");
			mobilecode = user("mobilecode");
		}

		String user(String tag) {
			return value(head, tag);
		}

		/** The text of the first <tag> of the body, entities undone; "" when absent. */
		public String get(String tag) {
			return value(body, tag);
		}

		public long num(String tag) {
			try {
				return Long.parseLong(get(tag).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** The raw inner text of each <tag> block in the text. */
		public static List<String> blocks(String text, String tag) {
			List<String> list = new ArrayList<String>();
			int s = text.indexOf("<" + tag + ">");
			while (s >= 0) {
				int e = text.indexOf("</" + tag + ">", s);
				if (e < 0) {
					break;
				}
				list.add(text.substring(s + tag.length() + 2, e));
				s = text.indexOf("<" + tag + ">", e);
			}
			return list;
		}

		/** The inner text of the numbered blocks <tag{first}>, <tag{first+1}> … in the text, up to the first one missing. */
		public static List<String> numbered(String text, String tag, int first) {
			List<String> list = new ArrayList<String>();
			for (List<String> b = blocks(text, tag + first); !b.isEmpty(); b = blocks(text, tag + ++first)) {
				list.add(b.get(0));
			}
			return list;
		}

		public static String value(String text, String tag) {
			List<String> list = blocks(text, tag);
			return list.isEmpty() ? "" : list.get(0).replace("&lt;", "<").replace("&gt;", ">")
					.replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
		}
	}

	/** One reply: <result>, <cause> and the fields that the app's parser reads. */
	public static class Reply {
		String result = "1";
		String cause = "";
		/** The reply command when it isn't the request's with Req turned into Resp. */
		public String command;
		final StringBuilder body = new StringBuilder();

		public static Reply ok() {
			return new Reply();
		}

		public static Reply fail(String cause) {
			Reply r = new Reply();
			r.result = "0";
			r.cause = cause;
			return r;
		}

		public Reply result(String code) {
			result = code;
			return this;
		}

		/** Adds <name>value</name>, the value's special characters as SC_* words. */
		public Reply tag(String name, Object value) {
			body.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</")
					.append(name).append(">\n");
			return this;
		}

		/** The fields added so far, e.g. to wrap them as one block of a list. */
		public String xml() {
			return body.toString();
		}

		/** Adds ready XML, e.g. a repeated block. */
		public Reply raw(String xml) {
			body.append(xml);
			return this;
		}

		static String esc(String v) {
			return v.replace("&", "SC_YUHAO_AND").replace("<", "SC_XIOYUHAO_LESS").replace(">", "SC_DAYUHAO_MORE");
		}
	}
}
