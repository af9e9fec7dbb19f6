/*
 * Singleton that sorts incoming PDUs into a general queue, a video queue and an audio queue. While
 * audio/video handling is off, those PDUs are dropped but reported as handled. After a
 * non-audio/video PDU is stored, CDataManager is notified so that the general queue can be drained
 * through getPdu.
 */
package com.dorraria.conference.client;

import com.dorraria.base.api.TBConfig;
import com.dorraria.base.application.CMobileApplication;
import com.dorraria.base.pdu.CDataManager;
import com.dorraria.base.pdu.ITBPduMacro;
import com.dorraria.base.pdu.TBPduBase;
import com.dorraria.conference.pdu.TBPduMobileAudio;

public class QueueManager {
	/**
	 * Volatile so the double-checked locking in getInstants sees a fully built instance.
	 */
	private static volatile QueueManager queueManager = null;
	/**
	 * Starts false, so all audio and video is discarded until EnableHandleAV(true) is called.
	 */
	private boolean mIsHandleAV = false;// 是否接收音视频数据

	private Queue videoQueue;
	private Queue que;
	private Queue audioQueue;

	private static final int AUDIO_MIN_LENGTH = 3;
	private static final int AUDIO_MAX_LENGTH = 40;
	/**
	 * Hysteresis switch for audio, kept between calls and changed only in pushAudio.
	 */
	private boolean audioPushFlag = true;

	private QueueManager() {
		
		if (videoQueue == null) {
			videoQueue = new Queue();
		}
		
		if (que == null) {
			que = new Queue();
		}
		
		if (audioQueue == null) {
			audioQueue = new Queue();
		}
	}

	/**
	 * 设置是否开始音视频
	 */
	public void EnableHandleAV(boolean enable) {
		mIsHandleAV = enable;
	}

	/**
	 * 得到QueueManager实例
	 */
	public static QueueManager getInstants() {
		if (queueManager == null) {
			synchronized (QueueManager.class) {
				if (queueManager == null) {
					queueManager = new QueueManager();
				}
			}
		}
		return queueManager;
	}

	/**
	 * 先判断是否是音视频数据,再放入队列中
	 */
	public boolean putPdu(TBPduBase pdu) {
		// Dropped audio/video still returns true.
		if (!mIsHandleAV) {
			switch (pdu.getType()) {
			case ITBPduMacro.TB_PDU_MOBILE_AUDIO_DATA_TYPE: // audio
			case ITBPduMacro.TB_PDU_MOBILE_VIDEO_DATA_TYPE: // video
				return true;
			}
		}
		
		// No notification is sent for audio or video, including audio passed straight on to the
		// conference object.
		if (put(pdu)) {
			switch (pdu.getType()) {
			case ITBPduMacro.TB_PDU_MOBILE_AUDIO_DATA_TYPE: // audio
			case ITBPduMacro.TB_PDU_MOBILE_VIDEO_DATA_TYPE: // video
				break;
			default:
				// 发送消息给CDataManager
				CDataManager.getInstance().sendMsg();
				break;
			}

			return true;
		}

		return false;
	}

	public Queue getQueue() {
		return que;
	}
	
	public Queue getVideoQueue() {
		return videoQueue;
	}
	
	public Queue getAudioQueue() {
		return audioQueue;
	}
	
	public TBPduBase getAudioPdu() {
		return this.audioQueue.pop();
	}
	
	public int getAudioCount() {
		return audioQueue.getCount();
	}
	
	public TBPduBase getVideoPdu() {
		TBPduBase pdu = this.videoQueue.pop();
		if (pdu == null) {
			return null;
		}
		return pdu;
	}

	public int getVideoCount() {

		return videoQueue.getCount();
	}

	public TBPduBase getPdu() {
		return que.pop();
	}

	/**
	 * 按类型把数据包放入对应的队列
	 */
	private boolean put(TBPduBase pdu) {
		if (pdu == null)
			return false;
		switch (pdu.getType()) {
		case ITBPduMacro.TB_PDU_MOBILE_VIDEO_DATA_TYPE: // video
			return pushVideo(pdu);
		case ITBPduMacro.TB_PDU_MOBILE_AUDIO_DATA_TYPE: // audio
			// 录音类型为2时放入音频队列,否则直接交给会议处理
			if (2 == TBConfig.getInstance()
					.getAudioRecoderType())
				return pushAudio(pdu);
			else {
				// Delivered right away on the caller's thread and never queued.
				CMobileApplication
						.getInstance()
						.mApiConference
						.OnRecvAudioData(
								(TBPduMobileAudio) pdu);
				return true;
			}
		default:
			return que.push(pdu);
		} 
	}

	private boolean pushVideo(TBPduBase pdu) {
		
		// A video PDU with nRef1 equal to 1 discards everything still queued, so the consumer next
		// sees this one.
		if (pdu.getnRef1() == 1 && videoQueue.getCount() > 0) {
			videoQueue.clean();
		}
		return videoQueue.push(pdu);
	}

	private boolean pushAudio(TBPduBase pdu) {
		boolean ret = false;
		// Worked example: at 40 queued, the flag turns off and PDUs are dropped with false
		// returned. It stays off while the count drains through 4 to 39, and turns back on at 3 or
		// fewer.
		if (audioQueue.getCount() >= AUDIO_MAX_LENGTH) {
			audioPushFlag = false;
		} else if (audioQueue.getCount() <= AUDIO_MIN_LENGTH) {
			audioPushFlag = true;
		}

		if (audioPushFlag == true) {
			ret = audioQueue.push(pdu);
		}
		return ret;
	}
}
