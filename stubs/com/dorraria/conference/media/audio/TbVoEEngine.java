/*
 * Stand-in for the VoE audio engine library (libTbVoEJni) behind TbVoE, which can't be had. The
 * SDK uses it only with audio recorder type 0, and TBConfig selects type 2 (AudioRecord and
 * AudioTrack with ConferenceClient's G.711), so this plain stand-in only keeps the engine's
 * state: it records and plays nothing, and received packets are dropped.
 */
package com.dorraria.conference.media.audio;

public class TbVoEEngine {

	private boolean mLoaded = false;
	private int mChannels = 0;

	public int load(int engineType) {
		mLoaded = true;
		return TbVoE.TbVoeResult_NoError;
	}

	public void unLoad() {
		mLoaded = false;
	}

	public int createPlayChannel() {
		return mLoaded ? ++mChannels : TbVoE.TbVoeResult_WrongState;
	}

	public int startRecord(int codecType) {
		return mLoaded ? TbVoE.TbVoeResult_NoError : TbVoE.TbVoeResult_WrongState;
	}

	public int startPlay(int channelId) {
		return mLoaded ? TbVoE.TbVoeResult_NoError : TbVoE.TbVoeResult_WrongState;
	}

	public void destroyPlayChannel(int channelId) {
	}

	public void stopRecord() {
	}

	public void stopPlay(int channelId) {
	}

	public void receiveRTPPacket(int channelId, byte[] packet) {
	}
}
