/*
 * Compresses and decompresses byte ranges as raw deflate, with Deflater and Inflater in nowrap
 * mode, so there is no zlib header or checksum and output from one method is meant for the other.
 * Both check the range the same way and return null for a zero count.
 */
package com.talrolia.ezgc.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * 压缩和解压缩
 */
public class GZipUtil {
	//压缩
	public static byte[] deflater(byte[] databuff, int offset, int count) throws IndexOutOfBoundsException {
		// ORing the four ints gives a negative value if any is negative, which catches a negative
		// offset or count, an overflowing offset+count, and a range past the end; e.g. offset 2,
		// count 5, length 6 gives 6-7 = -1.
		if ((offset | count | (offset + count) | (databuff.length - (offset + count))) < 0) {
			throw new IndexOutOfBoundsException();
		}

		byte[] outdata;
		if (count == 0) {
			outdata = null;
		} else {
			Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(count / 2);
			byte[] buffer = new byte[512];
			deflater.setInput(databuff, offset, count);
			if (!deflater.needsInput()) {
				int size = deflater.deflate(buffer, 0, buffer.length);
				if (size > 0) {
					byteArrayOutputStream.write(buffer, 0, size);
				}
			}
			// finish() marks the end of input, and deflate is then drained 512 bytes at a time
			// until the stream end is written.
			if (!deflater.finished()) {
				deflater.finish();
				while (!deflater.finished()) {
					int size = deflater.deflate(buffer, 0, buffer.length);
					if (size > 0) {
						byteArrayOutputStream.write(buffer, 0, size);
					}
				}
			}
			deflater.end();
			outdata = byteArrayOutputStream.toByteArray();
		}
		return outdata;
	}

	//解压缩
	public static byte[] inflater(byte[] databuff, int offset, int count) throws IndexOutOfBoundsException {
		byte[] outdata = null;
		if ((offset | count | (offset + count) | (databuff.length - (offset + count))) < 0) {
			throw new IndexOutOfBoundsException();
		}

		if (count != 0) {
			Inflater inflater = new Inflater(true);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(count * 2);
			byte[] buffer = new byte[512];
			try {
				inflater.setInput(databuff, offset, count);
				// inflate returns 0 once it needs more input or a dictionary, ending the loop; a
				// DataFormatException makes the method return null, and end() in finally runs
				// either way.
				while (true) {
					int size = inflater.inflate(buffer, 0, buffer.length);
					if (size > 0) {
						byteArrayOutputStream.write(buffer, 0, size);
					} else {
						break;
					}
				}
				if (!inflater.finished()) {
					while (true) {
						int size = inflater.inflate(buffer, 0, buffer.length);
						if (size > 0) {
							byteArrayOutputStream.write(buffer, 0, size);
						} else {
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return outdata;
			} finally {
				inflater.end();
			}
			outdata = byteArrayOutputStream.toByteArray();
		}
		return outdata;
	}
}
