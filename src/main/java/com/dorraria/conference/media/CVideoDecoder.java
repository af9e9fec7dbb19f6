package com.dorraria.conference.media;

public class CVideoDecoder {

	static {
		try {
			System.loadLibrary("ffmpeg");
			System.loadLibrary("codec");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The native decoder is opened for one frame size. A size change needs End and a new instance.
	 */
	public CVideoDecoder(int w, int h) {
		Begin(w, h);
	}

	public native boolean Begin(int w, int h);

	public native int[] DecodeFrame(byte[] frame);

	public native void End();

}
