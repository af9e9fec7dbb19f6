/*
 * Replacement backend: the XMPP server of chat, presence, groups and chat history, Apache Vysper 0.7
 * run inside the backend's process for the one XMPP domain of the app (im.example). Its accounts
 * are the employees ("<userName>.<companyNumber>", their password); each one's roster is the other
 * employees of the company, so colleagues see each other online. Besides Vysper's own services it
 * has the components that the app's custom stanzas go to: grouptalk (GroupTalk), chatrecorder
 * (ChatRecorder, the history of the chat messages that pass) and sms (the SMS gateway), and the
 * rooms of conference (Vysper's MUC). It needs the JDK's TLS: in a process that puts another
 * security provider first (Robolectric's Conscrypt) that can't start, and there is no XMPP server.
 *
 * Settings (system properties): ezgc.port.xmpp (5222), ezgc.xmpp.keystore
 * (stubs/backend/xmpp.jks, the TLS key that Vysper needs, password "changeit").
 */
package backend;

import com.google.gson.JsonObject;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.DefaultWriteRequest;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.StanzaWriteInfo;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xml.fragment.Attribute;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.MUCModule;
import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.MutableRoster;
import org.apache.vysper.xmpp.modules.roster.Roster;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StanzaProcessor;
import org.apache.vysper.xmpp.protocol.StreamErrorCondition;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.server.components.Component;
import org.apache.vysper.xmpp.server.response.ServerErrorResponses;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.XMPPCoreStanza;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.UnaryOperator;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class XmppServer implements UserAuthorization, AccountManagement, RosterManager {
	public static final String DOMAIN = "im.example";

	/** What a component does with a stanza sent to it. */
	interface Handler {
		void handle(Stanza stanza) throws Exception;
	}

	final State st;
	private final XMPPServer server = new XMPPServer(DOMAIN);
	private final AtomicLong ids = new AtomicLong();
	private ServerRuntimeContext ctx;

	public XmppServer(State st, int port) throws IOException {
		this.st = st;
		OpenStorageProviderRegistry registry = new OpenStorageProviderRegistry();
		registry.add(this);
		server.setStorageProviderRegistry(registry);
		server.addEndpoint(new ClientEndpoint(port));
		final SSLContext tls;
		File keystore = new File(System.getProperty("ezgc.xmpp.keystore", "stubs/backend/xmpp.jks"));
		try {
			// TLS of the JDK: MINA 2.0.2 spins on the engines of a provider put first (Robolectric's Conscrypt)
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(keystore)) {
				ks.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			keys.init(ks, "changeit".toCharArray());
			tls = SSLContext.getInstance("TLS", "SunJSSE");
			tls.init(keys.getKeyManagers(), null, null);
			tls.createSSLEngine();
		} catch (LinkageError e) {
			// and where such a provider came first, the JDK's TLS can't start at all: no XMPP server then
			System.err.println("backend: no XMPP server, the JDK's TLS doesn't start in this process: " + e);
			return;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		try {
			server.setTLSCertificateInfo(keystore, "changeit");
			server.start();
		} catch (Exception e) {
			throw new IOException(e);
		}
		ctx = server.getServerRuntimeContext();
		final SSLContext engines = tls12(tls);
		((DefaultServerRuntimeContext) ctx).setTlsContextFactory(() -> engines);
		server.addModule(new MUCModule("conference"));
		final ChatRecorder recorder = new ChatRecorder(this);
		final GroupTalk groupTalk = new GroupTalk(this, recorder);
		component("grouptalk", groupTalk::handle);
		component("chatrecorder", recorder::handle);
		component("sms", this::sms);
		// every stanza between the users passes the internal relay: the chat messages are recorded there
		final DeliveringInternalInboundStanzaRelay relay = new DeliveringInternalInboundStanzaRelay(ctx.getServerEnitity(),
				ctx.getResourceRegistry(), this, null);
		relay.setServerRuntimeContext(ctx);
		((StanzaRelayBroker) ctx.getStanzaRelay()).setInternalRelay((receiver, stanza, failure) -> {
			if ("message".equals(stanza.getName()) && MessageStanzaType.CHAT.value().equals(stanza.getAttributeValue("type"))
					&& stanza.getFrom() != null && DOMAIN.equals(stanza.getFrom().getDomain()) && receiver.getNode() != null
					&& DOMAIN.equals(receiver.getDomain()) && child(stanza, "body") != null) {
				recorder.add(stanza.getFrom().getNode(), null, Collections.singletonList(receiver.getNode()),
						text(child(stanza, "body")));
			}
			if ("presence".equals(stanza.getName()) && "probe".equals(stanza.getAttributeValue("type"))
					&& receiver.getResource() == null && DOMAIN.equals(receiver.getDomain())) {
				// a probe goes to each session by its full address, which the answer then comes from, as XMPP servers answer
				for (Entity session : sessions(receiver.getNode())) {
					relay.relay(session, StanzaBuilder.createForwardStanza(stanza, stanza.getFrom(), session), failure);
				}
				return;
			}
			relay.relay(receiver, stanza, failure);
		});
	}

	/**
	 * The engines of TLS 1.2 alone: in TLS 1.3 the client's first stanza comes right behind its last
	 * handshake message, and MINA 2.0.2 leaves it unread until the client sends more.
	 */
	private static SSLContext tls12(final SSLContext tls) {
		return new SSLContext(new SSLContextSpi() {
			@Override
			protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) {
			}

			@Override
			protected SSLSocketFactory engineGetSocketFactory() {
				return tls.getSocketFactory();
			}

			@Override
			protected SSLServerSocketFactory engineGetServerSocketFactory() {
				return tls.getServerSocketFactory();
			}

			@Override
			protected SSLEngine engineCreateSSLEngine() {
				return tls12(tls.createSSLEngine());
			}

			@Override
			protected SSLEngine engineCreateSSLEngine(String host, int port) {
				return tls12(tls.createSSLEngine(host, port));
			}

			@Override
			protected SSLSessionContext engineGetServerSessionContext() {
				return tls.getServerSessionContext();
			}

			@Override
			protected SSLSessionContext engineGetClientSessionContext() {
				return tls.getClientSessionContext();
			}
		}, tls.getProvider(), "TLSv1.2") {
		};
	}

	private static SSLEngine tls12(SSLEngine engine) {
		engine.setEnabledProtocols(new String[] { "TLSv1.2" });
		return engine;
	}

	public void stop() {
		if (ctx != null) {
			server.stop();
		}
	}

	private void component(final String subdomain, final Handler handler) {
		final StanzaProcessor processor = new StanzaProcessor() {
			@Override
			public void processStanza(ServerRuntimeContext c, SessionContext s, Stanza stanza, SessionStateHolder h) {
				try {
					synchronized (st) {
						handler.handle(stanza);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void processTLSEstablished(SessionContext s, SessionStateHolder h) {
			}
		};
		ctx.registerComponent(new Component() {
			@Override
			public String getSubdomain() {
				return subdomain;
			}

			@Override
			public StanzaProcessor getStanzaProcessor() {
				return processor;
			}
		});
	}

	/**
	 * SMSMessage: the SMS goes to the outbox ("sms", as the password SMS of LoginArea), and to the
	 * employee who has that mobile number as an SMS message; the sender gets the receipt.
	 */
	private void sms(Stanza stanza) throws Exception {
		if (!"message".equals(stanza.getName()) || child(stanza, "body") == null) {
			return;
		}
		String body = text(child(stanza, "body"));
		JsonObject sms = new JsonObject();
		sms.addProperty("mobile", between(body, "recipient"));
		sms.addProperty("content", between(body, "content"));
		st.add("sms", "id", sms);
		JsonObject emp = st.find("employees", "mobile", between(body, "recipient"));
		if (emp != null) {
			send(StanzaBuilder.createForwardStanza(stanza, stanza.getFrom(), jid(markId(emp))));
		}
		send(StanzaBuilder.createMessageStanza(stanza.getTo(), stanza.getFrom(), MessageStanzaType.CHAT, null, null)
				.startInnerElement("received", NamespaceURIs.JABBER_CLIENT).endInnerElement().build());
	}

	/**
	 * Vysper's TCP endpoint, but the server sets the sender of what a client sends, as XMPP servers
	 * may: Vysper refuses a 'from' whose resource isn't the one it bound. A client has the resource
	 * that it asks for: Vysper binds one of its own (its resources are one set for all users), and
	 * the endpoint names it as asked for in what goes out and back in what comes in. The same full
	 * address bound again ends the older session with the conflict stream error.
	 */
	private static class ClientEndpoint implements Endpoint {
		private static final String ASKED = "ezgc.asked", BOUND = "ezgc.bound";
		private final int port;
		private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
		private ServerRuntimeContext context;
		/**
		 * Vysper's full address of a session -> the one that its client asked for; kept when the session ends, since
		 * its closing presence goes out after that (Vysper relays on threads of its own), and Vysper's addresses don't recur
		 */
		private final Map<String, String> asked = new ConcurrentHashMap<String, String>();
		/** a full address asked for -> the session that bound it last */
		private final Map<String, IoSession> holders = new ConcurrentHashMap<String, IoSession>();

		ClientEndpoint(int port) {
			this.port = port;
		}

		@Override
		public void setServerRuntimeContext(ServerRuntimeContext context) {
			this.context = context;
		}

		@Override
		public void start() throws IOException {
			acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
			acceptor.getFilterChain().addLast("resources", new IoFilterAdapter() {
				@Override
				public void messageReceived(NextFilter next, IoSession session, Object message) throws Exception {
					XMLElement bind = message instanceof Stanza ? child((Stanza) message, "bind") : null;
					if (bind != null && child(bind, "resource") != null) {
						SessionContext s = (SessionContext) session.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSION);
						String full = s.getInitiatingEntity().getBareJID().getFullQualifiedName() + "/" + text(child(bind, "resource"));
						session.setAttribute(ASKED, full);
						IoSession older = holders.put(full, session);
						if (older != null && older != session) {
							// closed once the error is out, without waiting here: both may be on this I/O thread
							((SessionContext) older.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSION)).getResponseWriter()
									.write(ServerErrorResponses.getStreamError(StreamErrorCondition.CONFLICT, null, null, null));
							older.close(false);
						}
					}
					next.messageReceived(session, message instanceof Stanza ? readdress((Stanza) message, a -> {
						IoSession holder = holders.get(a);
						return holder == null || holder.getAttribute(BOUND) == null ? a : (String) holder.getAttribute(BOUND);
					}) : message);
				}

				@Override
				public void filterWrite(NextFilter next, IoSession session, WriteRequest request) throws Exception {
					if (request.getMessage() instanceof StanzaWriteInfo) {
						StanzaWriteInfo info = (StanzaWriteInfo) request.getMessage();
						Stanza stanza = info.getStanza();
						XMLElement jid = child(child(stanza, "bind"), "jid");
						if (jid != null && session.getAttribute(ASKED) != null) {
							// the result of binding: Vysper's address, answered as asked for
							session.setAttribute(BOUND, text(jid));
							asked.put(text(jid), (String) session.getAttribute(ASKED));
							stanza = StanzaBuilder.createIQStanza(null, null, IQStanzaType.RESULT, stanza.getAttributeValue("id"))
									.startInnerElement("bind", NamespaceURIs.URN_IETF_PARAMS_XML_NS_XMPP_BIND)
									.startInnerElement("jid", NamespaceURIs.URN_IETF_PARAMS_XML_NS_XMPP_BIND)
									.addText((String) session.getAttribute(ASKED)).endInnerElement().endInnerElement().build();
						}
						stanza = readdress(stanza, a -> asked.getOrDefault(a, a));
						if (stanza != info.getStanza()) {
							request = new DefaultWriteRequest(new StanzaWriteInfo(stanza, info.isWriteProlog()), request.getFuture(),
									request.getDestination());
						}
					}
					next.filterWrite(session, request);
				}

				@Override
				public void sessionClosed(NextFilter next, IoSession session) throws Exception {
					if (session.getAttribute(ASKED) != null) {
						holders.remove(session.getAttribute(ASKED), session);
					}
					next.sessionClosed(session);
				}
			});
			XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
				@Override
				public void messageReceived(IoSession session, Object message) throws Exception {
					if (message instanceof Stanza && XMPPCoreStanza.getWrapper((Stanza) message) != null
							&& ((Stanza) message).getFrom() != null) {
						Stanza stanza = (Stanza) message;
						StanzaBuilder b = new StanzaBuilder(stanza.getName(), stanza.getNamespaceURI());
						for (Attribute a : stanza.getAttributes()) {
							if (!"from".equals(a.getName())) {
								b.addAttribute(a);
							}
						}
						for (XMLElement e : stanza.getInnerElements()) {
							b.addPreparedElement(e);
						}
						message = b.build();
					}
					super.messageReceived(session, message);
				}
			};
			handler.setServerRuntimeContext(context);
			acceptor.setHandler(handler);
			acceptor.setReuseAddress(true);
			FrameServer.whenFree(() -> {
				acceptor.bind(new InetSocketAddress(port));
				return null;
			}, IOException.class);
		}

		/** The stanza with its sender and receiver mapped, itself when neither changes. */
		private static Stanza readdress(Stanza stanza, UnaryOperator<String> map) {
			if (XMPPCoreStanza.getWrapper(stanza) == null) {
				return stanza;
			}
			boolean changed = false;
			StanzaBuilder b = new StanzaBuilder(stanza.getName(), stanza.getNamespaceURI());
			for (Attribute a : stanza.getAttributes()) {
				String value = "from".equals(a.getName()) || "to".equals(a.getName()) ? map.apply(a.getValue()) : a.getValue();
				changed |= !value.equals(a.getValue());
				b.addAttribute(value.equals(a.getValue()) ? a : new Attribute(a.getName(), value));
			}
			for (XMLElement e : stanza.getInnerElements()) {
				b.addPreparedElement(e);
			}
			return changed ? b.build() : stanza;
		}

		@Override
		public void stop() {
			acceptor.unbind();
			acceptor.dispose(true);
		}
	}

	// ---- accounts and rosters

	/** The employee whose XMPP user name this is, or null. */
	JsonObject employee(String markId) {
		synchronized (st) {
			for (JsonObject e : st.rows("employees")) {
				if (markId(e).equals(markId)) {
					return e;
				}
			}
			return null;
		}
	}

	/** The XMPP user name of an employee: extension "." company number, as the app logs in. */
	String markId(JsonObject emp) {
		return State.str(emp, "userName") + "." + State.str(st.find("companies", "companyId", State.str(emp, "companyId")), "companyNumber");
	}

	@Override
	public boolean verifyCredentials(Entity jid, String password, Object credentials) {
		JsonObject emp = employee(jid.getNode());
		return emp != null && State.str(emp, "password").equals(password);
	}

	@Override
	public boolean verifyCredentials(String username, String password, Object credentials) {
		return verifyCredentials(EntityImpl.parseUnchecked(username), password, credentials);
	}

	@Override
	public boolean verifyAccountExists(Entity jid) {
		return employee(jid.getNode()) != null;
	}

	/** Accounts are the seed's employees: they are added and changed through the backend's commands. */
	@Override
	public void addUser(Entity username, String password) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void changePassword(Entity username, String password) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Roster retrieve(Entity jid) {
		MutableRoster roster = new MutableRoster();
		JsonObject me = employee(jid.getNode());
		if (me != null) {
			synchronized (st) {
				for (JsonObject e : st.findAll("employees", "companyId", State.str(me, "companyId"))) {
					if (e != me) {
						roster.addItem(new RosterItem(jid(markId(e)), State.str(e, "trueName"), SubscriptionType.BOTH,
								AskSubscriptionType.NOT_SET));
					}
				}
			}
		}
		return roster;
	}

	@Override
	public RosterItem getContact(Entity jidUser, Entity jidContact) {
		return retrieve(jidUser).getEntry(jidContact);
	}

	/** The roster is the company's staff: the clients' own roster changes are not kept. */
	@Override
	public void addContact(Entity jid, RosterItem rosterItem) {
	}

	@Override
	public void removeContact(Entity jidUser, Entity jidContact) {
	}

	// ---- stanzas

	static Entity jid(String markId) {
		return new EntityImpl(markId, DOMAIN, null);
	}

	/** The full addresses of a user's sessions (an IQ can't go to a bare address). */
	List<Entity> sessions(String markId) {
		List<Entity> list = new ArrayList<Entity>();
		for (String resource : ctx.getResourceRegistry().getBoundResources(jid(markId), true)) {
			list.add(new EntityImpl(markId, DOMAIN, resource));
		}
		return list;
	}

	StanzaBuilder iq(Entity from, Entity to, IQStanzaType type, String id) {
		return StanzaBuilder.createIQStanza(from, to, type, id == null ? "xmpp" + ids.incrementAndGet() : id);
	}

	void send(Stanza stanza) throws Exception {
		ctx.getStanzaRelay().relay(stanza.getTo(), stanza, new IgnoreFailureStrategy());
	}

	static XMLElement child(XMLElement e, String name) {
		List<XMLElement> list = e == null ? null : e.getInnerElementsNamed(name);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	static String text(XMLElement e) {
		XMLText t = e == null ? null : e.getInnerText();
		return t == null ? "" : t.getText();
	}

	private static String between(String s, String tag) {
		int a = s.indexOf("<" + tag + ">"), b = s.indexOf("</" + tag + ">");
		return a < 0 || b < a ? "" : s.substring(a + tag.length() + 2, b);
	}
}
