/*
 * Serializes values into a growable little-endian byte array and reads them back through a cursor.
 * Writers append at currentIndex and enlarge data by exactly the bytes written, so an archive
 * built only with put calls has currentIndex equal to its length, and getData returns the encoded
 * array. For reading, setData installs an existing array and a start offset, and each get method
 * reads at currentIndex and advances it. Strings, files and byte arrays are written either bare or
 * behind a 4-byte length that the reader passes back as the length argument.
 */
package com.dorraria.base.pdu;

import android.graphics.Bitmap;
import android.util.Log;

import com.dorraria.base.api.TBConfig;
import com.dorraria.base.util.Util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class CTBArchive
{
	private byte[] data;
	private int currentIndex;

	public final static int LONG_LENGTH = 8;
	public final static int INT_LENGTH = 4;
	public final static int SHORT_LENGTH = 2;
	public final static int BYTE_LENGTH = 1;

	public CTBArchive()
	{
		this.currentIndex = 0;
	}

	public void put(byte x)
	{
		data = expandArray(data, BYTE_LENGTH);
		data[currentIndex] = x;
		currentIndex++;
	}

	public void put(byte[] x)
	{
		if (x != null)
		{
			int dataLength = x.length;
			data = expandArray(data, dataLength);

			System.arraycopy(x, 0, data, currentIndex, dataLength);
			currentIndex += dataLength;
		}
	}

	public void put(byte[] x, int off, int len)
	{
		if (len != 0)
		{
			data = expandArray(data, len);
			System.arraycopy(x, off, data, currentIndex, len);
			currentIndex += len;
		}
	}

	/**
	 * Little-endian: 0x12345678 is stored as 78 56 34 12.
	 */
	private void putInt(int x)
	{
		data = expandArray(data, INT_LENGTH);
		data[currentIndex + 3] = (byte) (x >> 24);
		data[currentIndex + 2] = (byte) (x >> 16);
		data[currentIndex + 1] = (byte) (x >> 8);
		data[currentIndex + 0] = (byte) (x >> 0);
		currentIndex += INT_LENGTH;
	}

	/**
	 * Returns a new array of the old length plus expLen with the old bytes copied in, so every put
	 * copies the whole buffer; callers then fill the new tail starting at currentIndex.
	 */
	private byte[] expandArray(byte[] buf, int expLen)
	{
		byte[] temp;
		if (buf == null)
		{
			temp = new byte[expLen];
		} else
		{
			temp = new byte[buf.length + expLen];
			System.arraycopy(buf, 0, temp, 0, buf.length);
		}
		return temp;
	}

	public void put(int x)
	{
		putInt(x);
	}

	public void put(short x)
	{
		// Low byte first: 0x0102 is stored as 02 01.
		data = expandArray(data, SHORT_LENGTH);
		data[currentIndex + 1] = (byte) (x >> 8);
		data[currentIndex + 0] = (byte) (x >> 0);
		currentIndex += SHORT_LENGTH;
	}

	/**
	 * The 4-byte prefix is the byte count, followed by the default-charset bytes. A
	 * null string writes nothing, not even the prefix.
	 */
	public void put(String x)
	{
		if (x != null)
		{
			byte[] strByteArray = x.getBytes();
			int strLen = strByteArray.length;
			putInt(strLen);
			data = expandArray(data, strLen);
			System.arraycopy(strByteArray, 0, data, currentIndex, strLen);
			currentIndex += strLen;
		}
	}

	public void putStringWithoutLength(String x)
	{
		if (x != null)
		{
			byte[] strByteArray = x.getBytes();
			int strLen = strByteArray.length;
			data = expandArray(data, strLen);
			System.arraycopy(strByteArray, 0, data, currentIndex, strLen);
			currentIndex += strLen;
		}
	}

	/**
	 * The prefix counts chars times two, matching UTF-16LE's two bytes per char: "ab" writes 4 and
	 * then 61 00 62 00. If the encoding were unavailable, the reserved bytes would stay zero but
	 * the cursor would still advance.
	 */
	public void put2(String x)
	{
		if (x != null)
		{
			int strLen = x.length();
			putInt(strLen * 2);
			data = expandArray(data, strLen * 2);
			byte[] strByteArray = null;
			try
			{
				strByteArray = x.getBytes("UTF-16LE");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			if (strByteArray != null)
			{
				System.arraycopy(strByteArray, 0, data, currentIndex, strLen * 2);
			}
			currentIndex += strLen * 2;
		}
	}

	/**
	 * Returns null without moving the cursor when length is negative or exceeds the remaining
	 * bytes; length is a byte count, so a prefix written by put2 can be passed in directly.
	 */
	public String getString2(int length)
	{
		if (!checkLength(length))
		{
			return null;
		}
		byte[] s = new byte[length];
		System.arraycopy(data, currentIndex, s, 0, length);
		currentIndex += length;
		String tempString = null;
		try
		{
			tempString = new String(s, "UTF-16LE");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return tempString;
	}

	public void put(long x)
	{
		data = expandArray(data, LONG_LENGTH);
		data[currentIndex + 7] = (byte) (x >> 56);
		data[currentIndex + 6] = (byte) (x >> 48);
		data[currentIndex + 5] = (byte) (x >> 40);
		data[currentIndex + 4] = (byte) (x >> 32);
		data[currentIndex + 3] = (byte) (x >> 24);
		data[currentIndex + 2] = (byte) (x >> 16);
		data[currentIndex + 1] = (byte) (x >> 8);
		data[currentIndex + 0] = (byte) (x >> 0);
		currentIndex += LONG_LENGTH;
	}

	public byte[] getData()
	{
		return data;
	}

	/**
	 * Keeps a reference to the given array instead of copying it, and starts reading at off;
	 * data_len is used only in this size check, so later reads are bounded by the whole array
	 * length.
	 */
	public boolean setData(byte[] data, int off, int data_len)
	{
		if (data.length < (off + data_len))
		{
			Log.w("data",
					"data length wrong, drop data:" + data + ",data length:"
							+ data.length + ", need data length:"
							+ (off + data_len));
			return false;
		}
		this.data = data;
		this.currentIndex = off;
		return true;
	}

	public byte getByte()
	{
		// checkData passes when the array holds at least currentIndex plus the width; on failure
		// the getter returns 0 and leaves the cursor where it was, so a failed read looks the same
		// as a stored zero.
		if (!checkData(currentIndex + BYTE_LENGTH))
		{
			return 0;
		}
		byte rtn = data[currentIndex];
		currentIndex++;
		return rtn;
	}

	public int getInt()
	{
		if (!checkData(currentIndex + INT_LENGTH))
		{
			return 0;
		}
		// Combines two unsigned halves: bytes 78 56 34 12 give low 0x5678 and high 0x1234, so the
		// result is 0x12345678.
		short low = getShort();
		short high = getShort();
		return short2int(low) | (short2int(high) << 16);
	}

	public short getShort()
	{
		if (!checkData(currentIndex + SHORT_LENGTH))
		{
			return 0;
		}
		// byte2Short maps signed bytes into 0..255, so 0xFF contributes 255 rather than -1 before
		// the high byte is shifted in.
		short s = (short) (this.byte2Short(this.data[currentIndex]) | this
				.byte2Short(this.data[(currentIndex + 1)]) << 8);
		currentIndex += SHORT_LENGTH;
		return s;
	}

	private boolean checkData(int expLength)
	{
		if (this.getDataLength() > expLength - 1)
		{
			return true;
		} else
		{
			return false;
		}
	}

	private boolean checkLength(int length)
	{
		return length >= 0 && length <= this.getDataLength() - currentIndex;
	}

	public String getString(int length)
	{
		if (!checkLength(length))
		{
			return null;
		}
		byte[] s = new byte[length];
		System.arraycopy(data, currentIndex, s, 0, length);
		currentIndex += length;
		return new String(s);
	}

	public long getLong()
	{
		if (!checkData(currentIndex + LONG_LENGTH))
		{
			return 0;
		}
		// Masking with 0xFFL stops sign extension; without it a byte 0x80 would set every higher
		// bit of the long.
		long i = (data[currentIndex + 7] & 0xFFL) << 56
				| (data[currentIndex + 6] & 0xFFL) << 48
				| (data[currentIndex + 5] & 0xFFL) << 40
				| (data[currentIndex + 4] & 0xFFL) << 32
				| (data[currentIndex + 3] & 0xFFL) << 24
				| (data[currentIndex + 2] & 0xFFL) << 16
				| (data[currentIndex + 1] & 0xFFL) << 8
				| (data[currentIndex + 0] & 0xFFL) << 0;

		currentIndex += LONG_LENGTH;
		return i;
	}

	public byte[] getByteArray(int length)
	{
		if (!checkLength(length))
		{
			return null;
		}
		byte[] s = new byte[length];
		System.arraycopy(data, currentIndex, s, 0, length);
		currentIndex += length;
		return s;
	}

	private short byte2Short(byte b)
	{
		short s = b;
		s = (s < 0) ? (short) (s + 256) : s;
		return s;
	}

	private int short2int(short s)
	{
		int i = s;
		i = (i < 0) ? i + 65536 : i;
		return i;
	}

	public int getDataLength()
	{
		int length = 0;
		if (data != null)
		{
			length = data.length;
		}
		return length;
	}

	/**
	 * A null or missing file writes nothing, not even the prefix; otherwise a 4-byte byte count
	 * precedes the file contents.
	 */
	public void put(File dwData)
	{
		if ((dwData == null) || !dwData.exists())
		{
			return;
		}
		byte[] temp = getBytesFormFile(dwData);
		if (temp != null)
		{
			int arrayLength = temp.length;
			putInt(arrayLength);
			data = expandArray(data, arrayLength);
			System.arraycopy(temp, 0, data, currentIndex, arrayLength);
			currentIndex += arrayLength;
		}
	}

	/**
	 * Decodes the next length bytes into a bitmap scaled to the configured screen size; unlike the
	 * other readers it leaves currentIndex where it was.
	 */
	public Bitmap getImages(int length)
	{
		if (!checkLength(length))
		{
			return null;
		}
		byte[] b = new byte[length];
		Log.i("mobile", "total data length = " + data.length);
		Log.i("mobile", "image length = " + length);
		Log.i("mobile", "currentIndex=" + currentIndex);
		System.arraycopy(data, currentIndex, b, 0, length);
		return Util.decodeSampledBitmapFromData(b, length, TBConfig
				.getInstance().getScreenSize().x, TBConfig.getInstance()
				.getScreenSize().y);
	}

	/**
	 * Compresses to JPEG at quality 60 and appends the bytes with no length prefix, so a reader
	 * must learn the size some other way.
	 */
	public void put(Bitmap image)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 60, out);
		byte[] temp = out.toByteArray();
		if (temp != null)
		{
			int arrayLength = temp.length;
			data = expandArray(data, arrayLength);
			System.arraycopy(temp, 0, data, currentIndex, arrayLength);
			currentIndex += arrayLength;
		}
	}

	/**
	 * Returns null if length is out of range; otherwise passes the bytes to getFileFromBytes and
	 * moves past them, even when the write fails and null is returned.
	 */
	public File getFile(int length, byte viewType)
	{
		if (!checkLength(length))
		{
			return null;
		}
		byte[] b = new byte[length];
		System.arraycopy(data, currentIndex, b, 0, length);
		String fileType;
		if (viewType == 2)
		{
			fileType = "png";
		} else
		{
			fileType = "unknown";
		}
		File tempFile = this.getFileFromBytes(b, fileType);
		currentIndex += length;
		return tempFile;
	}

	/**
	 * Writes the bytes to the relative path temp/test.jpg and returns that File, or null if
	 * opening or writing throws.
	 */
	private File getFileFromBytes(byte[] b, String outputFile)
	{
		String fileOutputName = "temp/test.jpg";
		File file = null;
		BufferedOutputStream stream = null;
		try
		{
			file = new File(fileOutputName);
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
			stream.flush();
		} catch (IOException e)
		{
			Log.e("", "Get an error when get file form bytes.");
			file = null;
			e.printStackTrace();
		} finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * Reads the whole file in 4096-byte chunks and returns null on any IOException.
	 */
	private byte[] getBytesFormFile(File file)
	{
		byte[] ret = null;
		try
		{
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] temp = new byte[4096];
			int n;
			while ((n = in.read(temp)) != -1)
			{
				out.write(temp, 0, n);
			}
			in.close();
			out.close();
			ret = out.toByteArray();
		} catch (IOException e)
		{
			Log.e("", "Get an error when get byte array from file");
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Encodes each char as two bytes, low byte first, so "ab" gives 61 00 62 00; a null or empty
	 * string yields null.
	 */
	public static byte[] tchar2ByteArray(String str)
	{
		byte[] data = null;
		if (str != null && str.length() > 0)
		{
			char[] strArray = str.toCharArray();
			int strLength = str.length();
			data = new byte[strLength * 2];
			Arrays.fill(data, (byte) 0xfe);
			for (int i = 0; i < strArray.length && i < strLength; i++)
			{
				data[i * 2] = (byte) strArray[i];
				data[i * 2 + 1] = (byte) (strArray[i] >> 8);
			}
		}
		return data;
	}

	/**
	 * Decodes byte pairs, low byte first, and stops at the first pair whose low byte is 0xfe; for
	 * example 41 00 fe fe gives "A".
	 */
	public static String byteArrayToTchar(byte[] data)
	{
		StringBuilder key = new StringBuilder();
		byte[] temp = new byte[2];
		for (int i = 0; i < data.length; i += 2)
		{
			if (data[i] == (byte) 0xfe)
			{
				break;
			} else
			{
				temp[0] = data[i];
				temp[1] = data[i + 1];
				key.append(wcharUnicodeBytesToChar(temp));
			}
		}
		return key.toString();
	}

	private static char wcharUnicodeBytesToChar(byte[] data)
	{
		char c;
		// The low byte is masked to avoid sign extension; the high byte is shifted as a signed
		// value, and the char cast keeps only the low 16 bits.
		c = (char) ((data[1] << 8) + (data[0] & 0xFF));
		return c;
	}
}
