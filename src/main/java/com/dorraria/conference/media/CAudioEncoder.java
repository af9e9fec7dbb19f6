package com.dorraria.conference.media;

/**
 * Audio processing starts disabled, so far-end audio is cached only after EnableAP(true).
 */
public class CAudioEncoder {
	static {
		System.loadLibrary("apm");
		System.loadLibrary("audio_codec");
	}

	private boolean m_isEnableAP = false;

	public CAudioEncoder(int frequency) {
		// Native init gets frame size 1024 and max delay 20 * 80 = 1600. The native side is then
		// set to match m_isEnableAP.
		nativeInitAP(frequency, 1024, 20 * 80);
		nativeEnableAP(m_isEnableAP);
	}

	public void EnableAP(boolean isEnable) {
		m_isEnableAP = isEnable;
		nativeEnableAP(isEnable);
	}

	public boolean IsEnableAP() {
		return m_isEnableAP;
	}

	/**
	 * Far-end audio is dropped while processing is off.
	 */
	public void CacheFarend(byte[] buffer, int len) {
		if (m_isEnableAP) {
			nativeCache(buffer, len);
		}
	}

	public native void nativeInitAP(int frequency, int frameSize, int maxDelay);

	protected native void nativeEnableAGC(boolean isEnable);

	protected native boolean nativeIsEnableAGC();

	protected native void nativeEnableNS(boolean isEnable);

	protected native boolean nativeIsEnableNS();

	protected native void nativeEnableAP(boolean isEnable);

	protected native void nativeEnableEC(boolean isEnable);

	protected native int nativeGetECDelay();

	protected native boolean nativeIsEnableEC();

	protected native void nativeCache(byte[] buffer, int len);

	protected native void nativeSetECDelay(int time);
}
