/*
 * Disk-backed cache layer that stores each entry as a file named by the key's generateKey under
 * the configured root. An optional parent cache is consulted on misses and mirrored by add, remove
 * and clear. cacheCapacity tracks the stored bytes; once it reaches cacheMaxSize the listener is
 * notified, and its adjust call deletes the least recently modified files until usage falls below
 * adjustSize. fileSet is the eviction index ordered by modification time. isAdjust counts
 * in-flight Obtain, add and remove updates so that adjust can back off.
 */
package com.talrolia.cache.core;

import com.talrolia.cache.CacheData;
import com.talrolia.cache.CacheException;
import com.talrolia.cache.CacheInstanceException;
import com.talrolia.cache.CacheKey;
import com.talrolia.cache.CacheLogger;
import com.talrolia.cache.core.config.CacheConfigure;
import com.talrolia.cache.core.config.FileCacheConfigure;
import com.talrolia.cache.download.LoadResource;
import com.talrolia.cache.factory.CacheLoggerFactory;
import com.talrolia.cache.util.CacheFileNameFilter;
import com.talrolia.cache.util.FixedTreeSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Store data to disk from cache
 * 
 * @see CacheData
 * @see CacheKey
 * @param <K>
 */
public class FileStoreCache<K extends CacheKey<String>> implements Cache<K> {

	private static final CacheLogger clog = CacheLoggerFactory
			.getLogger(FileStoreCache.class);

	/**
	 * Files up to this many bytes are read fully into a byte array; larger ones are handed to
	 * CacheData as an open stream.
	 */
	private static final int TO_BYTES_SIZE = 8192 ;

	private CacheFileNameFilter filter = null;

	/**
	 * Count of threads inside index or capacity updates in Obtain, add and remove; adjust checks
	 * it after every deletion and stops early while it is above zero.
	 */
	private AtomicInteger isAdjust = new AtomicInteger(0);

	/**
	 * Written only under the fileSet lock; volatile so that capacity and fireListener read current
	 * values without locking.
	 */
	private volatile long cacheCapacity = 0l;

	private CacheListener listener = null;

	private Cache<K> parentCache = null;

	private File rootDir = null;

	private FixedTreeSet<InternalFile> fileSet = null;

	private LoadResource load = null;

	private long cacheMaxSize = 0l;

	private float adjustRate = 0.75f;

	/**
	 * Trim target and per-entry size limit. For example, cacheMaxSize 1000 gives 750: adjust trims
	 * to at most 750 bytes, and data of 750 bytes or more is never written to this layer.
	 */
	private long adjustSize = 0;

	private FileCacheConfigure configure = null;

	public FileStoreCache(Cache<K> parentCache, FileCacheConfigure configure)
			throws CacheInstanceException {
		if (configure == null) {
			throw new CacheInstanceException("FileCache initial configure is null");
		}
		if (configure.getListener() == null) {
			throw new CacheInstanceException("FileCache initial configure's listener is null");
		}
		if (configure.getRootDir() == null) {
			throw new CacheInstanceException("FileCache initial configure's rootdir is null");
		}
		if (!configure.getRootDir().isDirectory()) {
			throw new CacheInstanceException("FileCache initial configure's rootdir is not directory");
		}
		this.parentCache = parentCache;
		this.configure = configure;
		cacheMaxSize = configure.getCacheMaxSize();
		listener = configure.getListener();
		load = configure.getLoad();
		rootDir = configure.getRootDir();
		filter = new CacheFileNameFilter();
		adjustSize = (long) (cacheMaxSize * adjustRate);
		// Default size passed to FixedTreeSet when the configuration gives no positive fixed size.
		int i = 108;
		if (configure.getFixedSize() > 0) {
			i = configure.getFixedSize();
		}
		fileSet = new FixedTreeSet<InternalFile>(i);
		// Registering at once makes the listener run adjust soon; with the index still empty,
		// adjust scans the root and sets capacity from the files already on disk.
		listener.onCacheFill(this);
	}

	public FileStoreCache(FileCacheConfigure configure) throws CacheInstanceException {
		this(null, configure);
	}

