/*
 * Replacement backend: the IM server (port 9020). Frame of net/IMSocketClient: 16-byte header,
 * body length in bytes 0-3 big-endian, byte 15 = 0x10 when the body is compressed; the body is
 * UTF-8 JSON whose "command" key picks the handler.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

public class ImServer extends FrameServer {

	/** Answers one IM command from the request and the backend's state. */
	public interface Handler {
		JsonObject handle(JsonObject request);
	}

	ImServer(Backend backend, int port) throws IOException {
		super(backend, port);
	}

	@Override
	int length(byte[] h) {
		return ((h[0] & 0xFF) << 24) | ((h[1] & 0xFF) << 16) | ((h[2] & 0xFF) << 8) | (h[3] & 0xFF);
	}

	@Override
	byte[] replyHead(byte[] reqHead, int n) {
		byte[] h = new byte[HEADER];
		h[0] = (byte) (n >> 24);
		h[1] = (byte) (n >> 16);
		h[2] = (byte) (n >> 8);
		h[3] = (byte) n;
		h[15] = COMPRESSED;
		return h;
	}

	@Override
	String answer(String request) {
		JsonObject req = JsonParser.parseString(request).getAsJsonObject();
		String command = State.str(req, "command");
		Handler h = backend.imHandlers.get(command);
		JsonObject reply;
		try {
			reply = h == null ? fail("unknown command " + command) : h.handle(req);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = fail(String.valueOf(e));
		}
		if (!reply.has("command")) {
			reply.addProperty("command", command);
		}
		return reply.toString();
	}

	/** {"result":"1"} plus the cause. */
	public static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("result", "1");
		o.addProperty("cause", "");
		return o;
	}

	public static JsonObject fail(String cause) {
		JsonObject o = new JsonObject();
		o.addProperty("result", "0");
		o.addProperty("cause", cause);
		return o;
	}
}
