package com.dorraria.conference.media;

public class CVideoEncoder {
	private boolean m_isInit = false;

	static {
		System.loadLibrary("video_codec");
	}

	/**
	 * Ends any previous encoder first, so Begin can be called again to change size or frame rate.
	 */
	public void Begin(int width, int height, int frameRate) {
		End();

		InitEncoder(width, height, frameRate);
		m_isInit = true;
	}

	/**
	 * Repeated calls do nothing. The native deinit runs at most once per Begin.
	 */
	public void End() {
		if (m_isInit) {
			DeinitEncoder();
			m_isInit = false;
		}
	}


	public native byte[] EncodeFrame(byte[] pData, long timestamp);

	public native byte[] EncodeHead();

	public native int getLastEncodeStatus();

	private native int DeinitEncoder();

	private native int InitEncoder(int nFrameWidth, int nFrameHeight,
			int nFrameRate);
}
