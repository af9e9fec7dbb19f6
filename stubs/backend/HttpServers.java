/*
 * Replacement backend: its HTTP side. Port 7018: the data bus (POST "content=<json>" to
 * /httpDataBus/HttpApiSrtDataBus, the head's "command" picks the handler) and the sign-up page
 * /service/phone/reg.html. File server port (80 unless ezgc.port.file says otherwise): /upload.do
 * (multipart; answers "id=N", the query that the app appends to download.do?), /uploadbp.do (the rest of
 * a file over 64 KiB after its first piece: Range "bytes=s-e/total", the part named by the id; answers
 * 206 with Content-Range ".../<next offset>") and /download.do?id=N (the stored bytes, file name in
 * Content-Disposition; a Range request gets 206 with Content-Range ".../<total>").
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
import java.util.Arrays;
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
		files.createContext("/uploadbp.do", this::uploadBp);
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
		Object[] part = filePart(ex);
		String id = null;
		if (part != null) {
			synchronized (stored) {
				id = String.valueOf(stored.size() + 1);
				stored.put(id, (byte[]) part[1]);
				names.put(id, ((String) part[0]).isEmpty() ? "file" + id : (String) part[0]);
			}
		}
		if (id == null) {
			send(ex, 400, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "text/plain", ("id=" + id).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A later piece of a file: written at s when the bytes before it are stored; the reply names the next offset. */
	private void uploadBp(HttpExchange ex) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		Object[] part = filePart(ex);
		long start = range == null || !range.matches("bytes=\\d+-\\d*/\\d+") ? -1 : Long.parseLong(range.substring(6, range.indexOf('-')));
		long next;
		synchronized (stored) {
			byte[] have = part == null ? null : stored.get((String) part[0]);
			if (have == null || start < 0) {
				send(ex, 400, "text/plain", "no such upload".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (start <= have.length) {
				byte[] data = (byte[]) part[1];
				have = Arrays.copyOf(have, (int) Math.max(have.length, start + data.length));
				System.arraycopy(data, 0, have, (int) start, data.length);
				stored.put((String) part[0], have);
			}
			next = have.length;
		}
		ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (next - 1) + "/" + next);
		send(ex, 206, "text/plain", ("id=" + part[0]).getBytes(StandardCharsets.UTF_8));
	}

	/** The file part of a multipart request: its file name and bytes, null when there is none. */
	private static Object[] filePart(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		byte[] boundary = ("--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim())
				.getBytes(StandardCharsets.ISO_8859_1);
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
			if (f >= 0) {
				String name = partHead.substring(f + 10, partHead.indexOf('"', f + 10));
				return new Object[] { name, Arrays.copyOfRange(body, headEnd + 4, next - 2) };
			}
			pos = next;
		}
		return null;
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
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-\\d*")) {
			int s = (int) Math.min(Long.parseLong(range.substring(6, range.indexOf('-'))), data.length);
			String e = range.substring(range.indexOf('-') + 1);
			int end = e.isEmpty() ? data.length : (int) Math.min(Long.parseLong(e) + 1, data.length);
			ex.getResponseHeaders().add("Content-Range", (s < end ? "bytes " + s + "-" + (end - 1) : "bytes *") + "/" + data.length);
			send(ex, 206, "application/octet-stream", Arrays.copyOfRange(data, s, Math.max(s, end)));
			return;
		}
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
