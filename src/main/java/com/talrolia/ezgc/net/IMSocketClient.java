/*
 * Frames IM messages as a 16-byte header plus a deflated UTF-8 body, and unframes replies.
 * buildPackage sets the compression flag in byte 15 and writes the compressed body length as an
 * int at offset 0. parsePackage reads the header, rejects a negative length, reads the body in
 * bounded chunks and inflates it when the flag is set.
 */
package com.talrolia.ezgc.net;

import android.util.Log;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.utils.GZipUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class IMSocketClient extends SocketClient {
	private static final String LOG_TAG  = IMSocketClient.class.getName();
	/**
	 * 初始化长连接通信机制
	 * 
	 * @param remote
	 * @param port
	 */
	public IMSocketClient(String remote, String port) {
		super(remote,port);
	}

	@Override
	protected PackByteMsg buildPackage(String msg) {
		PackByteMsg pm = null;

		byte[] headbytes = new byte[16];
		byte[] data = null;
		Arrays.fill(headbytes,(byte) 0);
		//包头预留4位标识用于数据压缩
		headbytes[15] = (byte) (headbytes[15] | EServerNetStatic.GZIP_RESERVE_HEADER);
		try {
			if(msg!=null && (msg.length() > 0)){
				data = msg.getBytes("UTF-8");
				Log.i(LOG_TAG, "write original ="+ data.length);
				data = GZipUtil.deflater(data, 0, data.length);
				Log.i(LOG_TAG, "write deflater ="+ data.length);
				writeIntToBytes(headbytes,0,data.length);
			}
			pm = new PackByteMsg(headbytes, data);
		} catch (Exception e) {
			Log.e(LOG_TAG,"Build package is error",e);
		}
		return pm;
	}

	@Override
	protected String parsePackage() throws IOException {
		byte[] headbytes = new byte[16];
		readFixData(headbytes);
		int length = changeBytesToInt(headbytes,0);
		Log.i(LOG_TAG, "read original ="+ length);
		// A negative length cannot be a byte count, so reading stops here before any buffer is
		// allocated.
		if (length < 0) {
			throw new IOException("Invalid package length: " + length);
		}
		
		String s ;
		if (length == 0) {
			s = null;
		} else {
			byte[] databytes = readData(length);
			Constants.EMP_PRORESS = 100;
			if((headbytes[15] & EServerNetStatic.GZIP_RESERVE_HEADER) == EServerNetStatic.GZIP_RESERVE_HEADER){
				databytes = GZipUtil.inflater(databytes, 0, length);
				Log.i(LOG_TAG, "read inflater ="+ databytes.length);
			}
			s = new String(databytes, "UTF-8");
		}
		return s;
	}

	private byte[] readData(int length) throws IOException {
		// Keeps the working buffer at most 8192 bytes whatever length the header claims. For
		// example, 20000 is read as 8192, 8192 and then 3616.
		int bufferSize = Math.min(length, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize);
		byte[] buffer = new byte[bufferSize];
		int remaining = length;
		while (remaining > 0) {
			int size = Math.min(remaining, buffer.length);
			// readFixData is handed an array of exactly size bytes, so only the final shorter
			// chunk needs its own array.
			byte[] chunk = (size == buffer.length) ? buffer : new byte[size];
			readFixData(chunk);
			out.write(chunk, 0, size);
			remaining -= size;
		}
		return out.toByteArray();
	}
	
	@Override
	protected void setReadState() {
		NetStatic.READ_STATE = READ_STATE;
	}
	
}
