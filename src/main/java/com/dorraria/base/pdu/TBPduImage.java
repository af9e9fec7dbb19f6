/*
 * Holds the image fields that image PDUs share: the view type, the picture's width, height and
 * data size, and the decoded Bitmap.
 */
package com.dorraria.base.pdu;

import android.graphics.Bitmap;

/**
 * Base of the PDUs that carry an image (desktop, application and whiteboard share, share type,
 * sent picture).
 */
public class TBPduImage extends TBPduBase
{
	private static final long serialVersionUID = 1L;

	protected byte viewType;
	protected int dwWidth;
	protected int dwHeight;
	protected int dwDataSize;
	/**
	 * Transient, so Java serialization of the PDU leaves the Bitmap out, and a deserialized copy
	 * has it null.
	 */
	protected transient Bitmap dwData;

	public byte getViewType()
	{
		return viewType;
	}

	public void setViewType(byte viewType)
	{
		this.viewType = viewType;
	}

	public int getDwWidth()
	{
		return dwWidth;
	}

	public void setDwWidth(int dwWidth)
	{
		this.dwWidth = dwWidth;
	}

	public int getDwHeight()
	{
		return dwHeight;
	}

	public void setDwHeight(int dwHeight)
	{
		this.dwHeight = dwHeight;
	}

	public int getDwDataSize()
	{
		return dwDataSize;
	}

	public void setDwDataSize(int dwDataSize)
	{
		this.dwDataSize = dwDataSize;
	}

	public Bitmap getDwData()
	{
		return dwData;
	}

	public void setDwData(Bitmap dwData)
	{
		this.dwData = dwData;
	}
}