	@Override
	public CacheData Obtain(K k) throws CacheException {
		if (k == null) {
			throw new CacheException("Key is Null!");
		}
		CacheData cacheData = null;
		String fileName = k.generateKey();
		File obFile = new File(rootDir, fileName);
		if (obFile.isFile() && obFile.exists()) {
			try {
			isAdjust.incrementAndGet();
			// The entry must be removed before setLastModified, because InternalFile equality and
			// ordering use the modification time and an updated file would no longer match. The
			// file then stays out of the index until adjust rebuilds it from an empty set.
			synchronized (fileSet) {
				if (obFile.exists()) {
					fileSet.remove(InternalFile.newInstance(obFile));
					obFile.setLastModified(System.currentTimeMillis());
				}
			}
			} finally {
				isAdjust.decrementAndGet();
			}
			// adjust may delete the file between the unlock and this check; in that case cacheData
			// stays null and the miss path reloads the data.
			if (obFile.exists())
				cacheData = buildCacheData(obFile);
		}
		if (cacheData == null) {
			if (parentCache != null) {
				cacheData = parentCache.Obtain(k);
			} else if (k.getLoadResource() != null) {
				cacheData = k.getLoadResource().loadRes(k, this);
			}
			// A configured load runs only when neither the parent nor the key loader had the data.
			if (cacheData == null && load != null) {
				cacheData = load.loadRes(k, this);
			}
			// Only data below adjustSize is persisted. The loaded copy is cleared and replaced by
			// a read of the stored file; larger data is returned as loaded and is not stored.
			if (cacheData != null && cacheData.getLength() < adjustSize) {
				cacheData.storeFile(obFile);
				synchronized (fileSet) {
					cacheCapacity += obFile.length();
				}
				cacheData.clear();
				cacheData = buildCacheData(obFile);
			}
		}
		// Runs on hits and misses alike, so a cache already over its limit keeps notifying the
		// listener.
		fireListener();
		return cacheData;
	}

	private void fireListener() {
		// A cacheMaxSize of zero or less disables notifications.
		if (cacheMaxSize > 0 && cacheMaxSize <= cacheCapacity) {
			listener.onCacheFill(this);
		}
	}

	@Override
	public CacheData add(K k, CacheData cacheData) throws CacheException {
		if (cacheData == null) {
			throw new CacheException("CacheData is null!");
		}
		if (k == null) {
			throw new CacheException("Key is Null!");
		}
		CacheData relsult = null;
		String fileName = k.generateKey();
		File obFile = new File(rootDir, fileName);
		// An existing file is deleted first; if deletion fails, nothing is stored, the parent is
		// not called and the result is null.
		if (obFile.isFile()) {
			long fileLength = obFile.length();
			if (!obFile.delete()) {
				return null;
			}
			clog.info("Delete file:" + obFile.getAbsolutePath());
			try {
			isAdjust.incrementAndGet();
			synchronized (fileSet) {
				cacheCapacity -= fileLength;
			}
			} finally {
				isAdjust.decrementAndGet();
			}
		}
		if (cacheData.getLength() < adjustSize) {
			cacheData.storeFile(obFile);
			try {
			isAdjust.incrementAndGet();
			synchronized (fileSet) {
				cacheCapacity += obFile.length();
			}
			} finally {
				isAdjust.decrementAndGet();
			}
			clog.info("Add to fileStoreCache " + k.generateKey());
			relsult = buildCacheData(obFile);
		}
		// The parent always receives the original data. When this layer stored its own copy, the
		// parent's returned data is cleared and the local copy is returned.
		if (parentCache != null) {
			CacheData tmpData = parentCache.add(k, cacheData);
			if (relsult == null) {
				relsult = tmpData;
			} else if (tmpData != null) {
				tmpData.clear();
			}
		}
		fireListener();
		return relsult;
	}
	
	private CacheData buildCacheData(File obFile) throws CacheException{
		FileInputStream inputStream=null;
		try {
			inputStream = new FileInputStream(obFile);
		} catch (FileNotFoundException e) {
			throw new CacheException("Read file is error!",e.fillInStackTrace());
		}
		CacheData cacheData;
		// A 5000-byte file gets a 5000-byte array. The loop keeps reading until all bytes arrive
		// or read returns zero or less, so short reads are handled.
		if (obFile.length()<=TO_BYTES_SIZE) {
			try {
				int len=(int)obFile.length();
				int off=0;
				byte[] tmpbytes=new byte[len];
				 while (true) {
				     int rlen=inputStream.read(tmpbytes, off, len);
				     if(rlen>0){
				    	 off+=rlen;
				    	 len-=rlen;
				    	 if(len!=0)
				    		 continue;
				     }
				     break;
				}
				cacheData=new CacheData(tmpbytes);
			} catch (IOException e) {
				throw new CacheException("Read file is error!",e.fillInStackTrace());
			}finally{
				try {
					inputStream.close();
				} catch (IOException e) {
					throw new CacheException("Close inputStream is error!",e.fillInStackTrace());
				}
			}
		}else{
			// The stream is not closed here; it goes to CacheData together with the file length.
			cacheData=new CacheData(inputStream,obFile.length());
		}
		return cacheData;
	}

