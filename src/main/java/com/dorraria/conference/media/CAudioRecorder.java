/*
 * Captures 8 kHz mono 16-bit PCM from the microphone and sends it to the conference client's
 * EncodePcm with the current user's uid. StartThread launches a reader thread, Start and Stop
 * toggle recording, and the thread reads while recording and otherwise sleeps 10 ms per pass.
 * Audio-processing switches and echo delay are forwarded to an owned CAudioEncoder, which
 * CAudioPlayer also feeds with played audio through CacheEC. mInit records whether the microphone
 * opened and gates Start.
 */
package com.dorraria.conference.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;
import android.widget.Toast;

import com.dorraria.base.application.CMobileApplication;
import com.dorraria.conference.client.TBUserManager;

public class CAudioRecorder {
	// 音频采集
	static final int frequency = 8000;
	static final int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
	static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

	int m_iAudioRecordBufSize = 0;
	AudioRecord m_audioRecorder = null;
	CAudioEncoder m_audioEncoder = null;
	boolean m_isRecording = false;// 音频录制状态
	AudioRecordThread m_handleThread = null;// 录音线程

	static final boolean mIsLog = false;
	boolean mInit = false;

	public CAudioRecorder() {
		m_iAudioRecordBufSize = AudioRecord.getMinBufferSize(frequency,
				channelConfiguration, audioEncoding);
		m_audioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
				frequency, channelConfiguration, audioEncoding,
				m_iAudioRecordBufSize + 1024);
		mInit = m_audioRecorder.getState() == AudioRecord.STATE_INITIALIZED;
		m_audioEncoder = new CAudioEncoder(frequency);
	}

	private volatile boolean m_isThreadStart = false;

	/**
	 * An old thread reference is only dropped, not stopped. Call StopThread first, since both
	 * threads would read the shared flag. A microphone that StopThread released is opened again.
	 */
	public void StartThread() {
		if (m_handleThread != null) {
			m_handleThread = null;
		}
		// Rebuilding is skipped when mInit is already false, so a microphone that never opened
		// stays unusable and Start keeps failing.
		if (mInit && m_audioRecorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
			m_audioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
					frequency, channelConfiguration, audioEncoding,
					m_iAudioRecordBufSize + 1024);
			mInit = m_audioRecorder.getState() == AudioRecord.STATE_INITIALIZED;
		}
		m_handleThread = new AudioRecordThread();
		m_isThreadStart = true;
		m_handleThread.start();
	}

	/**
	 * CAudioPlayer calls this with each frame it plays; the encoder keeps it only while AP is
	 * enabled.
	 */
	public void CacheEC(byte[] buffer, int len) {
		m_audioEncoder.CacheFarend(buffer, len);
	}

	public void EnableAP(boolean isEnable) {
		m_audioEncoder.EnableAP(isEnable);
	}

	public void SetECDelay(int time) {
		m_audioEncoder.nativeSetECDelay(time);
	}

	public int GetECDelay() {
		return m_audioEncoder.nativeGetECDelay();
	}

	public boolean IsEnableAP() {
		return m_audioEncoder.IsEnableAP();
	}

	/**
	 * The AEC, AGC and NS switches and the echo delay go straight to the encoder's processor;
	 * unlike AP, no Java copy of their state is kept, so the getters ask the processor.
	 */
	public void EnableAEC(boolean isEnable) {
		m_audioEncoder.nativeEnableEC(isEnable);
	}

	public boolean IsEnableAEC() {
		return m_audioEncoder.nativeIsEnableEC();
	}

	public void EnableAGC(boolean isEnable) {
		m_audioEncoder.nativeEnableAGC(isEnable);
	}

	public boolean IsEnableAGC() {
		return m_audioEncoder.nativeIsEnableAGC();
	}

	public void EnableNS(boolean isEnable) {
		m_audioEncoder.nativeEnableNS(isEnable);
	}

	public boolean IsEnableNS() {
		return m_audioEncoder.nativeIsEnableNS();
	}

	/**
	 * Recording stops before the flag clears. The interrupt wakes the idle sleep, and the
	 * microphone is released until StartThread.
	 */
	public void StopThread() {
		if (m_handleThread != null && m_handleThread.isAlive()) {
			Stop();
			m_isThreadStart = false;
			m_handleThread.interrupt();
			m_audioRecorder.release();
		}
	}

	public boolean IsStart() {
		return m_isRecording;
	}

	/**
	 * Returns false and shows a toast only when the microphone did not open; a repeated call while
	 * recording returns true without restarting.
	 */
	public boolean Start() {
		boolean success = true;
		if (!mInit) {
			String msg = "音频设备异常！请稍后再试！";
			CMobileApplication.getInstance().mDialogManager.ShowToast(msg,
					Toast.LENGTH_LONG);
			success = false;
		} else {
			if (!m_isRecording) {
				m_audioRecorder.startRecording();
				m_isRecording = true;
			}
		}
		return success;
	}

	public void Stop() {
		if (m_isRecording) {
			m_audioRecorder.stop();
			m_isRecording = false;
		}
	}

	class AudioRecordThread extends Thread {
		AudioRecordThread() {
			setName("AudioRecordThread");
			setPriority(8);
		}

		@Override
		public void run() {
			int count = 0;
			// 640 bytes is 320 16-bit samples, 40 ms of audio at 8000 samples per second.
			final int buffer_size = 640;
			byte[] buffer = new byte[buffer_size];
			while (m_isThreadStart) {
				if (m_isRecording) {
					int bufferReadResult = m_audioRecorder.read(buffer, 0,
							buffer.length);
					// Short or failed reads are logged and dropped; only full 640-byte blocks
					// reach the encoder.
					if (bufferReadResult == buffer.length) {
						// count wraps back to 0 when it reaches 1000, keeping it within 0 to 999.
						if (++count == 1000) {
							// 防止溢出
							count = 0;
						}
						System.currentTimeMillis();
						CMobileApplication
								.getInstance()
								.mApiConference
								.getConferenceCleint()
								.EncodePcm(buffer, bufferReadResult,
										TBUserManager.getInstants()
												.getCurrentUser().getUid());
					} else {
						Log.e("error", "mic sound buffer" + bufferReadResult);
					}
				} else {
					Thread.yield();
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
}
