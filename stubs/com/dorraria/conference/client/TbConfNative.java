/*
 * Stand-in for the conference engine's native libraries (libtbconf, libconference), which can't be
 * had: a Java TCP transport for the PDUs and G.711 A-law audio in RTP packets. ConferenceClient's
 * native methods call it; it calls ConferenceClient's OnData/OnClose/OnDecodePcm/OnEncodePcm
 * back, as the native engine did. The framing is this stand-in's own; ConfServer speaks it too.
 *
 * Framing, all little-endian, one frame after the other on one TCP connection:
 *   int   length of the payload
 *   short data type: 0 connect, 1 control, 2 audio, 3 data, 5 video
 *   int   nRef1 (1 marks a video key frame)
 *   byte  1 if sent as P2P data, else 0
 *   payload: one PDU's bytes (header short type + byte version, then its body)
 * The first frame from the client has data type 0 and the payload long meeting id + the join PDU.
 * The connection closing is the end of the session.
 */
package com.dorraria.conference.client;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TbConfNative {

	public static final int FRAME_HEADER = 11;
	private static final int CONNECT_TIMEOUT = 5000;

	private final ConferenceClient mClient;
	private Socket mSocket = null;
	private OutputStream mOut = null;
	private boolean mRtpExtend = true;
	private short mRtpSeq = 0;
	private int mRtpTimestamp = 0;

	public TbConfNative(ConferenceClient client) {
		mClient = client;
	}

	/** Starts the engine: remembers whether RTP packets carry the header extension. */
	public void start(boolean rtpExtend, int p2pPort) {
		mRtpExtend = rtpExtend;
	}

	public void end() {
		close();
	}

	/**
	 * Opens the connection and sends the join; 0 once sent, else ConferenceClient.RETURN_FAILED.
	 * The port comes in as the short the caller cast it to.
	 */
	public int connect(String ip, int port, long mid, byte[] data, int len) {
		close();
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(ip, port & 0xFFFF), CONNECT_TIMEOUT);
			socket.setTcpNoDelay(true);
			ByteBuffer join = ByteBuffer.allocate(8 + len).order(ByteOrder.LITTLE_ENDIAN);
			join.putLong(mid).put(data, 0, len);
			synchronized (this) {
				mSocket = socket;
				mOut = socket.getOutputStream();
			}
			writeFrame(mOut, (short) 0, 0, false, join.array());
		} catch (IOException e) {
			close();
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			return ConferenceClient.RETURN_FAILED;
		}
		new ReaderThread(socket).start();
		return ConferenceClient.RETURN_SUCCESS;
	}

	public int sendData(short dataType, int nRef1, byte[] data, boolean isP2p) {
		OutputStream out;
		synchronized (this) {
			out = mOut;
		}
		if (out == null || data == null) {
			return ConferenceClient.RETURN_FAILED;
		}
		try {
			writeFrame(out, dataType, nRef1, isP2p, data);
			return ConferenceClient.RETURN_SUCCESS;
		} catch (IOException e) {
			return ConferenceClient.RETURN_FAILED;
		}
	}

	/** Closing on request is not reported through OnClose. */
	public synchronized void close() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException ignored) {
			}
			mSocket = null;
			mOut = null;
		}
	}

	private synchronized boolean isCurrent(Socket socket) {
		return mSocket == socket;
	}

	public static void writeFrame(OutputStream out, short dataType, int nRef1, boolean isP2p,
			byte[] payload) throws IOException {
		ByteBuffer frame = ByteBuffer.allocate(FRAME_HEADER + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		frame.putInt(payload.length).putShort(dataType).putInt(nRef1).put((byte) (isP2p ? 1 : 0)).put(payload);
		synchronized (out) {
			out.write(frame.array());
			out.flush();
		}
	}

	/** Reads one frame; header fields land in head (length, data type, nRef1, P2P flag). */
	public static byte[] readFrame(InputStream in, int[] head) throws IOException {
		DataInputStream din = new DataInputStream(in);
		byte[] h = new byte[FRAME_HEADER];
		din.readFully(h);
		ByteBuffer b = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
		head[0] = b.getInt();
		head[1] = b.getShort();
		head[2] = b.getInt();
		head[3] = b.get();
		if (head[0] < 0) {
			throw new IOException("bad frame length " + head[0]);
		}
		byte[] payload = new byte[head[0]];
		din.readFully(payload);
		return payload;
	}

	private class ReaderThread extends Thread {
		private final Socket mReadSocket;

		ReaderThread(Socket socket) {
			super("TbConfReader");
			setDaemon(true);
			mReadSocket = socket;
		}

		@Override
		public void run() {
			int reason;
			try {
				InputStream in = mReadSocket.getInputStream();
				int[] head = new int[4];
				while (true) {
					byte[] payload = readFrame(in, head);
					mClient.OnData(head[1], head[2], 0, 0, payload);
				}
			} catch (EOFException e) {
				reason = ConferenceClient.CLOSE_REASON_PEER_REQUEST;
			} catch (IOException e) {
				reason = ConferenceClient.CLOSE_REASON_UPLINK_DISCONNECTED;
			}
			if (isCurrent(mReadSocket)) {
				close();
				mClient.OnClose(reason);
			}
		}
	}

	/**
	 * Decodes len A-law bytes from off (past the RTP header) to 16-bit little-endian PCM.
	 */
	public void g711aDecode(byte[] audio, int off, int len) {
		if (audio == null || len <= 0 || off + len > audio.length) {
			return;
		}
		byte[] pcm = new byte[len * 2];
		for (int i = 0; i < len; i++) {
			short s = alaw2linear(audio[off + i]);
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		mClient.OnDecodePcm(pcm);
	}

	/**
	 * Encodes 16-bit little-endian PCM to A-law in an RTP packet: 12-byte header (version 2,
	 * payload type 8 = PCMA, sequence, timestamp in samples, SSRC = puid), then with the extension
	 * flag a 4-byte empty header extension, so 640 PCM bytes give 16 + 320 bytes.
	 */
	public void rtpEncode(byte[] pcm, int len, int puid) {
		int samples = len / 2;
		int head = mRtpExtend ? 16 : 12;
		ByteBuffer packet = ByteBuffer.allocate(head + samples).order(ByteOrder.BIG_ENDIAN);
		packet.put((byte) (mRtpExtend ? 0x90 : 0x80)).put((byte) 8).putShort(mRtpSeq++)
				.putInt(mRtpTimestamp).putInt(puid);
		mRtpTimestamp += samples;
		if (mRtpExtend) {
			packet.putShort((short) 0).putShort((short) 0);
		}
		for (int i = 0; i < samples; i++) {
			packet.put(linear2alaw((short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8))));
		}
		mClient.OnEncodePcm(packet.array());
	}

	/** G.711 A-law compression of one 16-bit sample. */
	public static byte linear2alaw(short pcm) {
		int sample = pcm >> 3; // 13-bit magnitude
		int mask;
		if (sample >= 0) {
			mask = 0xD5;
		} else {
			mask = 0x55;
			sample = -sample - 1;
		}
		int seg = 0;
		while (seg < 8 && sample > (0x20 << seg) - 1) {
			seg++;
		}
		if (seg >= 8) {
			return (byte) (0x7F ^ mask);
		}
		int aval = seg << 4;
		aval |= seg < 2 ? (sample >> 1) & 0x0F : (sample >> seg) & 0x0F;
		return (byte) (aval ^ mask);
	}

	/** G.711 A-law expansion of one byte to a 16-bit sample. */
	public static short alaw2linear(byte alaw) {
		int a = (alaw ^ 0x55) & 0xFF;
		int t = (a & 0x0F) << 4;
		int seg = (a & 0x70) >> 4;
		switch (seg) {
			case 0:
				t += 8;
				break;
			case 1:
				t += 0x108;
				break;
			default:
				t += 0x108;
				t <<= seg - 1;
		}
		return (short) ((a & 0x80) != 0 ? t : -t);
	}
}
