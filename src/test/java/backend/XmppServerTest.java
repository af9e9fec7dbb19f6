/*
 * Starts an in-process Backend seeded from a JSON file, logs employee 8001 in through the app's
 * singleton XMPPManager, and opens a second plain Smack connection that each test logs in as it
 * needs. The tests then check presence and one-to-one chat, group creation and room messages,
 * history counts and the recent list, SMS delivery and its receipt, a duplicate login, and logout.
 * Because XMPPManager uses one fixed port and static state, start and stop must bracket every
 * test, and each PacketCollector is created before the action whose packet it waits for.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.manager.GroupChatManager;
import com.talrolia.ezgc.manager.RecentManager;
import com.talrolia.ezgc.manager.RecordManager;
import com.talrolia.ezgc.manager.XMPPManager;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.model.GroupInfoIQ;
import com.talrolia.ezgc.model.GroupMember;
import com.talrolia.ezgc.model.MessageInfoIQ;
import com.talrolia.ezgc.model.RecentInfoIQ;
import com.talrolia.ezgc.model.SMSMessage;
import com.talrolia.ezgc.model.SummaryInfoIQ;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.IOException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The backend's XMPP server: employee 8001 through the app's XMPPManager and managers, the
 * colleague 8002 with Smack 3.2.1 as XMPPManager logs in. Without Conscrypt: the server in this
 * process needs the JDK's TLS.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class XmppServerTest {
	/**
	 * A fresh backend for each test; the SMS test also reads its stored state.
	 */
	Backend backend;
	/**
	 * Connected in start but not logged in; each test chooses the address it logs in with.
	 */
	XMPPConnection colleague;

	@Before
	public void start() throws Exception {
		// Both properties are set before the backend starts and the app logs in, so the app
		// connects to the local machine on its own port.
		System.setProperty(Constants.SERVER_HOST_PROPERTY, "127.0.0.1");
		System.setProperty("ezgc.port.xmpp", String.valueOf(XMPPManager.PORT));
		// the app's XMPP port is fixed: wait while another test run holds it
		while (!free(XMPPManager.PORT)) {
			// Polls every 500 ms with no limit; briefly binding the port is the only check.
			Thread.sleep(500);
		}
		backend = new Backend("stubs/backend/seed.json");
		// The backend must be listening before the login below, which connects at once.
		backend.start(0, 0, 0, 0);
		// a loaded machine: the login waits for the TLS that the server requires
		SmackConfiguration.setPacketReplyTimeout(10000);
		// The company number and markId are set before login; the tests use 8001.888 as the user
		// part of the app's address.
		Constants.COMPANY_NUMBER = "888";
		Constants.markId = "8001.888";
		XMPPManager.getInstance().login("888", "8001", "123456");
		// Announces the app as available, so presence from it reaches the colleague later.
		XMPPManager.getInstance().sendPacket(Presence.Type.available, Presence.Mode.chat);
		// Same host, port and domain as XMPPManager, so both sides talk to the one backend.
		colleague = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", XMPPManager.PORT, XMPPManager.DOMAIN));
		colleague.connect();
	}

	@After
	public void stop() throws Exception {
		// Null when start failed before the colleague was created.
		if (colleague != null) {
			colleague.disconnect();
		}
		XMPPManager.disconnect();
		// Dropping the singleton lets the next test's getInstance build a new manager; the backend
		// is stopped only after both clients have gone.
		XMPPManager.clearInstance();
		backend.stop();
		System.clearProperty(Constants.SERVER_HOST_PROPERTY);
		System.clearProperty("ezgc.port.xmpp");
	}

	private static boolean free(int port) {
		// Binding succeeds only when nothing holds the port; try-with-resources closes the socket
		// at once, so the port is free again.
		try (ServerSocket s = new ServerSocket(port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private PacketCollector mine(Class<?> type) throws XMPPException {
		// Smack collectors only gather packets that arrive after they are created, so callers make
		// one before sending the request it waits for.
		return XMPPManager.getInstance().getConnection().createPacketCollector(new PacketTypeFilter(type));
	}

	@Test
	public void colleaguesSeeEachOtherOnlineAndChat() throws Exception {
		// Created before the colleague logs in, so the available presence from that login is
		// caught.
		PacketCollector online = XMPPManager.getInstance().getConnection()
				.createPacketCollector(new FromContainsFilter("8002.888@im.example"));
		colleague.login("8002.888", "123456", XMPPManager.RESOURCE);
		// nextResult returns null after 5 s, which fails the test here.
		assertEquals(Presence.Type.available, ((Presence) online.nextResult(5000)).getType());
		// each has the resource that it asked for: ChatActivity knows a colleague's reply by its sender
		assertEquals("8002.888@im.example/" + XMPPManager.RESOURCE, colleague.getUser());

		final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
		// Registered before anything is sent, so the colleague's reply lands in the queue.
		XMPPManager.getInstance().addChatListener((chat, local) -> chat.addMessageListener((c, m) -> received.add(m)));
		PacketCollector toColleague = colleague.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		XMPPManager.getInstance().sendMsg("8002.888@im.example/" + XMPPManager.RESOURCE, "你好");
		Message hello = (Message) toColleague.nextResult(5000);
		assertEquals("你好", hello.getBody());
		assertEquals("8001.888@im.example/" + XMPPManager.RESOURCE, hello.getFrom());
		// Addressed to the full sender address, resource included.
		Message answer = new Message(hello.getFrom(), Message.Type.chat);
		answer.setBody("收到");
		colleague.sendPacket(answer);
		// poll gives null after 5 s, which fails the next assertion.
		Message reply = received.poll(5, TimeUnit.SECONDS);
		assertEquals("收到", reply.getBody());
		assertEquals("8002.888@im.example/" + XMPPManager.RESOURCE, reply.getFrom());

		// the colleague logs out: the address that was seen online goes offline
		PacketCollector offline = mine(Presence.class);
		colleague.disconnect();
		Presence gone = (Presence) offline.nextResult(5000);
		assertEquals(Presence.Type.unavailable, gone.getType());
		assertEquals("8002.888@im.example/" + XMPPManager.RESOURCE, gone.getFrom());
	}

	@Test
	public void groupIsCreatedJoinedAndWrittenTo() throws Exception {
		colleague.login("8002.888", "123456", XMPPManager.RESOURCE);
		// Both collectors exist before the create notice, so neither answer is missed.
		PacketCollector myNotices = mine(GroupInfoIQ.class);
		PacketCollector colleagueNotices = colleague.createPacketCollector(new PacketTypeFilter(GroupInfoIQ.class));
		GroupChatManager groups = GroupChatManager.getInstance(RuntimeEnvironment.getApplication());

		Group group = new Group();
		group.setDisplayName("项目组");
		group.setDescription("desc");
		group.setNotice("notice");
		GroupMember owner = new GroupMember();
		owner.setEmployee(new EmployeesInfo());
		owner.getEmployee().setExtNumber("8001");
		owner.setRole("owner");
		group.setMembers(list(owner));
		// Sent to the group service itself; the answer comes back as an info IQ naming the new
		// group and its owner.
		groups.sendNoticeCreateGroupMsg("create", "grouptalk.im.example", "8001.888@im.example", group);
		GroupInfoIQ created = (GroupInfoIQ) myNotices.nextResult(5000);
		assertEquals("info", created.getName());
		assertEquals("项目组", created.getGroup().getDisplayName());
		assertEquals("8001.888", created.getGroup().getOwner());
		group.setId(Long.parseLong(StringUtils.parseName(created.getFrom())));

		GroupMember added = new GroupMember();
		added.setUserMark("8002.888");
		added.setOpera(1);
		// The modify notice lists only the member being added.
		group.setMembers(list(added));
		groups.sendNoticeCreateGroupMsg("modify", group.getGroupJID() + "@grouptalk.im.example", "8001.888@im.example", group);
		GroupInfoIQ joined = (GroupInfoIQ) colleagueNotices.nextResult(5000);
		assertEquals(group.getGroupJID() + "@grouptalk.im.example", joined.getFrom());
		// Two members: the owner from the create step plus the one just added.
		assertEquals(2, joined.getGroup().getMembers().size());

		// Made before joining, so the room's copy of the message is caught.
		PacketCollector toColleague = colleague.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		groups.joinRoom(group, "8001.888");
		// the room answers the join: the app is in it
		assertNotNull(groups.getOnLineUsers(group.getGroupJID()));
		groups.sendMsg(group.getGroupJID(), "开会", "8001.888@im.example/android", null);
		Message written = (Message) toColleague.nextResult(5000);
		// Room messages come from the group's address, with the sender's room name (here 8001.888)
		// as the resource.
		assertEquals(group.getGroupJID() + "@grouptalk.im.example/8001.888", written.getFrom());
		assertEquals("开会", written.getBody());
	}

	@Test
	public void chatHistoryListsEarlierMessages() throws Exception {
		colleague.login("8002.888", "123456", XMPPManager.RESOURCE);
		PacketCollector mine = XMPPManager.getInstance().getConnection()
				.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		PacketCollector theirs = colleague.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		Message first = new Message("8001.888@im.example", Message.Type.chat);
		first.setBody("早");
		colleague.sendPacket(first);
		// Each message is awaited before the next is sent, so both are on the server before
		// counting.
		assertNotNull(mine.nextResult(5000));
		XMPPManager.getInstance().sendMsg("8002.888@im.example", "早上好");
		assertNotNull(theirs.nextResult(5000));

		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Start and end span the whole current day on the test machine's clock.
		String start = today + " 00:00:00 CST", end = today + " 23:59:59 CST";
		RecordManager records = new RecordManager(RuntimeEnvironment.getApplication());
		PacketCollector counts = mine(SummaryInfoIQ.class);
		records.getRecordCount("8002.888", start, end);
		SummaryInfoIQ.MessageCount count = ((SummaryInfoIQ) counts.nextResult(5000)).getMsgCountList().get(0);
		assertEquals(today, count.date);
		// Two messages: the one received and the one sent; the count comes back as a string.
		assertEquals("2", count.count);

		PacketCollector history = mine(MessageInfoIQ.class);
		records.getRecordList("8002.888", start, end, 0, "2", MessageInfoIQ.HISTORY_MESSAGE_INFO);
		List<MessageInfoIQ.MsgHistory> list = ((MessageInfoIQ) history.nextResult(5000)).getMsgHistoryList();
		// The history lists them in sending order: the colleague's message first, then the app's
		// reply.
		assertEquals(2, list.size());
		assertEquals("8002.888", list.get(0).from);
		assertEquals("早", list.get(0).content);
		assertEquals("8002.888", list.get(1).to);
		assertEquals("早上好", list.get(1).content);

		// the conversations since a time, as the main screen syncs them: what was received
		PacketCollector recent = mine(RecentInfoIQ.class);
		// The recent query takes the same day without the zone suffix.
		RecentManager.getInstance(RuntimeEnvironment.getApplication()).getSynRecent(today + " 00:00:00", today + " 23:59:59");
		List<RecentInfoIQ.MemberInfo> members = ((RecentInfoIQ) recent.nextResult(5000)).getMembers();
		// One conversation partner, and its body is the message received from it.
		assertEquals(1, members.size());
		assertEquals("8002.888", members.get(0).jid);
		assertEquals("早", members.get(0).body);
	}

	@Test
	public void smsGoesToTheColleagueWithThatMobile() throws Exception {
		colleague.login("8002.888", "123456", XMPPManager.RESOURCE);
		PacketCollector receipts = XMPPManager.getInstance().getConnection()
				.createPacketCollector(new FromContainsFilter("sms.im.example"));
		PacketCollector sms = colleague.createPacketCollector(new MessageTypeFilter(Message.Type.normal));
		// Reset first, so the assertion below proves that this send set the flag.
		Constants.IsSendSMS = false;
		XMPPManager.getInstance().sendSMS(false, "8001.888@im.example", "13800000002", "三点开会");
		// the gateway's receipt is in when the send returns: TalkEngine reads the flag right after it
		assertTrue(Constants.IsSendSMS);
		Message got = (Message) sms.nextResult(5000);
		// The SMS arrives as a normal message with the SMS subject and the text inside a content
		// element.
		assertEquals(SMSMessage.SMS_SUBJECT, got.getSubject());
		assertTrue(got.getBody().contains("<content>三点开会</content>"));
		Packet receipt = receipts.nextResult(5000);
		assertEquals("received", receipt.getExtensions().iterator().next().getElementName());
		// The backend records which mobile the message was sent to, found by its content.
		assertEquals("13800000002", State.str(backend.state.find("sms", "content", "三点开会"), "mobile"));
	}

	@Test
	public void aSecondLoginOfTheSameAddressEndsTheFirst() throws Exception {
		final BlockingQueue<Exception> closed = new LinkedBlockingQueue<Exception>();
		// Only connectionClosedOnError matters; the other callbacks are left empty.
		XMPPManager.getInstance().getConnection().addConnectionListener(new ConnectionListener() {
			@Override
			public void connectionClosedOnError(Exception e) {
				closed.add(e);
			}

			@Override
			public void connectionClosed() {
			}

			@Override
			public void reconnectingIn(int seconds) {
			}

			@Override
			public void reconnectionSuccessful() {
			}

			@Override
			public void reconnectionFailed(Exception e) {
			}
		});
		// The colleague connection logs in with the app's own address and resource.
		colleague.login("8001.888", "123456", XMPPManager.RESOURCE);
		Exception e = closed.poll(5, TimeUnit.SECONDS);
		// The first connection is closed with a conflict stream error.
		assertEquals("conflict", ((XMPPException) e).getStreamError().getCode());
		// The newer login remains.
		assertTrue(colleague.isAuthenticated());
	}

	@Test
	public void aConnectionThatTheManagerDropsIsClosed() throws Exception {
		colleague.login("8002.888", "123456", XMPPManager.RESOURCE);
		// Collects every packet from the app's address, not only presence.
		PacketCollector seen = colleague.createPacketCollector(new FromContainsFilter("8001.888@im.example"));
		// the logout's closeService drops the connection: the colleague sees the app go offline
		XMPPManager.clearInstance();
		Presence gone = (Presence) seen.nextResult(5000);
		// Skips any available presence still queued; the loop ends on the first other packet or on
		// a 5 s timeout.
		while (gone != null && gone.getType() == Presence.Type.available) {
			gone = (Presence) seen.nextResult(5000);
		}
		assertEquals(Presence.Type.unavailable, gone.getType());
	}

	private static List<GroupMember> list(GroupMember member) {
		// A mutable one-element list, since setMembers takes a List.
		List<GroupMember> list = new ArrayList<GroupMember>();
		list.add(member);
		return list;
	}
}
