/*
 * Replacement backend: its HTTP side. Port 7018: the data bus (POST "content=<json>" to
 * /httpDataBus/HttpApiSrtDataBus, the head's "command" picks the handler) and the sign-up page
 * /service/phone/reg.html. File server port (80 unless ezgc.port.file says otherwise): /upload.do
 * (multipart; answers "file=NAME", the query that the app appends to download.do? and from which it
 * takes the file's name; NAME is new for each upload), /uploadbp.do (the rest of a file over 64 KiB
 * after its first piece: Range "bytes=s-e/total", the part named by NAME; answers 206 with
 * Content-Range ".../<next offset>") and /download.do?file=NAME (the stored bytes, the uploaded file
 * name in Content-Disposition; a Range request gets 206 with Content-Range ".../<total>"). The file server
 * speaks HTTP on a plain socket, so that its header names go out as written: the JDK's HttpServer
 * would send "Content-disposition", which HttpURLConnection's header map doesn't hold under the
 * name that DownLoadManager asks for.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpServers {

	/** Answers one data bus command; the map returned is the reply object. */
	public interface BusHandler {
		JsonObject handle(JsonObject head, JsonElement reqContent);
	}

	private final Backend backend;
	private final HttpServer http;
	private final ServerSocket files;
	private final ExecutorService fileThreads = Executors.newCachedThreadPool();
	private final Map<String, byte[]> stored = new HashMap<String, byte[]>();
	private final Map<String, String> names = new HashMap<String, String>();

	HttpServers(Backend backend, int httpPort, int filePort) throws IOException {
		this.backend = backend;
		http = HttpServer.create(new InetSocketAddress(httpPort), 0);
		http.createContext("/httpDataBus/HttpApiSrtDataBus", this::dataBus);
		http.createContext("/service/phone/reg.html", this::signUp);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		files = FrameServer.bind(filePort);
		fileThreads.execute(() -> {
			while (!files.isClosed()) {
				try {
					Socket s = files.accept();
					fileThreads.execute(() -> serveFile(s));
				} catch (IOException e) {
					// closed
				}
			}
		});
	}

	/** A request to the file server as read from its socket; header names in lower case. */
	private static final class FileRequest {
		String path, query;
		final Map<String, String> head = new HashMap<String, String>();
		byte[] body;
	}

	private void serveFile(Socket s) {
		try (Socket socket = s) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			FileRequest r = new FileRequest();
			String[] line = readLine(in).split(" ");
			String target = line.length > 1 ? line[1] : "/";
			int q = target.indexOf('?');
			r.path = q < 0 ? target : target.substring(0, q);
			r.query = q < 0 ? null : target.substring(q + 1);
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				int c = h.indexOf(':');
				if (c > 0) {
					r.head.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
				}
			}
			r.body = "chunked".equalsIgnoreCase(r.head.get("transfer-encoding")) ? chunked(in)
					: in.readNBytes(Integer.parseInt(r.head.getOrDefault("content-length", "0")));
			OutputStream out = socket.getOutputStream();
			if ("/upload.do".equals(r.path)) {
				upload(r, out);
			} else if ("/uploadbp.do".equals(r.path)) {
				uploadBp(r, out);
			} else if ("/download.do".equals(r.path)) {
				download(r, out);
			} else if ("/BCRService/BCR_VCF".equals(r.path)) {
				String vcard = CardReader.vcard(r.body);
				send(out, vcard == null ? 400 : 200, "text/plain; charset=UTF-8", null, (vcard == null ? "no card" : vcard).getBytes(StandardCharsets.UTF_8));
			} else {
				send(out, 404, "text/plain", null, "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException | RuntimeException e) {
			// the client went away or sent no HTTP
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static byte[] chunked(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0;
				n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
			body.write(in.readNBytes(n));
			readLine(in);
		}
		while (!readLine(in).isEmpty()) {
			// trailer
		}
		return body.toByteArray();
	}

	int httpPort() {
		return http.getAddress().getPort();
	}

	int filePort() {
		return files.getLocalPort();
	}

	void close() {
		http.stop(0);
		try {
			files.close();
		} catch (IOException e) {
			// already closed
		}
		fileThreads.shutdownNow();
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

	private void upload(FileRequest ex, OutputStream out) throws IOException {
		Object[] part = filePart(ex);
		String file = null;
		if (part != null) {
			synchronized (stored) {
				file = System.currentTimeMillis() + "_" + (stored.size() + 1);
				stored.put(file, (byte[]) part[1]);
				names.put(file, ((String) part[0]).isEmpty() ? file : (String) part[0]);
			}
		}
		if (file == null) {
			send(out, 400, "text/plain", null, "no file".getBytes(StandardCharsets.UTF_8));
		} else {
			send(out, 200, "text/plain", null, ("file=" + file).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A later piece of a file: written at s when the bytes before it are stored; the reply names the next offset. */
	private void uploadBp(FileRequest ex, OutputStream out) throws IOException {
		String range = ex.head.get("range");
		Object[] part = filePart(ex);
		long start = range == null || !range.matches("bytes=\\d+-\\d*/\\d+") ? -1 : Long.parseLong(range.substring(6, range.indexOf('-')));
		long next;
		synchronized (stored) {
			byte[] have = part == null ? null : stored.get((String) part[0]);
			if (have == null || start < 0) {
				send(out, 400, "text/plain", null, "no such upload".getBytes(StandardCharsets.UTF_8));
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
		send(out, 206, "text/plain", "Content-Range: bytes " + start + "-" + (next - 1) + "/" + next,
				("file=" + part[0]).getBytes(StandardCharsets.UTF_8));
	}

	/** The file part of a multipart request: its file name and bytes, null when there is none. */
	private static Object[] filePart(FileRequest ex) throws IOException {
		String type = ex.head.get("content-type");
		byte[] body = ex.body;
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

	private void download(FileRequest ex, OutputStream out) throws IOException {
		String file = query(ex.query).get("file");
		byte[] data;
		String name;
		synchronized (stored) {
			data = stored.get(file);
			name = names.get(file);
		}
		if (data == null) {
			send(out, 404, "text/plain", null, "no such file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String disposition = "Content-Disposition: attachment; filename=" + name;
		String range = ex.head.get("range");
		if (range != null && range.matches("bytes=\\d+-\\d*")) {
			int s = (int) Math.min(Long.parseLong(range.substring(6, range.indexOf('-'))), data.length);
			String e = range.substring(range.indexOf('-') + 1);
			int end = e.isEmpty() ? data.length : (int) Math.min(Long.parseLong(e) + 1, data.length);
			send(out, 206, "application/octet-stream", disposition + "\r\nContent-Range: "
					+ (s < end ? "bytes " + s + "-" + (end - 1) : "bytes *") + "/" + data.length, Arrays.copyOfRange(data, s, Math.max(s, end)));
			return;
		}
		send(out, 200, "application/octet-stream", disposition, data);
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

	/** A whole reply on the file server's socket; more holds further header lines. */
	private static void send(OutputStream out, int code, String type, String more, byte[] data) throws IOException {
		out.write(("HTTP/1.1 " + code + (code < 300 ? " OK" : " Error") + "\r\nContent-Type: " + type + "\r\nContent-Length: "
				+ data.length + "\r\nConnection: close\r\n" + (more == null ? "" : more + "\r\n") + "\r\n")
				.getBytes(StandardCharsets.UTF_8));
		out.write(data);
		out.flush();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
