/*
 * Replacement for the video conference server, which can't be had: a small server on the
 * framing of TbConfNative (see there). Meetings are made by their first joiner and end with their
 * last member. It gives each joiner a uid and answers with JoinOK, sends the participant list to
 * all, grants audio and video when a client asks for them, relays audio and video to the others,
 * keeps a whiteboard active in every meeting and turns a sent image into its page for all, and
 * tells the others when someone leaves or drops. Given the backend's data, it lets in only joins
 * to a meeting of its table "meetings" with that meeting's password (meeting_id, meeting_pwd), and
 * closes the connection of others.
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

public class ConfServer {

	// user status bits and rights codes of the protocol
	private static final int STATUS_HAS_AUDIO = 0x10;
	private static final int STATUS_HAS_VIDEO = 0x20;
	private static final int STATUS_AUDIO_REQ = 0x80;
	private static final int STATUS_AUDIO_ENABLED = 0x100;
	private static final int STATUS_VIDEO_REQ = 0x200;
	private static final int STATUS_VIDEO_ENABLED = 0x400;
	private static final int PERMISSION_AUDIO_VIDEO = 3;
	private static final int RIGHT_REQ_AUDIO_ALLOW = 11;
	private static final int RIGHT_REQ_VIDEO_ALLOW = 13;
	private static final byte SD_TYPE_WB_ACTIVE = 3;
	// transport data types
	private static final short DATA_CONTROL = 1;
	private static final short DATA_IMAGE = 3;

	private final ServerSocket mServerSocket;
	private final State mState;
	private final Map<Long, List<Member>> mMeetings = new HashMap<Long, List<Member>>();
	private final Map<Long, byte[]> mPages = new HashMap<Long, byte[]>();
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
			member = join(socket, meetingId, pdu.getUserName());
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
				} else if (type == 200 || type == 210) {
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

	private static CTBArchive archive(byte[] data, int off) {
		CTBArchive a = new CTBArchive();
		return data.length >= off + 3 && a.setData(data, off, data.length - off) ? a : null;
	}

	/**
	 * JoinOK to the joiner, the whole list to the joiner and the joiner to the others, then the
	 * meeting's whiteboard and its page.
	 */
	private synchronized Member join(Socket socket, long meetingId, String name) throws IOException {
		short uid = mNextUid++;
		Member member = new Member(socket, meetingId, new TBPduMobileUserAdd(uid, (byte) 0,
				STATUS_HAS_AUDIO | STATUS_HAS_VIDEO, PERMISSION_AUDIO_VIDEO, name));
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

	/** Takes the status a client sends and grants the audio and video it asks for. */
	private synchronized void update(Member member, TBPduMobileUser pdu) {
		int status = pdu.getStatus();
		member.user.setStatus(status);
		TBPduMobileUserUpdate update = new TBPduMobileUserUpdate(member.user.getUid(), member.user.getWeight(),
				status, member.user.getPermission(), member.user.getUsername());
		for (Member m : mMeetings.get(member.meetingId)) {
			if (m != member) {
				m.send(update);
			}
		}
		if ((status & STATUS_AUDIO_REQ) != 0 && (status & STATUS_AUDIO_ENABLED) == 0) {
			member.send(new TBPduMobileModifyUserRights(member.user.getUid(), RIGHT_REQ_AUDIO_ALLOW));
		}
		if ((status & STATUS_VIDEO_REQ) != 0 && (status & STATUS_VIDEO_ENABLED) == 0) {
			member.send(new TBPduMobileModifyUserRights(member.user.getUid(), RIGHT_REQ_VIDEO_ALLOW));
		}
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
		TBPduBase wb = new TBPduBase();
		wb.setType((short) 172);
		CTBArchive page = wb.serializeToArchive();
		page.put(0);
		page.put(old == null ? 0 : archive(old, 7).getInt() + 1);
		page.put((byte) 1);
		page.put(width);
		page.put(height);
		page.put(size);
		page.put(jpeg);
		mPages.put(member.meetingId, page.getData());
		for (Member m : mMeetings.get(member.meetingId)) {
			m.send(DATA_IMAGE, 0, false, page.getData());
		}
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
