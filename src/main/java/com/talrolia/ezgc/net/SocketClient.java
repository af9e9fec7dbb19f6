/*
 * Keeps one TCP connection to a server and carries request-and-reply exchanges over it. Subclasses
 * supply the wire format: buildPackage turns a string into header and body bytes, and parsePackage
 * reads one reply from the input stream. replyMsgData sends the built bytes, calls parsePackage,
 * reconnects on failure and finally calls setReadState. createSocket sets the socket and its two
 * streams together, and closeSocket clears them together.
 */
package com.talrolia.ezgc.net;

import android.util.Log;

import com.talrolia.ezgc.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public abstract class SocketClient {
	private static final String LOG_TAG = SocketClient.class.getName();

	protected static final String MSG_ENCODE_UTF8 = "UTF-8";
	/**
	 * Timeouts are in milliseconds: 20 s to connect and 40 s for each blocking read.
	 */
	protected static final int CONNECT_TIMEOUT = 20 * 1000;
	protected static final int READ_TIMEOUT = 40 * 1000;
	/** 头元素的字节长度 */
	protected static final int MSG_HEADER_LENGTH = 16;

	public static final byte MD5_RESERVE_HEADER = 1;
	public static final byte MD5_EQUAL_RESERVE_HEADER = 5;
	public static final byte MD5_INCLUDE_RESERVE_HEADER = 3;
	public static final byte GZIP_RESERVE_HEADER = 1 << 4;

	/** 尝试连接到服务器的次数. */
	protected static final int REPLY_TIME = 2;

	private OutputStream mOutputStream;
	private InputStream mInputStream;
	private Socket mSocketCon;
	private SocketAddress mAddress;

	/** 读取状态 1读取成功 2读取失败 */
	public static byte READ_STATE = 0;

	/**
	 * 初始化客户端，设置远程服务器的地址和端口.
	 * 
	 * @param remote
	 *            远程服务器地址，可以是IP、主机名;
	 * @param port
	 *            远程服务器端口
	 */
	public SocketClient(String remote, String port) {
		// A non-numeric port throws here. A failed connect does not throw: it sets Constants.STATE
		// to 2003 and leaves no socket. The host follows the ezgc.server.host setting.
		mAddress = new InetSocketAddress(Constants.server(remote), Integer.parseInt(port));
		createSocket();
	}

	/**
	 * 发送数据并接收回复.
	 * 
	 * @param msg
	 *            发送的数据
	 * @return 回复的数据
	 */
	public String replyMsgData(String msg) {
		String replyStr = null;
		PackByteMsg byteMsg = buildPackage(msg);
		
		// A null package returns null before the connection is touched.
		if (byteMsg == null){
			return replyStr;
		}
		// If no connection is open and a new one cannot be made, null is returned and setReadState
		// is not called.
		if (isConnect() || createSocket()) {
			// There are at most REPLY_TIME = 2 attempts. After a failure the socket is closed and,
			// unless it was the last attempt, reopened; the loop stops if reopening fails.
			for (int i = 0; i < REPLY_TIME; i++) {
				try {
					Log.v("tag","try...:");
					mOutputStream.write(byteMsg.mh, 0, byteMsg.mh.length);
					if (byteMsg.mb != null && byteMsg.mb.length > 0) {
						mOutputStream.write(byteMsg.mb, 0, byteMsg.mb.length);
					}
					mOutputStream.flush();
					
					replyStr = parsePackage();
					READ_STATE = 1;
					break;
				} catch (Exception ex) {
					READ_STATE = 2;
					closeSocket();
					if (i < REPLY_TIME - 1 && !createSocket()) {
						break;
					}
					Log.i(LOG_TAG, "Reply data error!"+ex.getLocalizedMessage());
				}
			}
			setReadState();
		}
		return replyStr;
	}

	/**
	 * 发送数据
	 * 
	 * @throws IOException
	 */
	public boolean sendData(String msg) throws IOException {
		// Writes straight to the current stream with no connection check or retry, so a connection
		// must already be open. Returns false only when buildPackage gives null.
		boolean ret = false;
		PackByteMsg byteMsg = buildPackage(msg);
		if (byteMsg != null) {
			mOutputStream.write(byteMsg.mh, 0, byteMsg.mh.length);
			if (byteMsg.mb != null && byteMsg.mb.length > 0) {
				mOutputStream.write(byteMsg.mb, 0, byteMsg.mb.length);
			}
			mOutputStream.flush();
			ret = true;
		}
		return ret;
	}

	public String reciveData() throws IOException {
		return parsePackage();
	}

	protected byte[] readFixData(byte byteData[]) throws IOException {
		int off = 0;
		int numRead = 0;
		int len = byteData.length;
		// 保证所有数据都取完
		do {
			// Loops because one read may return fewer bytes than asked, so the whole array gets
			// filled. End of stream before it is full throws IOException.
			numRead = mInputStream.read(byteData, off, len);
			if (numRead <= 0)
				break;
			off += numRead;
			len -= numRead;
		} while (len != 0);

		if (numRead < 0) {
			throw new IOException("Readed EOF with socket inputstream.");
		}
		return byteData;
	}

	/**
	 * 取前4个字节，转换成整数
	 * 
	 * @param data
	 * @param index
	 * @return
	 */
	protected int changeBytesToInt(final byte data[], final int index) {
		// Reads big-endian: bytes 00 00 01 02 give 258. For an array of 4 bytes or fewer, len
		// becomes the array length, so an index above 0 reads past the end.
		int len = 4;
		int tmp = 0;
		if (data.length <= 4) {
			len = data.length;
		}
		for (int i = 0; i < len; i++) {
			tmp |= ((data[index + i]) & 0xFF) << ((len - i - 1) * 8);
		}
		return tmp;
	}

	protected byte[] writeIntToBytes(byte[] data, int offset, int code) {
		// Big-endian, the reverse of changeBytesToInt: 258 at offset 0 writes 00 00 01 02.
		data[offset + 3] = (byte) (code & 0xFF);
		data[offset + 2] = (byte) ((code >> 8) & 0xFF);
		data[offset + 1] = (byte) ((code >> 16) & 0xFF);
		data[offset + 0] = (byte) ((code >> 24) & 0xFF);
		return data;
	}

	/**
	 * 创建Socket连接, 并保存InputStream和OutputStream，内部捕获异常.
	 * 
	 * @return true(成功);false(失败)
	 */
	private boolean createSocket() {
		boolean ret = true;
		try {
			mSocketCon = new Socket();
			mSocketCon.connect(mAddress, CONNECT_TIMEOUT);

			mSocketCon.setSoTimeout(READ_TIMEOUT);

			mOutputStream = mSocketCon.getOutputStream();
			mInputStream = mSocketCon.getInputStream();
		} catch (Exception ex) {
			Constants.STATE = 2003;
			ret = false;
			// Clears the half-made socket and its streams so that isConnect reports false
			// afterwards.
			closeSocket();
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * 
	 * 描述: 是否已连接.
	 * 
	 * @return true(已连接);false(未连接)
	 */
	private boolean isConnect() {
		// Only checks that a socket exists and has connected once. A peer that has since closed
		// shows up only when a write or read fails.
		return !(mSocketCon == null) && mSocketCon.isConnected();
	}

	private void closeSocket() {
		try {
			if (mSocketCon != null) {
				mSocketCon.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			mInputStream = null;
			mOutputStream = null;
			mSocketCon = null;
		}
	}

	public void close() {
		closeSocket();
	}

	protected abstract PackByteMsg buildPackage(String msg);

	protected abstract String parsePackage() throws IOException;

	protected abstract void setReadState();

	protected static class PackByteMsg {
		public byte[] mh;
		public byte[] mb;

		public PackByteMsg(byte[] head, byte[] body) {
			mh = head;
			mb = body;
		}

		/**
		 * True only when both parts are null. An empty array counts as present.
		 */
		public boolean isEmpty() {
			return (mh == null) && (mb == null);
		}
	}
}
