/*
 * Holds one cache entry's bytes, either in memory as a byte array or as a stream that may be
 * backed by a temporary file. A length value bounds reads and writes. The isMemory flag, set by
 * the constructors, picks the path in every method. storeLoaclTmpFile spills the data to a temp
 * file and reopens the stream from it. storeFile moves or copies the data to a target file.
 * toByteArray reads it back, and clear releases the array or closes the stream and deletes the
 * temp file.
 */
package com.talrolia.cache;

import com.talrolia.cache.factory.CacheLoggerFactory;
import com.talrolia.cache.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.UUID;

/**
 *  cache缓存的数据节点类<br>
 *  
 *
 */
public class CacheData implements Serializable {

	private static final long serialVersionUID = 5302735904140200682L;
	private static final CacheLogger logger = CacheLoggerFactory
			.getLogger(CacheData.class);

	private byte[] memory = null;
	private InputStream inputStream = null;
	private long length = 0;
	private boolean isMemory = true;
	private File tmpFile = null;

	/**
	 * 
	 * CacheData
	 * <p>
	 * 
	 * @param cd
	 * 
	 *            <li>返回类型：CacheData<li>
	 */
	public CacheData(CacheData cd) {
		// Shares the source's stream and byte array instead of copying them, and leaves tmpFile
		// null.
		this.inputStream = cd.getInputStream();
		this.length = cd.getLength();
		this.isMemory = cd.isMemory();
		this.memory = cd.getMemory();
	}

	/**
	 * 
	 * CacheData
	 * <p>
	 * 
	 * @param tmpFile
	 *            需要存储的临时文件
	 * 
	 *            <li>返回类型：CacheData<li>
	 */
	public CacheData(File tmpFile) {
		// length stays 0 and inputStream stays null until storeFile opens the file and reads its
		// size.
		this.tmpFile = tmpFile;
		this.isMemory = false;
	}

	/**
	 * 
	 * CacheData
	 * <p>
	 * 
	 * @param inputStream
	 * @param length
	 * 
	 *            <li>返回类型：CacheData<li>
	 */
	public CacheData(InputStream inputStream, long length) {
		this.inputStream = inputStream;
		this.isMemory = false;
		this.length = length;
	}

	public CacheData(byte[] memory) {
		this.memory = memory;
		// A null array gives a length of 0.
		this.length = null == memory ? 0 : memory.length;
	}

	/**
	 * 
	 * isMemory
	 * <p>
	 * 
	 * @return
	 * 
	 *         <li>返回类型：boolean<li>
	 */
	public boolean isMemory() {
		return this.isMemory;
	}

	/**
	 * 
	 * getMemory
	 * <p>
	 * 
	 * @return
	 * 
	 *         <li>返回类型：byte[]<li>
	 */
	public byte[] getMemory() {
		return this.memory;
	}

	/**
	 * 
	 * getInputStream
	 * <p>
	 * 
	 * @return
	 * 
	 *         <li>返回类型：InputStream<li>
	 */
	public InputStream getInputStream() {
		return this.inputStream;
	}


	/**
	 * 
	 * storeLoaclTmpFile
	 * <p>
	 * 方法功能：将数据写入本地临时文件
	 * @param tmpFile
	 * @throws CacheException
	 * 
	 *             <li>返回类型：void<li>
	 */
	public void storeLoaclTmpFile(File tmpFile) throws CacheException {
		FileOutputStream outputStream = null;
		try {
			// An existing tmpFile wins. If there is none, the argument is used, and if both are
			// null a new UUID-named ".tmp" file is created.
			if (this.tmpFile == null && tmpFile == null) {
				this.tmpFile = tmpFile = File.createTempFile(UUID.randomUUID()
						.toString(), ".tmp");
			} else if (this.tmpFile == null && tmpFile != null) {
				this.tmpFile = tmpFile;
			}

			// A stream entry with no stream already has its data on disk, so nothing is written.
			if (!isMemory && inputStream == null && this.tmpFile.exists()) {
				return;
			}

			if (!this.tmpFile.exists()) {
				this.tmpFile.createNewFile();
			}

			outputStream = new FileOutputStream(this.tmpFile);
			if (!isMemory) {
				StreamUtil.copyReadStream(inputStream, outputStream,
						this.length);
			} else {
				outputStream.write(memory, 0, (int) length);
			}
		} catch (IOException e) {
			logger.error("tmpFile=" + tmpFile, e);
			if (this.tmpFile != null && this.tmpFile.exists()) {
				this.tmpFile.delete(); // 存储失败则需要删除产生的TMP文件
			}
			throw new CacheException(e.getLocalizedMessage(), e.getCause());
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The source stream is closed on every outcome. Stream entries are then reopened below
			// on the temp file so they stay readable.
			if (this.inputStream != null) {
				try {
					this.inputStream.close();
				} catch (IOException e) {
					throw new CacheException(e.getLocalizedMessage(),
							e.getCause());
				}
			}
		}
		if (!isMemory) {
			try {
				inputStream = new FileInputStream(this.tmpFile);
			} catch (FileNotFoundException e) {
				throw new CacheException(e.getLocalizedMessage(), e.getCause());
			}
		}
	}

