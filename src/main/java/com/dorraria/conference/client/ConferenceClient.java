package com.dorraria.conference.client;

import android.util.Log;

import com.dorraria.base.application.CMobileApplication;
import com.dorraria.base.pdu.CDataManager;
import com.dorraria.base.pdu.IDataHandle;
import com.dorraria.base.pdu.CTBArchive;
import com.dorraria.base.pdu.ITBPduMacro;
import com.dorraria.base.pdu.TBArchiveUtil;
import com.dorraria.base.pdu.TBPduBase;
import com.dorraria.conference.pdu.TBPduMobileAudio;
import com.dorraria.conference.pdu.TBPduMobileJoin;
import com.dorraria.conference.pdu.TBPduMobileUser;
import com.dorraria.conference.pdu.TBPduMobileUserDel;
import com.dorraria.conference.pdu.TBPduMobileUserJoinOK;

/**
 * Java side of the native conference engine. The On* methods are callbacks, and connect/SendPdu
 * return the native result unless a check here fails first.
 */
public class ConferenceClient {

	// 音频数据包大小标识
	public static final int DEFAULT_P2P_PORT = 444;
	public static final boolean DEFAULT_SOUND_RTP_EXTEND = true;
	/**
	 * 16-bit PCM: 20 ms is 320 bytes, which is 160 samples of 2 bytes. 40 ms doubles that to 640.
	 */
	public static final int AUDIO_DATASIZE_PCM_20MS = 320;
	public static final int AUDIO_DATASIZE_PCM_40MS = 640;
	/**
	 * G.711 A-law uses 1 byte per sample, so 20 ms is 160 bytes and 40 ms is 320.
	 */
	public static final int AUDIO_DATASIZE_G711A_20MS = 160;
	public static final int AUDIO_DATASIZE_G711A_40MS = 320;

	// 返回代码标识
	public static final int RETURN_SUCCESS = 0;
	public static final int RETURN_FAILED = 1;
	public static final int RETURN_PDU_NULL = -1;
	public static final int RETURN_NOT_INIT = -2;
	public static final int RETURN_NOT_LOGIN = -3;

	// Socket Close 原因
	public static final int CLOSE_REASON_NO_REASON = 0;
	// * peer side requested the close.
	public static final int CLOSE_REASON_PEER_REQUEST = 1;
	// * the connection timed out.
	public static final int CLOSE_REASON_TIME_OUT = 2;
	// * the remote server rejected the connection.
	public static final int CLOSE_REASON_REJECT_BY_SERVER = 3;
	// * closed on our own request.
	public static final int CLOSE_REASON_SELF_REQUEST = 4;
	// * while traffic out of sequence, close it.
	public static final int CLOSE_REASON_OUT_OF_SEQUENCE = 5;
	// * while packets can not be parsed, close it.
	public static final int CLOSE_REASON_INCORRECT_PROTOCOL = 6;
	// * while uplink disconnected, server close the socket
	public static final int CLOSE_REASON_UPLINK_DISCONNECTED = 7;
	// * while session left for whatever reason, server close the socket
	public static final int CLOSE_REASON_SESSION_LEFT = 8;
	// * connecting was aborted
	public static final int CLOSE_REASON_ABORT_IN_CONNECTING = 9;

	private boolean mIsLogin = false;
	private boolean mIsInit = false;
	private final TbConfNative mNative = new TbConfNative(this);

