/*
 * Wraps a VideoCodec for decoding: construction calls Begin with the frame size, DecodeFrame
 * returns the codec's int array, and End releases it.
 */
package com.dorraria.conference.media;

public class CVideoDecoder {
	private final VideoCodec mCodec = new VideoCodec();

	static {
		try {
			System.loadLibrary("ffmpeg");
			System.loadLibrary("codec");
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public CVideoDecoder(int w, int h) {
		Begin(w, h);
	}

	public boolean Begin(int w, int h) { return mCodec.begin(w, h); }

	public int[] DecodeFrame(byte[] frame) { return mCodec.decodeFrame(frame); }

	public void End() { mCodec.end(); }

}
