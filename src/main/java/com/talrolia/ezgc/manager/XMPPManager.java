/*
 * Keeps one XMPP connection behind a lazily created singleton and routes every send through
 * getConnection, which opens a new connection whenever the current one is missing or dropped.
 * Custom IQ parsers are registered once in a static block before any connection exists. login
 * authenticates the current connection, and the send methods, listener hooks and SMS exchange all
 * act on whatever connection getConnection returns. clearInstance and disconnect drop only the
 * connection, so the next call builds a fresh one.
 */
package com.talrolia.ezgc.manager;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.model.SMSMessage;
import com.talrolia.ezgc.provider.GroupUpdateProvider;
import com.talrolia.ezgc.provider.QueryMessageProvider;
import com.talrolia.ezgc.provider.RecentProvider;
import com.talrolia.ezgc.provider.RecordMsgProvider;
import com.talrolia.ezgc.provider.SummaryProvider;

import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;

/**
 * XMPP连接管理（单例）：连接、登录、在线状态、单聊、短信、自定义IQ的解析器注册
 */
public class XMPPManager {

	/** XMPP域名 */
	public static final String DOMAIN = "im.example";
	public static final int PORT = 5222;
	public static final String RESOURCE = "ezgcontactandroid";
	/** 短信网关 */
	public static final String SMS_JID = "sms." + DOMAIN;
	/** 聊天记录服务器应答的元素没有自己的命名空间 */
	private static final String CLIENT_NAMESPACE = "jabber:client";

	/**
	 * Created on first getInstance and never reset; only mConnection is replaced.
	 */
	private static XMPPManager sInstance;
	private XMPPConnection mConnection;

	static {
		// Runs once when the class loads, so replies of these element and namespace pairs are
		// parsed by these providers on every later connection. recent_list and sync_time share
		// RecentProvider, and messages and last_message share RecordMsgProvider.
		ProviderManager pm = ProviderManager.getInstance();
		pm.addIQProvider("x", "http://grouptalk.im.chat.example", new GroupUpdateProvider());
		pm.addIQProvider("summary", CLIENT_NAMESPACE, new SummaryProvider());
		pm.addIQProvider("recent_list", CLIENT_NAMESPACE, new RecentProvider());
		pm.addIQProvider("sync_time", CLIENT_NAMESPACE, new RecentProvider());
		pm.addIQProvider("messages", CLIENT_NAMESPACE, new RecordMsgProvider());
		pm.addIQProvider("last_message", CLIENT_NAMESPACE, new RecordMsgProvider());
		pm.addIQProvider("query", CLIENT_NAMESPACE, new QueryMessageProvider());
	}

	private XMPPManager() {
	}

	public static synchronized XMPPManager getInstance() {
		if (sInstance == null) {
			sInstance = new XMPPManager();
		}
		return sInstance;
	}

	/**
	 * 关闭并丢开当前连接，下次 getConnection 时重新连接；管理器本身保留，先前取得它的服务（SilkTalkService）的监听随之加到新连接上
	 */
	public static synchronized void clearInstance() {
		// The manager object is kept, so getInstance keeps returning the same instance after this.
		if (sInstance != null && sInstance.mConnection != null) {
			sInstance.mConnection.disconnect();
			sInstance.mConnection = null;
		}
	}

	public static boolean isConnected() {
		// Copied to a local without locking so the null checks and isConnected call see one
		// object; this never creates the instance.
		XMPPManager manager = sInstance;
		return manager != null && manager.mConnection != null && manager.mConnection.isConnected();
	}

	public static void disconnect() throws XMPPException {
		// Same as clearInstance; nothing here throws the declared XMPPException.
		clearInstance();
	}

	/**
	 * 返回已连接的连接，未连接时先连接服务器（主机随 ezgc.server.host 设置）
	 */
	public synchronized XMPPConnection getConnection() throws XMPPException {
		// A dropped connection is replaced by a new XMPPConnection object that is connected but
		// not logged in, so login has to run again before authenticated use.
		if (mConnection == null || !mConnection.isConnected()) {
			ConnectionConfiguration config = new ConnectionConfiguration(Constants.server(DOMAIN), PORT, DOMAIN);
			mConnection = new XMPPConnection(config);
			mConnection.connect();
		}
		return mConnection;
	}

	/**
	 * 以 扩展号.公司编号 登录
	 */
	public void login(String companyNo, String userName, String password) throws XMPPException {
		XMPPConnection connection = getConnection();
		// Skipped when already authenticated, so repeated calls send nothing; the login name is
		// userName.companyNo, for example "801.12345".
		if (!connection.isAuthenticated()) {
			connection.login(userName + "." + companyNo, password, RESOURCE);
		}
	}

	public void sendPacket(Presence.Type type, Presence.Mode mode) throws XMPPException {
		Presence presence = new Presence(type);
		presence.setMode(mode);
		// Like every send here, this goes through getConnection and may open a new connection
		// first.
		getConnection().sendPacket(presence);
	}

	public void addChatListener(ChatManagerListener listener) throws XMPPException {
		getConnection().getChatManager().addChatListener(listener);
	}

	public void addPacketListener(PacketListener listener, PacketFilter filter) throws XMPPException {
		getConnection().addPacketListener(listener, filter);
	}

	public void sendMsg(String jid, String msg) throws XMPPException {
		Message message = new Message(jid, Message.Type.chat);
		message.setBody(msg);
		getConnection().sendPacket(message);
	}

	/** 发送“正在输入”状态 */
	public void sendComposing(String jid) throws XMPPException {
		Message message = new Message(jid, Message.Type.chat);
		// Carries only the chat-state element, with no body.
		message.addExtension(new DefaultPacketExtension("composing", "http://jabber.org/protocol/chatstates"));
		getConnection().sendPacket(message);
	}

	/**
	 * 经短信网关发送短信，回执由网关以 sms 开头的地址发回：等到回执（限时）才返回，Constants.IsSendSMS 即是这条短信的结果
	 */
	public void sendSMS(boolean isToCustomer, String from, String mobile, String content) throws XMPPException {
		SMSMessage sms = new SMSMessage(isToCustomer, from, mobile, content);
		sms.setTo(SMS_JID);
		XMPPConnection connection = getConnection();
		// The collector is created before sending so a receipt that comes back at once is still
		// caught; it accepts message packets whose sender contains SMS_JID.
		PacketCollector receipts = connection.createPacketCollector(new AndFilter(new PacketTypeFilter(Message.class),
				new FromContainsFilter(SMS_JID)));
		try {
			connection.sendPacket(sms);
			// Waits at most Smack's packet reply timeout; null means no receipt came in time.
			Packet receipt = receipts.nextResult(SmackConfiguration.getPacketReplyTimeout());
			if (receipt == null || receipt.getExtensions().isEmpty()) {
				throw new XMPPException("No response from the server.");
			}
			// Only the first extension's element name is checked: "received" sets IsSendSMS true,
			// and any other name sets it false.
			Constants.IsSendSMS = "received".equals(receipt.getExtensions().iterator().next().getElementName());
		} finally {
			// Cancelled in finally so the collector stops gathering packets even when sending or
			// waiting throws.
			receipts.cancel();
		}
	}

	public String parseName(String jid) {
		return StringUtils.parseName(jid);
	}
}
