/*
 * Replacement backend: a small working stand-in for the servers that the app talks to and that
 * can't be had (IM server, EServer, HTTP data bus with the sign-up page, file server). It listens
 * on this machine; its answers come from the seed file and what the app's requests change.
 *
 * Settings (system properties): ezgc.port.im (9020), ezgc.port.eserver (9091), ezgc.port.http
 * (7018), ezgc.port.file (80), ezgc.seed (stubs/backend/seed.json). Port 0 takes a free port.
 */
package backend;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Backend {

	/** A group of commands; each area registers its handlers in start(). */
	public interface Area {
		void register(Backend backend);
	}

	/** Areas of commands, one file each; later areas add a line here. */
	private static Area[] areas() {
		return new Area[] { new LoginArea(), new SyncArea(), new ChatGroupArea(), new CallArea(), new FmcgArea(), new OaArea(), new CrmArea() };
	}

	public final State state;
	final Map<String, ImServer.Handler> imHandlers = new HashMap<String, ImServer.Handler>();
	final Map<String, EServer.Handler> esHandlers = new HashMap<String, EServer.Handler>();
	final Map<String, HttpServers.BusHandler> busHandlers = new HashMap<String, HttpServers.BusHandler>();
	private ImServer im;
	private EServer es;
	private HttpServers http;
	private XmppServer xmpp;

	public Backend(String seedPath) throws IOException {
		state = new State(seedPath);
		for (Area area : areas()) {
			area.register(this);
		}
	}

	public void im(String command, ImServer.Handler handler) {
		imHandlers.put(command, handler);
	}

	public void es(String command, EServer.Handler handler) {
		esHandlers.put(command, handler);
	}

	public void bus(String command, HttpServers.BusHandler handler) {
		busHandlers.put(command, handler);
	}

	/** Starts every server on the ports that the settings give. */
	public static Backend start() throws IOException {
		Backend b = new Backend(System.getProperty("ezgc.seed", "stubs/backend/seed.json"));
		b.start(port("ezgc.port.im", 9020), port("ezgc.port.eserver", 9091),
				port("ezgc.port.http", 7018), port("ezgc.port.file", 80));
		return b;
	}

	public void start(int imPort, int esPort, int httpPort, int filePort) throws IOException {
		xmpp = new XmppServer(state, port("ezgc.port.xmpp", 5222));
		im = new ImServer(this, imPort);
		es = new EServer(this, esPort);
		http = new HttpServers(this, httpPort, filePort);
	}

	public int imPort() {
		return im.port();
	}

	public int esPort() {
		return es.port();
	}

	public int httpPort() {
		return http.httpPort();
	}

	public int filePort() {
		return http.filePort();
	}

	public void stop() {
		im.close();
		es.close();
		http.close();
		xmpp.stop();
	}

	private static int port(String key, int def) {
		return Integer.parseInt(System.getProperty(key, String.valueOf(def)));
	}

	public static void main(String[] args) throws IOException {
		Backend b = start();
		System.out.println("backend: IM " + b.imPort() + ", EServer " + b.esPort() + ", HTTP "
				+ b.httpPort() + ", files " + b.filePort());
	}
}
