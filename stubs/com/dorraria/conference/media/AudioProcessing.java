/*
 * Stand-in for the audio processing library (libapm, libaudio_codec) behind CAudioEncoder, which
 * can't be had: a pass-through processor. It keeps the settings (AGC, noise suppression, echo
 * cancellation, its delay) and the far-end reference it is given, and changes no audio.
 */
package com.dorraria.conference.media;

public class AudioProcessing {

	private boolean mAgc = false;
	private boolean mNs = false;
	private boolean mEc = false;
	private boolean mAp = false;
	private int mEcDelay = 0;
	private byte[] mFarend = null;

	public void initAP(int frequency, int frameSize, int maxDelay) {
		mFarend = new byte[frameSize];
	}

	public void enableAGC(boolean isEnable) {
		mAgc = isEnable;
	}

	public boolean isEnableAGC() {
		return mAgc;
	}

	public void enableNS(boolean isEnable) {
		mNs = isEnable;
	}

	public boolean isEnableNS() {
		return mNs;
	}

	public void enableAP(boolean isEnable) {
		mAp = isEnable;
	}

	public void enableEC(boolean isEnable) {
		mEc = isEnable;
	}

	public boolean isEnableEC() {
		return mEc;
	}

	public int getECDelay() {
		return mEcDelay;
	}

	public void setECDelay(int time) {
		mEcDelay = time;
	}

	/** Keeps the latest far-end frame, as far as the frame size set at init allows. */
	public void cache(byte[] buffer, int len) {
		if (mAp && mFarend != null) {
			System.arraycopy(buffer, 0, mFarend, 0, Math.min(len, mFarend.length));
		}
	}
}
