/*
 * Plays 8 kHz mono 16-bit PCM through one streaming AudioTrack. A worker thread started by
 * StartThread polls QueueManager's audio queue about every millisecond and, while playing, hands
 * each audio PDU to the conference client's DecodePcm. An empty poll instead calls SetData(null,
 * false), which may write the last frame again when the playback head has caught up with what was
 * written. The frame passed to SetData is also handed to the recorder's CacheEC as echo reference.
 * Nothing is handled until Play, which resets the write counters; Stop clears the local cache and
 * the shared audio queue.
 */
package com.dorraria.conference.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.dorraria.base.application.CMobileApplication;
import com.dorraria.base.pdu.TBPduBase;
import com.dorraria.conference.client.QueueManager;
import com.dorraria.conference.pdu.TBPduMobileAudio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CAudioPlayer {
	private static final boolean USE_BUFFER = true;
	private static final String TAG = "kz";
	private boolean isCache = true;
	static final int CACHE_SIZE = 4;// 缓冲4个数据
	List<byte[]> mBuffer = new ArrayList<byte[]>();
	// 音频播放参数
	static final int frequency = 8000;
	static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	int m_iAudioPlayMinBufSize = 0;
	int m_iAudioPlaySize = 0;
	AudioTrack audioTrack = null;
	private volatile boolean m_isThreadStart = false;
	private boolean m_isPlay = false;

	public CAudioPlayer() {
		m_iAudioPlayMinBufSize = AudioTrack.getMinBufferSize(frequency,
				channelConfiguration, audioEncoding);
		// The track's buffer holds four minimum buffers, matching CACHE_SIZE.
		m_iAudioPlaySize = m_iAudioPlayMinBufSize * CACHE_SIZE;
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency,
				channelConfiguration, audioEncoding, m_iAudioPlaySize,
				AudioTrack.MODE_STREAM);
		Log.e(TAG, "audio size:" + m_iAudioPlayMinBufSize + "  "
				+ m_iAudioPlaySize);

		AudioTrack.getMaxVolume();
		audioTrack.setStereoVolume(1.0f, 1.0f);
	}

	public void StartThread() {
		if (m_handleThread != null) {
			m_handleThread = null;
		}
		m_handleThread = new AudioPlayerHandleThread();
		m_isThreadStart = true;
		m_handleThread.start();
	}

	public void StopThread() {
		if (m_handleThread != null && m_handleThread.isAlive()) {
			Stop();
			m_isThreadStart = false;
			m_handleThread.interrupt();
		}
	}

	public void Play() {
		if (!m_isPlay) {
			mWritePos = 0;
			mWriteStep = 0;
			mOldBuffer = null;
			audioTrack.play();
			m_isPlay = true;
			mBuffer.clear();
			isCache = true;
		}
	}

	public void Stop() {
		if (m_isPlay) {
			mWritePos = 0;
			mOldBuffer = null;
			audioTrack.stop();
			m_isPlay = false;
			mBuffer.clear();
			QueueManager.getInstants().getAudioQueue().clean();
		}
	}

	byte[] mOldBuffer = null;
	private int mWritePos = 0;
	private int mWriteStep = 0;

	private void updatePosition() {
		int pos = audioTrack.getPlaybackHeadPosition();
		if (mWriteStep == 0) {
			mWriteStep = pos;
		}
		// mWritePos counts bytes written since Play and mWriteStep is the first head position
		// seen; when the head has moved and mWriteStep + pos exceeds mWritePos, the last new frame
		// is written again with isNew false, which adds to the count but leaves the saved copy
		// unchanged.
		if (mWritePos > 0 && mWritePos != pos) {
			if (mWriteStep + pos > mWritePos) {
				// 播放位置落后时重新写入上一帧数据
				SetData(mOldBuffer, false);
			}
		}
	}

	public void SetData(byte[] buffer, boolean isNew) {
		if (buffer != null) {
			if (USE_BUFFER) {
				if (isNew) {
					// Start-up cache: frames are stored while the list holds 4 or fewer, so the
					// first five frames are held and the sixth flushes all five before it is
					// written itself; later frames pass straight through because the list is not
					// cleared until Play or Stop.
					if (mBuffer.size() <= CACHE_SIZE) {
						mBuffer.add(buffer);
						return;
					} else {
						if (isCache) {
							// 首次先播放缓冲的音频数据 后续直接播放
							for (Iterator<byte[]> iterator = mBuffer.iterator(); iterator
									.hasNext();) {
								byte[] byteBuffer = iterator.next();
								mWritePos += byteBuffer.length;
								audioTrack.write(byteBuffer, 0,
										byteBuffer.length);
							}
							isCache = false;
						}
					}
					// A private copy is kept so a later replay is not affected if the caller
					// reuses its array.
					mOldBuffer = null;
					mOldBuffer = new byte[buffer.length];
					System.arraycopy(buffer, 0, mOldBuffer, 0, buffer.length);

				}

				mWritePos += buffer.length;
			}
			audioTrack.write(buffer, 0, buffer.length);
			CMobileApplication.getInstance().mApiConference.m_audioRecorder
					.CacheEC(buffer, buffer.length);
		} else {
			updatePosition();
		}

	}

	AudioPlayerHandleThread m_handleThread = null;

	class AudioPlayerHandleThread extends Thread {

		public AudioPlayerHandleThread() {
			super("AudioPlayerHandleThread");
			setPriority(6);
		}

		@Override
		public void run() {
			TBPduBase pdu = null;
			while (m_isThreadStart) {
				pdu = QueueManager.getInstants().getAudioPdu();
				handlePdu(pdu);
				Thread.yield();
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void handlePdu(TBPduBase pdu) {
		if (m_isPlay) {
			if (pdu == null) {
				SetData(null, false);
			} else {
				CMobileApplication
						.getInstance()
						.mApiConference
						.getConferenceCleint()
						.DecodePcm((TBPduMobileAudio) pdu);
			}

		}
	}
}
