package com.dorraria.base.api;

import android.graphics.Point;

/**
 * Settings of the conference SDK. Audio recorder type 2 records and plays through the Java
 * AudioRecord/AudioTrack pair with G.711 A-law from ConferenceClient; type 0 would use TbVoE.
 */
public class TBConfig
{
	private static final TBConfig m_config = new TBConfig();

	private boolean m_isP2p = false;
	private final Point m_screenSize = new Point(640, 480);

	public static TBConfig getInstance()
	{
		return m_config;
	}

	public int getAudioRecoderType()
	{
		return 2;
	}

	/**
	 * TbVoE codec: 1 is PCMA (G.711 A-law).
	 */
	public int getAudioCodeType()
	{
		return 1;
	}

	public boolean getP2p()
	{
		return m_isP2p;
	}

	public void setP2p(boolean isP2p)
	{
		m_isP2p = isP2p;
	}

	public boolean isSaveAudioData()
	{
		return false;
	}

	public void setScreenSize(int width, int height)
	{
		m_screenSize.set(width, height);
	}

	public Point getScreenSize()
	{
		return m_screenSize;
	}
}
