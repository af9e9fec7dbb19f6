/*
 * Stand-in for the H.264 codec libraries (libvideo_codec, libffmpeg, libcodec) behind
 * CVideoEncoder and CVideoDecoder, which can't be had: a plain codec in H.264's packaging. The
 * head is an SPS unit (0x67, width and height as shorts) and a PPS unit (0x68); each frame is one
 * unit, 0x65 for a key frame (every 10th, the first included) or 0x41, followed by the grey
 * levels (NV21 luma) of every 4th pixel in every 4th row. The decoder reads the first frame unit of
 * what it is given and returns ARGB grey pixels at full size.
 */
package com.dorraria.conference.media;

public class VideoCodec {

	private static final int STEP = 4;
	private static final int KEY_INTERVAL = 10;

	private int mWidth = 0;
	private int mHeight = 0;
	private int mFrames = 0;
	private boolean mHeadSps = true;
	private int mStatus = 0;

	public int initEncoder(int width, int height, int frameRate) {
		mWidth = width;
		mHeight = height;
		mFrames = 0;
		mHeadSps = true;
		return 0;
	}

	public int deinitEncoder() {
		mWidth = 0;
		mHeight = 0;
		return 0;
	}

	/** SPS and PPS in turn. */
	public byte[] encodeHead() {
		byte[] head = mHeadSps
				? new byte[] { 0x67, (byte) (mWidth >> 8), (byte) mWidth, (byte) (mHeight >> 8), (byte) mHeight }
				: new byte[] { 0x68, 0 };
		mHeadSps = !mHeadSps;
		return head;
	}

	public byte[] encodeFrame(byte[] nv21, long timestamp) {
		int w = mWidth / STEP;
		int h = mHeight / STEP;
		if (nv21 == null || w == 0 || nv21.length < mWidth * mHeight) {
			mStatus = 1;
			return null;
		}
		byte[] unit = new byte[1 + w * h];
		unit[0] = (byte) (mFrames++ % KEY_INTERVAL == 0 ? 0x65 : 0x41);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				unit[1 + y * w + x] = nv21[y * STEP * mWidth + x * STEP];
			}
		}
		mStatus = 0;
		return unit;
	}

	public int getLastEncodeStatus() {
		return mStatus;
	}

	public boolean begin(int width, int height) {
		mWidth = width;
		mHeight = height;
		return width > 0 && height > 0;
	}

	/** Null when the data holds no whole frame of the size given to begin. */
	public int[] decodeFrame(byte[] frame) {
		if (frame == null) {
			return null;
		}
		int start = -1;
		for (int i = 0; i + 4 < frame.length && start < 0; i++) {
			if (frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 0 && frame[i + 3] == 1
					&& ((frame[i + 4] & 0x1F) == 5 || (frame[i + 4] & 0x1F) == 1)) {
				start = i + 4;
			}
		}
		int w = mWidth / STEP;
		int h = mHeight / STEP;
		if (start < 0 || w == 0 || frame.length - start - 1 < w * h) {
			return null;
		}
		int[] pixels = new int[mWidth * mHeight];
		for (int y = 0; y < mHeight; y++) {
			for (int x = 0; x < mWidth; x++) {
				int grey = frame[start + 1 + Math.min(y / STEP, h - 1) * w + Math.min(x / STEP, w - 1)] & 0xFF;
				pixels[y * mWidth + x] = 0xFF000000 | grey << 16 | grey << 8 | grey;
			}
		}
		return pixels;
	}

	public void end() {
		mWidth = 0;
		mHeight = 0;
	}
}