	@Override
	public boolean adjust() throws CacheException {
		// Without a maximum there is nothing to trim, so adjust reports the work as done.
		if (cacheMaxSize <= 0) {
			return true;
		}
		if (fileSet.isEmpty()) {
			// rebuild the index and the capacity from the files on disk
			String[] fileNames;
			synchronized (fileSet) {
				// Capacity is reset and recounted only from the files that the set accepts, so the
				// total matches the index that is rebuilt.
				cacheCapacity = 0;
				fileNames = rootDir.list(filter);
			}
			for (String fileName : fileNames) {
				File tmpfile = new File(rootDir, fileName);
				if (tmpfile.isFile()) {
					synchronized (fileSet) {
						if (fileSet.add(InternalFile.newInstance(tmpfile))) {
							cacheCapacity += tmpfile.length();
						}
					}
				}
			}
			clog.info("adjust cacheCapacity:" + this.cacheCapacity);
		}
		if (adjustSize < cacheCapacity) {
			synchronized (fileSet) {
				while (adjustSize < cacheCapacity) {
					InternalFile internalFile = fileSet.pollFirst();
					if (internalFile == null) {
						// The index ran out while the cache was still over the target, so adjust
						// reports that trimming is not finished.
						return false;
					}
					long filelength = internalFile.mFile.length();
					// Capacity drops only when the delete succeeds; a file that cannot be deleted
					// is still dropped from the index.
					if (internalFile.mFile.delete()) {
						cacheCapacity -= filelength;
					}
					if (clog.isDebug()) {
						clog.debug("Delete file:"
								+ internalFile.getOriginal().getAbsolutePath());
					}
					// Adjust yields to callers that are changing state, leaving the remaining
					// trimming to a later call.
					if (isAdjust.get() > 0) {
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	public long capacity() {
		return cacheCapacity;
	}

	@Override
	public boolean clear() {
		if (rootDir != null && rootDir.isDirectory()) {
			// The file list is taken before the index and capacity are reset; the files are
			// deleted afterwards. The result is the parent's result when there is a parent, and
			// false if the root is not a directory.
			String[] fileNames = rootDir.list(filter);
			synchronized (fileSet) {
				fileSet.clear();
				cacheCapacity = 0;
			}
			for (String fileName : fileNames) {
				File tmpfile = new File(rootDir, fileName);
				if (tmpfile.isFile()) {
					tmpfile.delete();
				}
			}
			if (parentCache != null) {
				return parentCache.clear();
			}
			return true;
		}
		return false;
	}

	public File creatTmpFile(CacheKey<?> k) {
		return new File(rootDir, k.generateKey() + ".tmp");
	}

	@Override
	public boolean remove(K k) {
		if (k == null) {
			return false;
		}
		String fileName = k.generateKey();
		File obFile = new File(rootDir, fileName);
		if (obFile.isFile()) {
			try {
				isAdjust.incrementAndGet();
				synchronized (fileSet) {
					// The entry is removed while the file still exists, because InternalFile
					// equality compares modification times and a deleted file no longer has its
					// original one.
					fileSet.remove(InternalFile.newInstance(obFile));
					long fl = obFile.length();
					if (obFile.isFile()) {
						if (obFile.delete()) {
							cacheCapacity -= fl;
						}
					}
				}
			} finally {
				isAdjust.decrementAndGet();
			}
		}
		if (parentCache != null) {
			return parentCache.remove(k);
		}
		// Returns true even when no file existed for the key.
		return true;
	}

	@Override
	public void addListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public CacheConfigure getCacheConfigure() {
		return configure;
	}

	/**
	 * Index entry whose order is by modification time in milliseconds, then by name. For example,
	 * a and b both at time 100 sort as a then b, which lets pollFirst return the oldest file.
	 */
	private static class InternalFile implements Comparable<InternalFile> {
		private File mFile = null;

		public InternalFile(File file) {
			mFile = file;
		}

		public static InternalFile newInstance(File file) {
			return new InternalFile(file);
		}

		public File getOriginal() {
			return mFile;
		}

		@Override
		public int hashCode() {
			return mFile == null ? 0 : mFile.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof InternalFile)) {
				return false;
			}
			if (this == obj) {
				return true;
			}
			InternalFile ifObj = (InternalFile) obj;
			if (mFile == ifObj.mFile) {
				return true;
			}
			if (mFile != null && ifObj.mFile != null) {
				if (mFile.lastModified() == ifObj.mFile.lastModified()) {
					return mFile.equals(ifObj.mFile);
				}
			}
			return false;
		}

		@Override
		public int compareTo(InternalFile o) {
			if (o == null || o.mFile == null || mFile == null
					|| o.mFile == null) {
				return -1;
			}
			if (mFile.lastModified() > o.mFile.lastModified()) {
				return 1;
			} else if (mFile.lastModified() < o.mFile.lastModified()) {
				return -1;
			}
			return mFile.getName().compareTo(o.mFile.getName());
		}
	}
}
