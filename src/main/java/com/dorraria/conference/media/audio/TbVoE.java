package com.dorraria.conference.media.audio;

import com.dorraria.base.api.TBConfig;
import com.dorraria.base.application.CMobileApplication;

import java.io.File;
import java.io.RandomAccessFile;

public class TbVoE {
	
	private RandomAccessFile mFifleRandom = null;
	
    static {
    	System.loadLibrary("TbVoEJni");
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
	public native int Load(int engineType); 
	public native void UnLoad();
	
	// Create and destroy playback channel
	public native int CreatePlayChannel();
	public native void DestroyPlayChannel(int channelId);
	
	// Start and stop record
	public native int StartRecord(int codecType);
	public native void StopRecord();
	
	// Start and stop play
	public native int StartPlay(int channelId);
	public native void StopPlay(int channelId);
	
	
	// Pass an RTP packet received from a remote client to the engine
	public native void ReveiceRTPPacket(int channelId, byte[] packet);
	
	/*
	 * Sends a recorded packet to the conference; optionally saves
	 * the payload after the 12-byte RTP header to the local log file
	 */
	public void SendPacket(int channelId, byte[] packet) {
		if (TBConfig.getInstance().isSaveAudioData())
		{
		    try {
				mFifleRandom.write(packet, 12, packet.length - 12);
			} catch (Exception e) {
			}
		}
		
		CMobileApplication.getInstance().mApiConference.SendPcm(packet, packet.length, 0, 0L);		
	}
	
	public TbVoE ()
	{
		try {
			File file;
			file = new File("/sdcard/test_radio.log");
			mFifleRandom = new RandomAccessFile(file, "rw");
	    } catch (Exception e) {
	    }
	}
}
