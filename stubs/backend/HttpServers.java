/*
 * Replacement backend: its HTTP side. Port 7018: the data bus (POST "content=<json>" to
 * /httpDataBus/HttpApiSrtDataBus, the head's "command" picks the handler) and the sign-up page
 * /service/phone/reg.html. File server port (80 unless ezgc.port.file says otherwise): /upload.do
 * (multipart; answers "id=N", the query that the app appends to download.do?) and /download.do?id=N
 * (the stored bytes, file name in Content-Disposition).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class HttpServers {

	/** Answers one data bus command; the map returned is the reply object. */
	public interface BusHandler {
		JsonObject handle(JsonObject head, JsonElement reqContent);
	}

	private final Backend backend;
	private final HttpServer http;
	private final HttpServer files;
	private final Map<String, byte[]> stored = new HashMap<String, byte[]>();
	private final Map<String, String> names = new HashMap<String, String>();

	HttpServers(Backend backend, int httpPort, int filePort) throws IOException {
		this.backend = backend;
		http = HttpServer.create(new InetSocketAddress(httpPort), 0);
		http.createContext("/httpDataBus/HttpApiSrtDataBus", this::dataBus);
		http.createContext("/service/phone/reg.html", this::signUp);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		files = HttpServer.create(new InetSocketAddress(filePort), 0);
		files.createContext("/upload.do", this::upload);
		files.createContext("/download.do", this::download);
		files.setExecutor(Executors.newCachedThreadPool());
		files.start();
	}

	int httpPort() {
		return http.getAddress().getPort();
	}

	int filePort() {
		return files.getAddress().getPort();
	}

	void close() {
		http.stop(0);
		files.stop(0);
	}

	private void dataBus(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		if (body.startsWith("content=")) {
			body = body.substring(8);
		}
		if (!body.startsWith("{")) {
			body = URLDecoder.decode(body, "UTF-8");
		}
		JsonObject req = JsonParser.parseString(body).getAsJsonObject();
		JsonObject head = req.has("head") && req.get("head").isJsonObject() ? req.getAsJsonObject("head") : new JsonObject();
		String command = State.str(head, "command");
		BusHandler h = backend.busHandlers.get(command);
		JsonObject reply;
		synchronized (backend.state) {
			reply = h == null ? ImServer.fail("unknown command " + command) : h.handle(head, req.get("reqContent"));
		}
		send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The sign-up page: a form; its POST opens a company whose first employee is the one signing up. */
	private void signUp(HttpExchange ex) throws IOException {
		String msg = "";
		if ("POST".equals(ex.getRequestMethod())) {
			Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			synchronized (backend.state) {
				msg = LoginArea.signUp(backend.state, form.get("company"), form.get("name"), form.get("phone"),
						form.get("password"));
			}
			msg = "<script>alert('" + msg.replace("'", "") + "');</script>";
		}
		String page = "<html><head><meta charset='utf-8'><title>注册</title></head><body>" + msg
				+ "<form method='post'>公司名称<input name='company'/><br/>姓名<input name='name'/><br/>"
				+ "手机号<input name='phone'/><br/>密码<input name='password' type='password'/><br/>"
				+ "<input type='submit' value='注册'/></form></body></html>";
		send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			send(ex, 400, "text/plain", "multipart expected".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] boundary = ("--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim())
				.getBytes(StandardCharsets.ISO_8859_1);
		String id = null;
		int pos = indexOf(body, boundary, 0);
		while (pos >= 0) {
			int start = pos + boundary.length + 2;
			int next = indexOf(body, boundary, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String partHead = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int f = partHead.indexOf("filename=\"");
			if (f >= 0 && id == null) {
				String name = partHead.substring(f + 10, partHead.indexOf('"', f + 10));
				byte[] data = new byte[next - 2 - (headEnd + 4)];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				synchronized (stored) {
					id = String.valueOf(stored.size() + 1);
					stored.put(id, data);
					names.put(id, name.isEmpty() ? "file" + id : name);
				}
			}
			pos = next;
		}
		if (id == null) {
			send(ex, 400, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "text/plain", ("id=" + id).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void download(HttpExchange ex) throws IOException {
		String id = query(ex.getRequestURI().getRawQuery()).get("id");
		byte[] data;
		String name;
		synchronized (stored) {
			data = stored.get(id);
			name = names.get(id);
		}
		if (data == null) {
			send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=" + name);
		send(ex, 200, "application/octet-stream", data);
	}

	private static Map<String, String> query(String q) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (q != null) {
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					map.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	private static int indexOf(byte[] data, byte[] find, int from) {
		outer: for (int i = from; i <= data.length - find.length; i++) {
			for (int j = 0; j < find.length; j++) {
				if (data[i + j] != find[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