	/**
	 * 
	 * storeFile
	 * <p>
	 * 方法功能：外部访问权限方法
	 * @param outFile
	 * @return
	 * @throws CacheException
	 * 
	 *             <li>返回类型：boolean<li>
	 */
	public boolean storeFile(File outFile) throws CacheException {
		if (outFile == null) {
			return false;
		}
		if (outFile.isDirectory()) {
			return false;
		}
		boolean isSuccess = false;

		FileOutputStream outputStream = null;
		try {
			// First tries to move the temp file onto outFile. On success the entry reads from
			// outFile and no longer owns a temp file. If the rename fails and there is no stream,
			// one is opened on the temp file and length is taken from its size, so the copy below
			// has a source.
			if (tmpFile != null && tmpFile.exists()) {
				isSuccess = tmpFile.renameTo(outFile);
				if (isSuccess) {
					tmpFile = null;
					if (inputStream != null) {
						inputStream.close();
					}
					inputStream = new FileInputStream(outFile);
				} else if (inputStream == null) {
					inputStream = new FileInputStream(tmpFile);
					length = tmpFile.length();
				}
			}

			if (isSuccess) {
				return isSuccess;
			}

			if (!outFile.exists()) {
				outFile.createNewFile();
			}

			outputStream = new FileOutputStream(outFile);
			if (isMemory) {
				outputStream.write(memory, 0, (int) length);
			} else {
				StreamUtil.copyReadStream(inputStream, outputStream, length);
			}

		} catch (IOException e) {
			throw new CacheException(e.getLocalizedMessage(), e.getCause());
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					throw new CacheException(e.getLocalizedMessage(),
							e.getCause());
				}
			}
			// Because this is set in finally, any path that reaches the end returns true; failures
			// only show up as a CacheException.
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 
	 * toByteArray
	 * <p>
	 * 
	 * @return
	 * 
	 *         <li>返回类型：byte[]<li>
	 */
	public byte[] toByteArray() {
		byte[] bs = null;
		try {
			// Memory entries return the internal array itself. Stream entries read up to length
			// bytes from the stream's current position. An IOException prints its trace and leaves
			// null.
			bs = isMemory ? memory : StreamUtil.readStreamToBytes(inputStream,
					(int) length);
		} catch (IOException e) {

			e.printStackTrace();
		}

		return bs;
	}

	/**
	 * 
	 * getLength
	 * <p>
	 * 
	 * @return
	 * 
	 *         <li>返回类型：long<li>
	 */
	public long getLength() {
		return this.length;
	}

	public CacheData copyOne() {
		CacheData copy = null;
		if (isMemory) {
			// Memory entries get a new array holding the first length bytes. Stream entries share
			// the same stream object, so reading one copy moves the other forward.
			byte[] tmpbytes = new byte[(int) length];
			System.arraycopy(memory, 0, tmpbytes, 0, (int) length);
			copy = new CacheData(tmpbytes);
		} else {
			copy = new CacheData(inputStream, length);
		}
		return copy;
	}

	/**
	 * 
	 * clear
	 * <p>
	 * 
	 * 
	 *         <li>返回类型：void<li>
	 */
	public void clear() {
		// A memory entry only drops its array. A stream entry closes its stream and deletes its
		// temp file. In both cases length becomes 0.
		if (isMemory) {
			memory = null;
		} else {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (tmpFile != null && tmpFile.exists()) {
				tmpFile.delete();
			}
			tmpFile = null;
			inputStream = null;
		}
		length = 0;
	}

}
