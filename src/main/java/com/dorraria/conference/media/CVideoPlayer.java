/*
 * Turns queued video PDUs into Bitmaps for an ICallback. A worker thread polls QueueManager's
 * video queue every 10 ms; while playing, frames no larger than VIDEO_HD_WIDTH by VIDEO_HD_HEIGHT
 * are decoded as JPEG or, after EnableP2p(false), as H.264, and the newest good Bitmap goes to
 * OnPlayCallback. Oversized frames raise OnVideoHd once per run of such frames. The H.264 decoder
 * is created and ended only on the worker thread.
 */
package com.dorraria.conference.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorraria.base.pdu.TBPduBase;
import com.dorraria.conference.client.QueueManager;
import com.dorraria.conference.pdu.TBPduMobileVideo;

public class CVideoPlayer {

	private static final int ENCODER_H264 = 0;// 264编码
	private static final int ENCODER_JPEG = 1;// jpeg编码

	public static int VIDEO_HD_WIDTH = 640;
	public static int VIDEO_HD_HEIGHT = 480;
	private int m_codec = ENCODER_JPEG; // 编码格式

	ICallback m_callback = null;

	private boolean mVideoHd = false;

	public void EnableP2p(boolean isP2p) {
		if (isP2p) {
			m_codec = ENCODER_JPEG;
		} else {
			m_codec = ENCODER_H264;
		}
	}

	public void SetCallback(ICallback cb) {
		m_callback = cb;
	}

	// 实时视频
	public void StartThread() {
		if (m_handleThread != null) {
			m_handleThread = null;
		}
		m_handleThread = new VideoPlayerHandleThread();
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

	// 开始播放视频
	public void Play() {
		// Zeroing the size forces the next H.264 frame to build a fresh decoder.
		m_isPlay = true;
		mVideoHd = false;
		// 重新初始化
		m_previewWidth = 0;
		m_preViewHeight = 0;
	}

	public void Stop() {
		m_preview = null;
		m_isPlay = false;
		QueueManager.getInstants().getVideoQueue().clean();
	}

	private volatile boolean m_isThreadStart = false;
	private boolean m_isPlay = false;

	Bitmap m_preview = null;
	int m_previewWidth = 0;
	int m_preViewHeight = 0;
	CVideoDecoder m_videoDecoder = null;

	private void playVideo(byte[] data) {
		Bitmap temp = null;
		switch (m_codec) {
		case ENCODER_H264:
			// createBitmap needs at least width * height pixels, e.g. 76800 for 320x240; a short
			// array or a decoder failure throws and is skipped.
			try {
				temp = Bitmap.createBitmap(
						m_videoDecoder.DecodeFrame(data), m_previewWidth,
						m_preViewHeight, Bitmap.Config.RGB_565);
			} catch (Exception e) {
				break;
			}
			break;
		case ENCODER_JPEG:
			System.currentTimeMillis();
			try {
				temp = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (Exception e) {
				break;
			}
			break;
		}

		// A failed decode leaves temp null, so the last good frame is sent again; nothing is sent
		// until one decode succeeds.
		if (temp != null) {
			m_preview = temp;
		}
		Bitmap preview = m_preview;
		if (preview != null) {
			if (m_callback != null) {
				m_callback.OnPlayCallback(preview);
			} 
		}

	}

	VideoPlayerHandleThread m_handleThread = null;

	public boolean IsPlay() {
		return m_isPlay;
	}

	class VideoPlayerHandleThread extends Thread {

		VideoPlayerHandleThread() {
			super("VideoPlayerHandleThread");
		}

		@Override
		public void run() {
			TBPduBase pdu = null;
			while (m_isThreadStart) {
				pdu = QueueManager.getInstants().getVideoPdu();
				if (pdu != null) {
					handlePdu(pdu);
				}
				Thread.yield();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Once the loop exits the decoder is released and sizes reset, so a restarted thread
			// rebuilds it.
			if (m_videoDecoder != null) {
				m_videoDecoder.End();
				m_videoDecoder = null;
			}
			m_previewWidth = 0;
			m_preViewHeight = 0;
		}
	}

	private void handlePdu(TBPduBase pdu) {
		if (m_isPlay) {
			// Limits are inclusive: 640x480 plays, while 1280x720 goes to the else branch.
			if (VIDEO_HD_WIDTH >= ((TBPduMobileVideo) pdu).getWidth()
					&& VIDEO_HD_HEIGHT >= ((TBPduMobileVideo) pdu).getHeight()) {
				switch (m_codec) {
				case ENCODER_H264:
					// A size change, such as 320x240 to 640x480, ends the old decoder and builds a
					// new one; JPEG needs no setup.
					if (m_previewWidth != ((TBPduMobileVideo) pdu).getWidth()
							|| m_preViewHeight != ((TBPduMobileVideo) pdu)
									.getHeight()) {
						m_previewWidth = ((TBPduMobileVideo) pdu).getWidth();
						m_preViewHeight = ((TBPduMobileVideo) pdu).getHeight();
						if (m_videoDecoder != null) {
							m_videoDecoder.End();
							m_videoDecoder = null;
						}
						m_videoDecoder = new CVideoDecoder(m_previewWidth,
								m_preViewHeight);
					}
					break;

				default:
					break;
				}
				mVideoHd = false;
				playVideo(((TBPduMobileVideo) pdu).getVideoData());
			} else {
				// mVideoHd is cleared by any fitting frame or by Play, so the callback fires again
				// for the next oversized run.
				if (!mVideoHd) {
					if (m_callback != null) {
						m_callback.OnVideoHd();
					}
					mVideoHd = true;
				}
			}
		}

	}

	public interface ICallback {
		void OnPlayCallback(Bitmap bmp);

		void OnVideoHd();
	}
}
