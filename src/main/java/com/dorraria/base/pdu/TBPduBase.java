package com.dorraria.base.pdu;

import java.io.Serializable;

/**
 * Common header of every PDU: short type, then byte version (1). nRef1 is not part of the bytes;
 * it travels beside them in the transport (nRef1 == 1 marks a video key frame).
 */
public class TBPduBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	private short type;
	private byte version = 1;
	private int nRef1;

	public short getType()
	{
		return type;
	}

	public void setType(short type)
	{
		this.type = type;
	}

	public int getnRef1()
	{
		return nRef1;
	}

	public void setnRef1(int nRef1)
	{
		this.nRef1 = nRef1;
	}

	/**
	 * Reads the header only; subclasses read their body from the same archive.
	 */
	public TBPduBase serializeFromArchive(CTBArchive archive)
	{
		type = archive.getShort();
		version = archive.getByte();
		return this;
	}

	/**
	 * A new archive holding the header; subclasses append their body.
	 */
	public CTBArchive serializeToArchive()
	{
		CTBArchive archive = new CTBArchive();
		archive.put(type);
		archive.put(version);
		return archive;
	}
}
