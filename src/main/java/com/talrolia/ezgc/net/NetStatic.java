/*
 * Holds the service codes that name server functions, and frames strings on a stream for the
 * server's binary protocol. write turns a string into one frame: a 4-byte length, then 12 filler
 * bytes whose last byte carries the compression flag, then the compressed body. read takes one
 * such frame apart and, if the flag is set, inflates the body before decoding it as UTF-8. Both
 * report failure through their result rather than by throwing, and read also records the outcome
 * in the shared READ_STATE field.
 */
package com.talrolia.ezgc.net;

import android.util.Log;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.utils.GZipUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class NetStatic {

	/** 日志标识 */
	public static final String LOG_TAG = NetStatic.class.getSimpleName();

	public static final String IMlogin = "IMlogin";

	public static final String IMloginNew = "IMloginNew";

	public static final String IMsyncDept = "IMsyncDept";

	public static final String IMsyncUsers = "IMsyncUsers";

	public static final String IMclientTypeList = "IMclientTypeList";

	public static final String IMclientSave = "IMclientSave";

	/**
	 * 通过功能编码获取用户客户端数据
	 */
	public static final String IMclientAddress = "IMclientAddress";

	/**
	 * 获取企业下用户客户端列表
	 */
	public static final String IMcallClient = "IMcallClient";

	/**
	 * 获取用户客户端列表
	 */
	public static final String IMcallEmployee = "IMcallEmployee";

	/**
	 * 获取企业对外客户端列表
	 */
	public static final String IMcallOut = "IMcallOut";

	/**
	 * 获取用户下的所有的聊天组
	 */
	public static final String IMchatGroupByUser = "IMchatGroupByUser";

	/**
	 * 获取企业下的所有的聊天组
	 */
	public static final String IMchatGroupByCompany = "IMchatGroupByCompany";

	/**
	 * 通过聊天组获取聊天组成员列表
	 */
	public static final String IMchatGroupMemberByGroup = "IMchatGroupMemberByGroup";

	/**
	 * 通过用户登录帐号、密码登录到外部获取公司列表
	 */
	public static final String IMOAEnterpriseQuery = "IMOAEnterpriseQuery";

	
	/**
	 * 通过客户id获取用户数据
	 */
	public static final String IMgetUser = "IMgetUser";
	
	
	/**
	 * 保存个性签名
	 */
	public static final String IMsavePersonalSign = "IMsavePersonalSign";
	
	/**
	 * 通过企业获取签名列表
	 */
	public static final String IMgetPersonalSignByCom = "IMgetPersonalSignByCom";
	
	/**
	 * 版本检测接入
	 */
	public static final String IMversion = "IMversion";

	/**
	 * 保存token
	 */
	public static final String IMsaveToken = "IMsaveToken";
	
	/**
	 * 数据总线接入
	 */
	public static final String IMdataBusProxy = "IMdataBusProxy";
	
	public static final String IMsaveChatGroup = "IMsaveChatGroup";
	
	public static final String IMdeleteChatGroup = "IMdeleteChatGroup";

	public static final String IMsaveChatGroupMembers = "IMsaveChatGroupMembers";
	/**
	 * 保存个人简介
	 */
	public static final String IMsaveBiography = "IMsaveBiography";
	
	/**
	 * 保存个人备注
	 */
	public static final String IMsaveUserExtend = "IMsaveUserExtend";
	
	public static final byte MD5_RESERVE_HEADER = 1;
	public static final byte MD5_EQUAL_RESERVE_HEADER = 5;
	public static final byte MD5_INCLUDE_RESERVE_HEADER = 3;
	public static final byte GZIP_RESERVE_HEADER = 1 << 4;

	/** 读取状态 1读取成功 2读取失败 */
	public static byte READ_STATE = 0;

	/**
	 * 发送数据
	 * 
	 * @param str
	 * @param dos
	 * @return
	 */
	public static boolean write(String str, DataOutputStream dos) {
		boolean ret = true;
		try {
			byte[] datas;

			datas = str.getBytes(SocketClient.MSG_ENCODE_UTF8);
			int len = datas.length;

			// MSG_HEADER_LENGTH is 16, so this is 12 bytes: the part of the header after the
			// 4-byte length written by writeInt.
			byte fillbytes[] = new byte[SocketClient.MSG_HEADER_LENGTH - 4];
			Arrays.fill(fillbytes, (byte) 0);

			Log.i(LOG_TAG, "write original =" + len);

			// Index 11 is the last filler byte. read checks the same byte for the flag, so the two
			// methods must keep this offset in step.
			fillbytes[11] |= SocketClient.GZIP_RESERVE_HEADER;

			datas = GZipUtil.deflater(datas, 0, len);
			len = datas.length;

			Log.i(LOG_TAG, "write deflater =" + len);

			// The length field counts only the compressed body, not the header. A 100-byte body is
			// sent as the int 100 followed by 112 more bytes.
			dos.writeInt(len);
			dos.write(fillbytes, 0, fillbytes.length);
			dos.write(datas, 0, len);
			dos.flush();
			Log.v(LOG_TAG, "len:" + len + " fillbytes.len:"
					+ fillbytes.length);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * 读取数据
	 * 
	 * @param dis
	 * @return
	 */
	public static String read(DataInputStream dis) {
		try {
			int bPackageLen = dis.readInt();
			// Rejects negative lengths and any length that would overflow when the 12 filler bytes
			// are added to it below.
			if (bPackageLen < 0
					|| bPackageLen > Integer.MAX_VALUE
							- (SocketClient.MSG_HEADER_LENGTH - 4)) {
				throw new IOException("Invalid package length: " + bPackageLen);
			}
			// 长度之后的填充字节加上数据体
			int total = bPackageLen + SocketClient.MSG_HEADER_LENGTH - 4;
			byte[] buffer = new byte[8192];
			ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(
					total, buffer.length));
			int numRead = 0;
			int len = total;
			// 保证所有数据都取完
			do {
				// Reads in chunks of at most 8192 bytes until total bytes are in. For a 100-byte
				// body that means 112 bytes.
				numRead = dis.read(buffer, 0, Math.min(buffer.length, len));
				if (numRead <= 0)
					break;
				bos.write(buffer, 0, numRead);
				len -= numRead;
			} while (len != 0);
			// End of stream before the frame is complete returns null.
			if (numRead < 0) {
				return null;
			}
			byte[] byteData = bos.toByteArray();
			Constants.EMP_PRORESS = 100;

			Log.i(LOG_TAG, "read original =" + bPackageLen);
			String s;
			// byteData starts at the filler bytes, not at the length, so index 11 here is the same
			// flag byte that write set.
			if ((byteData[11] & SocketClient.GZIP_RESERVE_HEADER) == SocketClient.GZIP_RESERVE_HEADER) {

				byteData = GZipUtil.inflater(byteData,
						SocketClient.MSG_HEADER_LENGTH - 4, bPackageLen);

				Log.i(LOG_TAG, "read inflater =" + byteData.length);

				s = new String(byteData, SocketClient.MSG_ENCODE_UTF8);
			} else
				s = new String(byteData, SocketClient.MSG_HEADER_LENGTH - 4,
						bPackageLen, SocketClient.MSG_ENCODE_UTF8);
			READ_STATE = 1;
			return s;

		} catch (Exception e) {
			// Any failure, including a bad length, sets READ_STATE to 2 and returns null.
			READ_STATE = 2;
			e.printStackTrace();
		}
		return null;
	}
}
