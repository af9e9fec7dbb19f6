/*
 * Wraps one AudioProcessing instance and forwards each native-prefixed call straight to it,
 * keeping only the AP switch as a Java field. The constructor sets processing up for the given
 * sample rate, then pushes the field's false value, so processing starts disabled until
 * EnableAP(true).
 */
package com.dorraria.conference.media;

public class CAudioEncoder {
	static {
		try { System.loadLibrary("apm"); } catch (Throwable e) { }
		try { System.loadLibrary("audio_codec"); } catch (Throwable e) { }
	}

	private boolean m_isEnableAP = false;
	private final AudioProcessing mAp = new AudioProcessing();

	public CAudioEncoder(int frequency) {
		// Frame size 1024 and maximum delay 20 * 80 = 1600 are fixed here; only the sample rate
		// comes from the caller.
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

	public void CacheFarend(byte[] buffer, int len) {
		// Far-end audio is dropped while the AP switch is off, so nothing is cached for echo
		// handling then.
		if (m_isEnableAP) {
			nativeCache(buffer, len);
		}
	}

	public void nativeInitAP(int frequency, int frameSize, int maxDelay) { mAp.initAP(frequency, frameSize, maxDelay); }

	protected void nativeEnableAGC(boolean isEnable) { mAp.enableAGC(isEnable); }

	protected boolean nativeIsEnableAGC() { return mAp.isEnableAGC(); }

	protected void nativeEnableNS(boolean isEnable) { mAp.enableNS(isEnable); }

	protected boolean nativeIsEnableNS() { return mAp.isEnableNS(); }

	protected void nativeEnableAP(boolean isEnable) { mAp.enableAP(isEnable); }

	protected void nativeEnableEC(boolean isEnable) { mAp.enableEC(isEnable); }

	protected int nativeGetECDelay() { return mAp.getECDelay(); }

	protected boolean nativeIsEnableEC() { return mAp.isEnableEC(); }

	protected void nativeCache(byte[] buffer, int len) { mAp.cache(buffer, len); }

	protected void nativeSetECDelay(int time) { mAp.setECDelay(time); }
}
