/*
 * Replacement for the video conference server, which can't be had: a small server on the
 * framing of TbConfNative (see there). Meetings are made by their first joiner and end with their
 * last member. It gives each joiner a uid and answers with JoinOK, sends the participant list to
 * all, grants video when a client asks for it and audio when one with the floor asks, relays
 * video and the audio of those with the floor to the others, keeps a whiteboard active in every
 * meeting and turns a sent image into its page for all, and tells the others when someone leaves
 * or drops. Given the backend's data, it lets in only joins
 * to a meeting of its table "meetings" with that meeting's password (meeting_id, meeting_pwd), and
 * closes the connection of others.
 *
 * It acts as the meeting's chair: only the meeting's host (host_displayname; without the
 * backend's data, everyone) may talk from the start, the others see a raised hand answered after
 * HAND_ANSWER_DELAY with the handclap and audio permission (300 {uid, 20}, {uid, 1}) if it is
 * still up then, and a hand lowered without talking gives that permission back (300 {uid, 2}).
 * The calls of a chair's console: kickOut (300 {uid, 19}), closeMeeting (102 with a reason),
 * share and stopShare (a picture as desktop or application: 173 kinds, then 170/171 pages).
 *
 * Start: ConfServer.start(port, backend.state) or, letting every join in, ConfServer.start(port)
 * (0 takes a free port).
 */
package com.dorraria.conference.server;

import backend.State;