	static {
		// tbconf is loaded before conference. A missing library is skipped: the native methods
		// run on the Java stand-in TbConfNative.
		try {
			System.loadLibrary("tbconf");
			System.loadLibrary("conference");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/*
	 * 连接服务器
	 * 参数     pdu:加入会议的数据包
	 * 返回     -2:未初始化,-1:pdu为空,其他为native连接的返回值
	 */
	public int connect(TBPduMobileJoin pdu) {
		// Connecting needs only Start(), not login. A meeting ID that is not numeric makes
		// Long.valueOf throw NumberFormatException.
		if (!mIsInit)
			return RETURN_NOT_INIT;

		if (pdu == null)
			return RETURN_PDU_NULL;

		CTBArchive archive = pdu.serializeToArchive();
		byte[] data = archive.getData();
		int user_len = archive.getDataLength();
		return nativeConnect(pdu.getServerIp(), pdu.getServerPort().shortValue(),
				Long.valueOf(pdu.getMeetingId()), data, user_len);
	}

	/*
	 * 发送数据
	 * 参数     pdu:要发送的数据包
	 *        isP2p:是否是P2P数据
	 * 返回     -2:未初始化,-1:pdu为空,-3:未登录,其他为native发送的返回值
	 */
	public int SendPdu(TBPduBase pdu, boolean isP2p) {
		// The checks run in this order, so a client that is not started reports RETURN_NOT_INIT
		// even for a null pdu.
		if (!mIsInit) {
			return RETURN_NOT_INIT;
		} else if (pdu == null) {
			return RETURN_PDU_NULL;
		} else if (!mIsLogin) {
			return RETURN_NOT_LOGIN;
		}

		CTBArchive archive = pdu.serializeToArchive();
		byte dataType = getDataTypeFromPdu(pdu);
		// The byte type widens to the short that nativeSendData expects. The PDU's nRef1 goes in
		// as data_off.
		return nativeSendData(dataType, pdu.getnRef1(), archive.getData(),
				isP2p);
	}
    
	// 根据pdu类型决定发送方式
	private byte getDataTypeFromPdu(TBPduBase pdu) {
		byte type;
		
		switch (pdu.getType()) {
        case ITBPduMacro.TB_PDU_MOBILE_LEFT_MEETING: // left
        	type = 1;
        	break;
        	
        case ITBPduMacro.TB_PDU_MOBILE_USER_ADD: // user add
        case ITBPduMacro.TB_PDU_MOBILE_USER_UPDATE: // user update
        case ITBPduMacro.TB_PDU_MOBILE_USER_DELETE: // user del
        	type = 1;
        	break;
        	
        case ITBPduMacro.TB_PDU_MOBILE_DS_SUMMARY_DATA: // DS
        case ITBPduMacro.TB_PDU_MOBILE_AS_SUMMARY_DATA: // AS
        case ITBPduMacro.TB_PDU_MOBILE_WB_SUMMARY_DATA: // WB
        case ITBPduMacro.TB_PDU_MOBILE_SHARE_IMAGE_DATA:
        	type = 3;
        	break;
        	
        case ITBPduMacro.TB_PDU_MOBILE_AUDIO_DATA_TYPE: // audio
        	type = 2;
    		break;
    		
        case ITBPduMacro.TB_PDU_MOBILE_VIDEO_DATA_TYPE: // video
        	type = 5;
          	break;
        	
		default:
			type = 1;
			break;
		}
		
		return type;
	}
	
	/*
	 * 关闭连接
	 */
	public void Close() {
		nativeClose();
	}

	public void Start() {
		// 防止多次调用
		End();

		mIsInit = true;
		// Login becomes true only when a join-ok (153) PDU arrives in OnData.
		mIsLogin = false;
	}

	public void End() {
		mIsInit = false;
		mIsLogin = false;

	}

	public void StartConnect() {
		nativeStart(DEFAULT_SOUND_RTP_EXTEND, DEFAULT_P2P_PORT);
	}

	public void EndConnect() {
		nativeEnd();
	}

	// Socket 的关闭通知

	public void OnClose(int reason) {
		// SendPdu returns RETURN_NOT_LOGIN until the next join-ok arrives. Event 6 carries the
		// close reason.
		mIsLogin = false;
		CDataManager.getInstance().SendEvent(IDataHandle.EVENT_CONFERENCE_ERROR, reason);
	}

	// 收到数据包的通知

	public void OnData(int data_type, int nRef1, int nRef2, int nRef3,
			byte[] user_buf) {
		// Buffers that fail to parse come back as null and are dropped without notice here.
		TBPduBase pdu = TBArchiveUtil.getPduArchive(user_buf, 0,
				user_buf.length);
		if (pdu != null) {
			// nRef1 travels with the PDU. QueueManager.pushVideo treats nRef1 == 1 as a signal to
			// flush queued video.
			pdu.setnRef1(nRef1);

			switch (pdu.getType()) {

			case ITBPduMacro.TB_PDU_MOBILE_USER_UPDATE: // user update
			case ITBPduMacro.TB_PDU_MOBILE_USER_ADD: // user add
				// Types 150 and 151 are cast to TBPduMobileUser, so their PDU classes must be
				// TBPduMobileUser subtypes or a ClassCastException follows.
				if (TBUserManager.getInstants().updateUser(
						(TBPduMobileUser) pdu))
					Log.d("TBClient",
							"update user list success,uid:"
									+ ((TBPduMobileUser) pdu).getUid());
				else
					Log.w("TBClient",
							"update user list failure, uid:"
									+ ((TBPduMobileUser) pdu).getUid());
				break;

			case ITBPduMacro.TB_PDU_MOBILE_USER_DELETE: // user del
				if (TBUserManager.getInstants()
						.delUser((TBPduMobileUserDel) pdu))
					Log.d("TBClient",
							"delete from user list success, uid:"
									+ ((TBPduMobileUserDel) pdu).getUid());
				else
					Log.w("TBClient",
							"delete from user list failure, uid:"
									+ ((TBPduMobileUserDel) pdu).getUid());
				break;

			case ITBPduMacro.TB_PDU_MOBILE_USER_JOIN_OK: // user join ok
				// The login flag is set before event 3 is sent, so SendPdu already succeeds for
				// anything reacting to that event.
				mIsLogin = true;
				CDataManager.getInstance().SendEvent(IDataHandle.EVENT_CONFERENCE_JOIN_OK);
				// JoinOK 带有自己的信息,需要加入UserManager
				TBUserManager.getInstants().addCurrentUser(
						(TBPduMobileUserJoinOK) pdu, true);
				Log.d("TBClient", "notify user join ok");
				break;
			default:
				// All other types, audio and video included, go to QueueManager, which may discard
				// them.
				QueueManager.getInstants().putPdu(pdu);
				break;
			}
		}
	}

	// 状态更新的通知

	public void OnStatFlow(int up_flow, int down_flow, int p2p_in_flow,
			int p2p_out_flow, int upload_proc) {
	}

	// 接收PCM音频数据

	public void OnDecodePcm(byte[] audio_data) {
		CMobileApplication.getInstance().mApiConference.m_audioPlayer.SetData(audio_data, true);
	}

	public void OnEncodePcm(byte[] audio_data) {
		CMobileApplication.getInstance().mApiConference.SendPcm(audio_data,
				audio_data.length, 0, 0);
	}

	// 音频解码 PCM
	public void DecodePcm(TBPduMobileAudio pdu) {
		// A payload larger than one 40 ms G.711 packet (320 bytes) is treated as a double packet
		// with a 16-byte header. For example, a length of 172 decodes 160 bytes starting at offset
		// 12.
		if (pdu.getDataLength() > AUDIO_DATASIZE_G711A_40MS) {
			// 双音频数据包: 头长度 + 双音频数据1长度 + 双音频数据2长度
			nativeG711aDecode(pdu.getAudioData(),
					16,
					pdu.getDataLength() - 16);
		} else {
			// 单个音频数据包: 头长度 + 单个音频数据长度
			nativeG711aDecode(pdu.getAudioData(),
					12,
					pdu.getDataLength() - 12);
		}

	}

	// 音频编码 G711A
	public void EncodePcm(byte[] pcm_data, int pcm_len, short puid) {
		nativeRtpEncode(pcm_data, pcm_len, puid);
	}

	// --------------------------------------------------- 以下是NDK相关的函数

	// 连接服务器
	private int nativeConnect(String ip, int port, long mid, byte[] data,
			int user_len) { return mNative.connect(ip, port, mid, data, user_len); }

	// 发送数据
	private int nativeSendData(short data_type, int data_off, byte[] data,
			boolean is_p2p) { return mNative.sendData(data_type, data_off, data, is_p2p); }

	// 关闭
	private void nativeClose() { mNative.close(); }

	// 启动VPM
	private void nativeStart(boolean rtp_extend, int p2p_port) { mNative.start(rtp_extend, p2p_port); }

	// 关闭VPM
	private void nativeEnd() { mNative.end(); }

	// G711A音频解码
	private void nativeG711aDecode(byte[] audio_data, int audio_off,
			int audio_len) { mNative.g711aDecode(audio_data, audio_off, audio_len); }

	// G711A音频编码
	private void nativeRtpEncode(byte[] buffer, int len, int puid) { mNative.rtpEncode(buffer, len, puid); }

}
