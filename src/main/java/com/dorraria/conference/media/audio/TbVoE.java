package com.dorraria.conference.media.audio;

import com.dorraria.base.api.TBConfig;
import com.dorraria.base.application.CMobileApplication;

import java.io.File;
import java.io.RandomAccessFile;

public class TbVoE {
	
	private RandomAccessFile mFifleRandom = null;
	private final TbVoEEngine mEngine = new TbVoEEngine();
	
    static {
    	try { System.loadLibrary("TbVoEJni"); } catch (Throwable e) { }
    }
    
 // return codes
	public static final int TbVoeResult_NoError 		= 0;
	public static final int TbVoeResult_NoMemory	 	= -1;
	public static final int TbVoeResult_InvalidArgument	= -2;
	public static final int TbVoeResult_AlreadyCreated	= -3;
	public static final int TbVoeResult_ErrorSLES		= -4;
	public static final int TbVoeResult_ErrorWebRtc	 	= -5;
	public static final int TbVoeResult_WrongState	 	= -6;
	public static final int TbVoeResult_NotSupported	= -7;
	public static final int TbVoeResult_ThreadCreateFailed = -8;
	
	// Engine types
	public static final int TbVoeEngineType_WebRTC 		= 0;
	public static final int TbVoeEngineType_Speex 		= 1;

	// Vodec types
	public static final int TbVoeVodec_PCMU 		= 0;
	public static final int TbVoeVodec_PCMA 		= 1;
	public static final int TbVoeVodec_GIPS 		= 2;
	public static final int TbVoeVodec_SPEEX 		= 3;
	public static final int TbVoeVodec_L16_8K 		= 4;
	
	// Engine load & unload
	public int Load(int engineType) { return mEngine.load(engineType); }
	public void UnLoad() { mEngine.unLoad(); }
	
	// Create and destroy playback channel
	public int CreatePlayChannel() { return mEngine.createPlayChannel(); }
	public void DestroyPlayChannel(int channelId) { mEngine.destroyPlayChannel(channelId); }
	
	// Start and stop record
	public int StartRecord(int codecType) { return mEngine.startRecord(codecType); }
	public void StopRecord() { mEngine.stopRecord(); }
	
	// Start and stop play
	public int StartPlay(int channelId) { return mEngine.startPlay(channelId); }
	public void StopPlay(int channelId) { mEngine.stopPlay(channelId); }
	
	
	// Pass an RTP packet received from a remote client to the engine
	public void ReveiceRTPPacket(int channelId, byte[] packet) { mEngine.receiveRTPPacket(channelId, packet); }
	
	/*
	 * Sends a recorded packet to the conference; optionally saves
	 * the payload after the 12-byte RTP header to the log file in the app's private folder
	 * (its context is the screen that joined the conference)
	 */
	public void SendPacket(int channelId, byte[] packet) {
		if (TBConfig.getInstance().isSaveAudioData())
		{
		    try {
				if (mFifleRandom == null) {
					mFifleRandom = new RandomAccessFile(new File(CMobileApplication.getInstance().m_currentActivity
							.getFilesDir(), "test_radio.log"), "rw");
				}
				mFifleRandom.write(packet, 12, packet.length - 12);
			} catch (Exception e) {
			}
		}
		
		CMobileApplication.getInstance().mApiConference.SendPcm(packet, packet.length, 0, 0L);		
	}
}
