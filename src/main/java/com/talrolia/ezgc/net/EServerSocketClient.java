/*
 * Frames ezServer messages as a 16-byte header plus a deflated UTF-8 body, and unframes replies
 * the same way. buildPackage writes a random sequence number at bytes 12-13, service type 4 at
 * byte 14, the compression flag at byte 15 and the body length at bytes 8-9. parsePackage reads
 * the header and takes the length from bytes 8-9. It then reads that many bytes and inflates them
 * when the flag is set.
 */
package com.talrolia.ezgc.net;

import android.util.Log;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.utils.GZipUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

public class EServerSocketClient extends SocketClient {
	private static final String LOG_TAG  = EServerSocketClient.class.getName();
	/**
	 * 初始化长连接通信机制
	 * 
	 * @param remote
	 * @param port
	 */
	public EServerSocketClient(String remote, String port) {
		super(remote,port);
	}

	@Override
	protected PackByteMsg buildPackage(String msg){
		PackByteMsg pm = null;

		byte[] headbytes = new byte[16];
		byte[] data = null;
		Arrays.fill(headbytes,(byte) 0);
		//包头12-13字节写入随机序号
		writeShortToBytes(headbytes, 12, genRandom());
		headbytes[14] = 0x04;//设置服务类型
		//包头预留4位标识用于数据压缩
		headbytes[15] = (byte) (headbytes[15] | EServerNetStatic.GZIP_RESERVE_HEADER);
		
		try {
			if(msg!=null && (msg.length() > 0)){
				data = msg.getBytes("UTF-8");
				Log.i(LOG_TAG, "write original ="+ data.length);
				data = GZipUtil.deflater(data, 0, data.length);
				Log.i(LOG_TAG, "write deflater ="+ data.length);
				// The length is written after deflating, so it counts compressed bytes. A null or
				// empty msg leaves it 0 and data null.
				short ls = (short) data.length;
				writeShortToBytes(headbytes,8,ls);
			}
			
			pm = new PackByteMsg(headbytes,data);
		} catch (Exception e) {
			Log.e(LOG_TAG,"Build package is error",e);
		}
		return pm;
	}
	


	@Override
	protected String parsePackage() throws IOException {
		byte[] headbytes = new byte[16];
		readFixData(headbytes);
		int length = changeBytesToShort(headbytes,8);
		Log.i(LOG_TAG, "read original ="+ length);
		String s ;
		// A zero length means no body follows, and null is returned, which
		// EServerNetwork.callService treats as a lost connection.
		if (length == 0) {
			s = null;
		} else {
			byte[] databytes = new byte[length];
			readFixData(databytes);
			Constants.EMP_PRORESS = 100;
			if((headbytes[15] & EServerNetStatic.GZIP_RESERVE_HEADER) == EServerNetStatic.GZIP_RESERVE_HEADER){
				databytes = GZipUtil.inflater(databytes, 0, length);
				Log.i(LOG_TAG, "read inflater ="+ databytes.length);
			}
			s = new String(databytes,"UTF-8");
		}
		return s;
	}
	
	/**
	 * Little-endian, low byte first: for example, 0x1234 is stored as 0x34 then 0x12.
	 */
	protected byte[] writeShortToBytes(byte[] byteData,int start, short s){
		byteData[start] = (byte) (s & 0xFF);
		byteData[start + 1] = (byte) ((s >> 8) & 0xFF);
		return byteData;
	}
	
	/**
	 * Reads the two bytes back as an unsigned value in 0..65535: for example, 0x34,0x12 gives
	 * 0x1234 = 4660.
	 */
	protected int changeBytesToShort(byte[] byteData,int start){
		int tmp = 0;
		tmp = tmp | (byteData[start + 1] & 0xff);
		tmp = tmp << 8;
		tmp = tmp | (byteData[start] & 0xff);
		return tmp;
	}
	
	private short genRandom() {
		short result;
		try {
			Random rand = new Random();
			result = (short) (rand.nextInt());
		} catch (Exception e) {
			Random rd = new Random();
			result = (short) (rd.nextInt());
		}
		if (result < 0) {
			result = (short) (-result);
		}
		return result;
	}
	
	@Override
	protected void setReadState() {
		NetStatic.READ_STATE = READ_STATE;
	}
	
}