import com.dorraria.base.pdu.CTBArchive;
import com.dorraria.base.pdu.TBPduBase;
import com.dorraria.conference.client.TbConfNative;
import com.dorraria.conference.pdu.TBPduMobileJoin;
import com.dorraria.conference.pdu.TBPduMobileKickOff;
import com.dorraria.conference.pdu.TBPduMobileModifyUserRights;
import com.dorraria.conference.pdu.TBPduMobileSDType;
import com.dorraria.conference.pdu.TBPduMobileUser;
import com.dorraria.conference.pdu.TBPduMobileUserAdd;
import com.dorraria.conference.pdu.TBPduMobileUserDel;
import com.dorraria.conference.pdu.TBPduMobileUserJoinOK;
import com.dorraria.conference.pdu.TBPduMobileUserUpdate;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ConfServer {

	// user status bits and rights codes of the protocol
	private static final int STATUS_HOST = 0x1;
	private static final int STATUS_HANDUP = 0x4;
	private static final int STATUS_HAS_AUDIO = 0x10;
	private static final int STATUS_HAS_VIDEO = 0x20;
	private static final int STATUS_AUDIO_REQ = 0x80;
	private static final int STATUS_AUDIO_ENABLED = 0x100;
	private static final int STATUS_VIDEO_REQ = 0x200;
	private static final int STATUS_VIDEO_ENABLED = 0x400;
	private static final int PERMISSION_AUDIO = 1;
	private static final int PERMISSION_VIDEO = 2;
	private static final int PERMISSION_AUDIO_VIDEO = 3;
	private static final int RIGHT_REMOTE_AUDIO_ALLOW = 1;
	private static final int RIGHT_REMOTE_AUDIO_FORBID = 2;
	private static final int RIGHT_KICKOUT = 19;
	private static final int RIGHT_HOST_HANDCLAP = 20;
	private static final int RIGHT_REQ_AUDIO_ALLOW = 11;
	private static final int RIGHT_REQ_VIDEO_ALLOW = 13;
	private static final byte SD_TYPE_AS_ACTIVE = 1;
	private static final byte SD_TYPE_DS_ACTIVE = 2;
	private static final byte SD_TYPE_WB_ACTIVE = 3;
	private static final byte SD_TYPE_CREATE = 10;
	private static final byte SD_TYPE_STOP = 20;
	/** Milliseconds the chair takes to answer a raised hand. */
	public static final int HAND_ANSWER_DELAY = 3000;
	// transport data types
	private static final short DATA_CONTROL = 1;
	private static final short DATA_IMAGE = 3;

	private final ServerSocket mServerSocket;
	private final State mState;
	private final Map<Long, List<Member>> mMeetings = new HashMap<Long, List<Member>>();
	private final Map<Long, byte[]> mPages = new HashMap<Long, byte[]>();
	private final Timer mChair = new Timer("ConfChair", true);
	private short mNextUid = 1;

	private class Member {
		final Socket socket;
		final OutputStream out;
		final long meetingId;
		final TBPduMobileUser user;

		Member(Socket socket, long meetingId, TBPduMobileUser user) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
			this.meetingId = meetingId;
			this.user = user;
		}

		void send(short dataType, int nRef1, boolean isP2p, byte[] pdu) {
			try {
				TbConfNative.writeFrame(out, dataType, nRef1, isP2p, pdu);
			} catch (IOException e) {
				close(socket);
			}
		}

		void send(TBPduBase pdu) {
			send(DATA_CONTROL, 0, false, pdu.serializeToArchive().getData());
		}
	}

	private ConfServer(int port, State state) throws IOException {
		mServerSocket = new ServerSocket(port);
		mState = state;
	}

	public static ConfServer start(int port) throws IOException {
		return start(port, null);
	}

	public static ConfServer start(int port, State state) throws IOException {
		final ConfServer server = new ConfServer(port, state);
		Thread accept = new Thread("ConfServer") {
			public void run() {
				server.acceptLoop();
			}
		};
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	public int getPort() {
		return mServerSocket.getLocalPort();
	}

	public void stop() {
		mChair.cancel();
		close(mServerSocket);
		synchronized (this) {
			for (List<Member> members : mMeetings.values()) {
				for (Member m : members) {
					close(m.socket);
				}
			}
		}
	}

	private void acceptLoop() {
		while (!mServerSocket.isClosed()) {
			try {
				final Socket socket = mServerSocket.accept();
				socket.setTcpNoDelay(true);
				Thread session = new Thread("ConfSession") {
					public void run() {
						session(socket);
					}
				};
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void session(Socket socket) {
		Member member = null;
		try {
			InputStream in = socket.getInputStream();
			int[] head = new int[4];
			byte[] connect = TbConfNative.readFrame(in, head);
			CTBArchive join = archive(connect, 8);
			if (head[1] != 0 || join == null || new TBPduBase().serializeFromArchive(join).getType() != 100) {
				return;
			}
			TBPduMobileJoin pdu = (TBPduMobileJoin) new TBPduMobileJoin().serializeFromArchive(join);
			long meetingId = archive(connect, 0).getLong();
			if (!admitted(meetingId, pdu.getPassword())) {
				return;
			}
			boolean host = isHost(meetingId, pdu.getUserName());
			member = join(socket, meetingId, pdu.getUserName(), host ? STATUS_HOST : 0,
					host ? PERMISSION_AUDIO_VIDEO : PERMISSION_VIDEO);
			while (true) {
				byte[] data = TbConfNative.readFrame(in, head);
				CTBArchive a = archive(data, 0);
				if (a == null) {
					continue;
				}
				short type = new TBPduBase().serializeFromArchive(a).getType();
				if (type == 101) {
					break;
				} else if (type == 151) {
					update(member, (TBPduMobileUser) new TBPduMobileUserUpdate().serializeFromArchive(a));
				} else if (type == 200 || type == 210 && (member.user.getPermission() & PERMISSION_AUDIO) != 0) {
					relay(member, (short) head[1], head[2], head[3] != 0, data);
				} else if (type == 180) {
					image(member, a);
				}
			}
		} catch (IOException e) {
			// the client dropped
		} finally {
			if (member != null) {
				leave(member);
			}
			close(socket);
		}
	}

	private boolean admitted(long meetingId, String password) {
		if (mState == null) {
			return true;
		}
		synchronized (mState) {
			JsonObject meeting = mState.find("meetings", "meeting_id", meetingId);
			return meeting != null && State.str(meeting, "meeting_pwd").equals(password == null ? "" : password);
		}
	}

	private boolean isHost(long meetingId, String name) {
		if (mState == null) {
			return true;
		}
		synchronized (mState) {
			JsonObject meeting = mState.find("meetings", "meeting_id", meetingId);
			return meeting != null && State.str(meeting, "host_displayname").equals(name);
		}
	}

	private static CTBArchive archive(byte[] data, int off) {
		CTBArchive a = new CTBArchive();
		return data.length >= off + 3 && a.setData(data, off, data.length - off) ? a : null;
	}

	/**
	 * JoinOK to the joiner, the whole list to the joiner and the joiner to the others (the host
	 * with the host status bit), then the meeting's whiteboard and its page.
	 */
	private synchronized Member join(Socket socket, long meetingId, String name, int status, int permission)
			throws IOException {
		short uid = mNextUid++;
		Member member = new Member(socket, meetingId, new TBPduMobileUserAdd(uid, (byte) 0,
				status | STATUS_HAS_AUDIO | STATUS_HAS_VIDEO, permission, name));
		List<Member> members = mMeetings.get(meetingId);
		if (members == null) {
			members = new ArrayList<Member>();
			mMeetings.put(meetingId, members);
		}
		members.add(member);
		TBPduMobileUser user = member.user;
		member.send(new TBPduMobileUserJoinOK(uid, user.getWeight(), user.getStatus(), user.getPermission(), name));
		for (Member m : members) {
			member.send(m.user);
			if (m != member) {
				m.send(user);
			}
		}
		member.send(new TBPduMobileSDType(SD_TYPE_WB_ACTIVE));
		byte[] page = mPages.get(meetingId);
		if (page != null) {
			member.send(DATA_IMAGE, 0, false, page);
		}
		return member;
	}

	/**
	 * Takes the status a client sends and grants the video it asks for, and the audio if it has
	 * the floor; a raised hand goes to the chair, a hand lowered without talking gives the audio
	 * permission back.
	 */
	private synchronized void update(final Member member, TBPduMobileUser pdu) {
		int status = pdu.getStatus();
		int lowered = member.user.getStatus() & ~status & STATUS_HANDUP;
		int raised = status & ~member.user.getStatus() & STATUS_HANDUP;
		member.user.setStatus(status);
		if (raised != 0 && (member.user.getPermission() & PERMISSION_AUDIO) == 0) {
			mChair.schedule(new TimerTask() {
				public void run() {
					answerHand(member);
				}
			}, HAND_ANSWER_DELAY);
		} else if (lowered != 0 && (status & STATUS_AUDIO_ENABLED) == 0
				&& (member.user.getPermission() & PERMISSION_AUDIO) != 0) {
			member.user.setPermission(member.user.getPermission() & ~PERMISSION_AUDIO);
			member.send(new TBPduMobileModifyUserRights(member.user.getUid(), RIGHT_REMOTE_AUDIO_FORBID));
		}
		TBPduMobileUserUpdate update = new TBPduMobileUserUpdate(member.user.getUid(), member.user.getWeight(),
				status, member.user.getPermission(), member.user.getUsername());
		for (Member m : mMeetings.get(member.meetingId)) {
			if (m != member) {
				m.send(update);
			}
		}
		if ((status & STATUS_AUDIO_REQ) != 0 && (status & STATUS_AUDIO_ENABLED) == 0
				&& (member.user.getPermission() & PERMISSION_AUDIO) != 0) {
			member.send(new TBPduMobileModifyUserRights(member.user.getUid(), RIGHT_REQ_AUDIO_ALLOW));
		}
		if ((status & STATUS_VIDEO_REQ) != 0 && (status & STATUS_VIDEO_ENABLED) == 0) {
			member.send(new TBPduMobileModifyUserRights(member.user.getUid(), RIGHT_REQ_VIDEO_ALLOW));
		}
	}

	/** The chair lets a member whose hand is still up talk. */
	private synchronized void answerHand(Member member) {
		if (members(member.meetingId).contains(member) && (member.user.getStatus() & STATUS_HANDUP) != 0) {
			member.user.setPermission(member.user.getPermission() | PERMISSION_AUDIO);
			member.send(new TBPduMobileModifyUserRights(member.user.getUid(), RIGHT_HOST_HANDCLAP));
			member.send(new TBPduMobileModifyUserRights(member.user.getUid(), RIGHT_REMOTE_AUDIO_ALLOW));
		}
	}

	/** The chair removes a participant from the meeting; its client leaves on the notice. */
	public synchronized void kickOut(long meetingId, short uid) {
		for (Member m : members(meetingId)) {
			if (m.user.getUid() == uid) {
				m.send(new TBPduMobileModifyUserRights(uid, RIGHT_KICKOUT));
			}
		}
	}

	/** The chair closes the meeting with a reason (TBPduMobileKickOff's); the clients leave on it. */
	public synchronized void closeMeeting(long meetingId, int reason) {
		for (Member m : members(meetingId)) {
			TBPduMobileKickOff kickOff = new TBPduMobileKickOff();
			kickOff.setUid(m.user.getUid());
			kickOff.setReason(reason);
			kickOff.setLicenseTime("");
			m.send(kickOff);
		}
	}

	/** The chair shares a picture (JPEG) as its desktop (170) or an application (171) to all. */
	public synchronized void share(long meetingId, boolean desktop, byte[] jpeg, int width, int height) {
		byte kind = desktop ? SD_TYPE_DS_ACTIVE : SD_TYPE_AS_ACTIVE;
		byte[] page = picture((short) (desktop ? 170 : 171), 0, width, height, jpeg);
		for (Member m : members(meetingId)) {
			m.send(new TBPduMobileSDType((byte) (SD_TYPE_CREATE + kind)));
			m.send(new TBPduMobileSDType(kind));
			m.send(DATA_IMAGE, 0, false, page);
		}
	}

	/** Ends the chair's share; the meeting's whiteboard is the active share again. */
	public synchronized void stopShare(long meetingId, boolean desktop) {
		for (Member m : members(meetingId)) {
			m.send(new TBPduMobileSDType((byte) (SD_TYPE_STOP + (desktop ? SD_TYPE_DS_ACTIVE : SD_TYPE_AS_ACTIVE))));
			m.send(new TBPduMobileSDType(SD_TYPE_WB_ACTIVE));
		}
	}

	private List<Member> members(long meetingId) {
		List<Member> members = mMeetings.get(meetingId);
		return members == null ? new ArrayList<Member>() : members;
	}

	private void relay(Member member, short dataType, int nRef1, boolean isP2p, byte[] data) {
		List<Member> others;
		synchronized (this) {
			others = new ArrayList<Member>(mMeetings.get(member.meetingId));
		}
		for (Member m : others) {
			if (m != member) {
				m.send(dataType, nRef1, isP2p, data);
			}
		}
	}

	/**
	 * A sent image (180: uId, width, height, size, JPEG) becomes the next whiteboard page (172:
	 * docId, pageNo, viewType, width, height, size, JPEG) for every member.
	 */
	private synchronized void image(Member member, CTBArchive a) {
		a.getInt();
		int width = a.getInt();
		int height = a.getInt();
		int size = a.getInt();
		byte[] jpeg = a.getByteArray(size);
		if (jpeg == null || size == 0) {
			return;
		}
		byte[] old = mPages.get(member.meetingId);
		byte[] page = picture((short) 172, old == null ? 0 : archive(old, 7).getInt() + 1, width, height, jpeg);
		mPages.put(member.meetingId, page);
		for (Member m : mMeetings.get(member.meetingId)) {
			m.send(DATA_IMAGE, 0, false, page);
		}
	}

	/**
	 * A share page: docId, pageNo (not in 171), viewType, width, height, size, JPEG.
	 */
	private static byte[] picture(short type, int pageNo, int width, int height, byte[] jpeg) {
		TBPduBase pdu = new TBPduBase();
		pdu.setType(type);
		CTBArchive page = pdu.serializeToArchive();
		if (type != 171) {
			page.put(0);
			page.put(pageNo);
		}
		page.put((byte) 1);
		page.put(width);
		page.put(height);
		page.put(jpeg.length);
		page.put(jpeg);
		return page.getData();
	}

	private synchronized void leave(Member member) {
		List<Member> members = mMeetings.get(member.meetingId);
		if (members == null || !members.remove(member)) {
			return;
		}
		if (members.isEmpty()) {
			mMeetings.remove(member.meetingId);
			mPages.remove(member.meetingId);
			return;
		}
		for (Member m : members) {
			m.send(new TBPduMobileUserDel(member.user.getUid()));
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}
}
