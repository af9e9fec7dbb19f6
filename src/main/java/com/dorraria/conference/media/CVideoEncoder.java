/*
 * Wraps a VideoCodec for encoding; Begin sets it up for a size and frame rate, EncodeHead and
 * EncodeFrame return its output bytes, and End tears it down.
 */
package com.dorraria.conference.media;

public class CVideoEncoder {
	private boolean m_isInit = false;
	private final VideoCodec mCodec = new VideoCodec();

	static {
		try { System.loadLibrary("video_codec"); } catch (Throwable e) { }
	}

	public void Begin(int width, int height, int frameRate) {
		// Ending first lets Begin be called again for a new size; m_isInit keeps DeinitEncoder
		// from running before any InitEncoder.
		End();

		InitEncoder(width, height, frameRate);
		m_isInit = true;
	}

	public void End() {
		if (m_isInit) {
			DeinitEncoder();
			m_isInit = false;
		}
	}


	public byte[] EncodeFrame(byte[] pData, long timestamp) { return mCodec.encodeFrame(pData, timestamp); }

	public byte[] EncodeHead() { return mCodec.encodeHead(); }

	public int getLastEncodeStatus() { return mCodec.getLastEncodeStatus(); }

	private int DeinitEncoder() { return mCodec.deinitEncoder(); }

	private int InitEncoder(int nFrameWidth, int nFrameHeight,
			int nFrameRate) { return mCodec.initEncoder(nFrameWidth, nFrameHeight, nFrameRate); }
}
