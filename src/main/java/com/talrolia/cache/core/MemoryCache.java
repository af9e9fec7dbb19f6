package com.talrolia.cache.core;

import com.talrolia.cache.CacheData;
import com.talrolia.cache.CacheException;
import com.talrolia.cache.CacheInstanceException;
import com.talrolia.cache.CacheKey;
import com.talrolia.cache.CacheLogger;
import com.talrolia.cache.core.config.CacheConfigure;
import com.talrolia.cache.download.LoadResource;
import com.talrolia.cache.factory.CacheLoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * memory cache class 1,use LinkedHashMap of byte[] to cache data <br>
 * 2,use AtomicInteger to synchronized add data<br>
 * 3,when cache available memory less than fill size,will be housekeeping data 
 * <br>
 *
 * @param <K>
 */
public class MemoryCache<K extends CacheKey<?>> implements Cache<K> {

	private static final CacheLogger clog = CacheLoggerFactory.getLogger(MemoryCache.class);
	private long cacheCapacity = 0L;
	private LinkedHashMap<InternalKey, byte[]> cacheMap = null;
	private Cache<K> parentCache = null;

	/**
	 * Counts threads currently changing cacheMap; adjust() stops evicting as soon as it sees a
	 * nonzero count.
	 */
	private AtomicInteger isAdjust = new AtomicInteger(0);
	private float fillRate = 0.96f;
	private long fillSize = 0;
	private long cacheMaxSize = 0;
	private float adjustRate = 0.5f;
	private LoadResource load = null;
	private CacheListener listener = null;
	private CacheConfigure configure = null;
	private long adjustSize = 0;

	/**
	 * construction function<br>
	 * 
	 * @param parentCache    Parent-level cache,Cache data storage order is
	 *                       below,1,MemoryCache ,2, parentCache<br>
	 *                       the top cache Obtain method,parent cache use first
	 *                       <br>
	 * @param configure
	 * @throws CacheInstanceException
	 */
	public MemoryCache(Cache<K> parentCache, CacheConfigure configure) throws CacheInstanceException {
		if (configure == null) {
			throw new CacheInstanceException("MemoryCache initial configure is null");
		}
		if (configure.getListener() == null) {
			throw new CacheInstanceException("MemoryCache initial configure's listener is null");
		}

		this.parentCache = parentCache;
		cacheMaxSize = configure.getCacheMaxSize();
		listener = configure.getListener();
		load = configure.getLoad();
		this.configure = configure;
		// Entries of this size or larger are never kept in memory; with cacheMaxSize 1000,
		// adjustSize is 500 and adjust() trims down to 500.
		adjustSize = (long) (cacheMaxSize * adjustRate);
		// With cacheMaxSize 1000, fillSize is 960, so the fill listener fires once stored bytes
		// reach 960.
		fillSize = (long) (cacheMaxSize * fillRate);
		// Access order is on, so iteration runs from least to most recently used entry and
		// adjust() evicts the least recently used first.
		cacheMap = new LinkedHashMap<>(16, 0.80f, true);
	}

	/**
	 * @throws CacheInstanceException
	 */
	public MemoryCache(CacheConfigure configure) throws CacheInstanceException {
		this(null, configure);
	}

	@Override
	public CacheData Obtain(K key) throws CacheException {
		if (key == null) {
			throw new CacheException("Key is null!");
		}
		CacheData cacheData = null;
		InternalKey ckey = InternalKey.newInstance(key);
		byte[] cacheEntry;
		synchronized (cacheMap) {
			cacheEntry = cacheMap.get(ckey);
		}
		// On a miss the parent is asked first, otherwise the key's own loader.
		if (cacheEntry == null) {
			// try to get parent cache
			if (parentCache != null) {
				cacheData = parentCache.Obtain(key);
			} else if(key.getLoadResource() != null) {
				// get CacheKey's loadResource 
				cacheData = key.getLoadResource().loadRes(key, this);
			}
			// A configured loader is asked only when neither the parent nor the key's loader had the data.
			if (cacheData == null && load != null) {
				// get CacheManager loadResource which instantiate through CacheConfigure parameter 
				cacheData = load.loadRes(key, this);
			}
			// Only data with length above 0 and below adjustSize is stored; anything else is
			// returned uncached. With cacheMaxSize 0 nothing is ever stored.
			if (cacheData != null && cacheData.getLength() < adjustSize && cacheData.getLength() > 0) {
				byte[] tmpbytes = null;
				try {
					// use atomicInteger to make sure not init clear 
					isAdjust.incrementAndGet();
					// can not direct put cacheData , maybe cacheData is shallow copy , use cacheData.getMemory(),then add cacheData to cacheMap,need to copy cacheData memory which will ensure data accuracy in cacheMap 
					synchronized (cacheMap) {
						if (cacheData.isMemory()) {
							// The stored array is a private copy, so later changes to the loaded
							// buffer do not alter the cached entry.
							tmpbytes = new byte[(int) cacheData.getLength()];
							System.arraycopy(cacheData.getMemory(), 0, tmpbytes, 0, (int) cacheData.getLength());
						} else {
							tmpbytes = readStream(cacheData.getInputStream(), (int) cacheData.getLength());
						}
						byte[] oldbytes = cacheMap.put(ckey, tmpbytes);
						if (oldbytes != null) {
							cacheCapacity -= oldbytes.length;
						}
						cacheCapacity += cacheData.getLength();
					}
				} finally {
					isAdjust.decrementAndGet();
				}
				// Callers get their own copy so they cannot modify the cached array.
				byte[] retmpbytes = new byte[tmpbytes.length];
				System.arraycopy(tmpbytes, 0, retmpbytes, 0, retmpbytes.length);
				// release the loaded data, a copy is returned instead
				cacheData.clear();
				cacheData = new CacheData(retmpbytes);
			}
		} else {
			// A hit also returns a copy; the cached array never leaves this class.
			byte[] tmpbytes = new byte[cacheEntry.length];
			System.arraycopy(cacheEntry, 0, tmpbytes, 0, cacheEntry.length);
			cacheData = new CacheData(tmpbytes);
		}
		fireListener();
		return cacheData;
	}

	@Override
	public CacheData add(K key, CacheData data) throws CacheException {
		if (key == null) {
			throw new CacheException("Key is null!");
		}

		if (data == null) {
			throw new CacheException("CacheData is null!");
		}
		CacheData relsult = null;
		InternalKey ckey = InternalKey.newInstance(key);
		// dataSize less then adjustSize add to memory,or clear in memory
		if (data.getLength() < adjustSize && data.getLength() > 0) {
			byte[] tmpbytes = null;
			try {
				// use atomicInteger to make sure not init clear 
				isAdjust.incrementAndGet();
				// can not direct put cacheData , maybe cacheData is shallow copy ,use cacheData.getMemory(),then add cacheData to cacheMap,need to copy cacheData memory which will ensure data accuracy in cacheMap 
				synchronized (cacheMap) {
					if (data.isMemory()) {
						tmpbytes = new byte[(int) data.getLength()];
						System.arraycopy(data.getMemory(), 0, tmpbytes, 0, (int) data.getLength());
					} else {
						tmpbytes = readStream(data.getInputStream(), (int) data.getLength());
					}
					// Replacing a key subtracts the old array's length so cacheCapacity stays the
					// sum of stored array lengths.
					byte[] oldbytes = cacheMap.put(ckey, tmpbytes);
					if (oldbytes != null) {
						cacheCapacity -= oldbytes.length;
					}
					cacheCapacity += data.getLength();
				}
			} finally {
				isAdjust.decrementAndGet();
			}
			clog.info("Add to memoryCache " + ckey.originalKey);
			// if data bit memory,direct return data,if not memory,create new data through the parameter tmpbytes
			if (!data.isMemory()) {
				// data's inputStream is consumed, use tmpbytes create a new data
				byte[] parentbytes = new byte[tmpbytes.length];
				System.arraycopy(tmpbytes, 0, parentbytes, 0, tmpbytes.length);
				data = new CacheData(parentbytes);
			}
			relsult = data;
		} else {
			// if contains in memory. remove it
			if (cacheMap.containsKey(ckey)) {
				// Data too large or empty drops any earlier memory copy, so Obtain cannot return
				// stale bytes for this key.
				try {
					isAdjust.incrementAndGet();
					synchronized (cacheMap) {
						byte[] tmpbt = cacheMap.remove(ckey);
						if (tmpbt != null) {
							cacheCapacity -= tmpbt.length;
						}
					}
				} finally {
					isAdjust.decrementAndGet();
				}
			}
		}
		// pass the data on to the parent cache as well
		if (parentCache != null) {
			CacheData tmpData = parentCache.add(key, data);
			// When memory did not keep the data, the parent's result is returned instead.
			if (relsult == null) {
				relsult = tmpData;
			} else {
				// result already taken from memory, release the parent's copy
				if (tmpData != null) {
					tmpData.clear();
				}
			}
		}
		fireListener();
		return relsult;
	}

	private void fireListener() {
		// A cacheMaxSize of 0 or less turns off the fill notification.
		if (cacheMaxSize > 0 && (fillSize <= cacheCapacity)) {
			listener.onCacheFill(this);
		}
	}

	/**
	 * Always returns an array of exactly length bytes; if the stream ends early the remainder
	 * stays zero, and length 0 gives an empty array.
	 */
	private byte[] readStream(InputStream inputStream, int length) throws CacheException {
		byte[] tmpbytes = new byte[length];
		int len = length;
		int off = 0;

		try {
			do {
				int rlen = inputStream.read(tmpbytes, off, len);
				// A return of -1 marks end of stream; 0 also stops the loop so it cannot spin.
				if (rlen <= 0) {
					break;
				}
				off += rlen;
				len -= rlen;
			} while (len != 0);

		} catch (IOException e) {
			throw new CacheException("Read inputStream is error!", e.fillInStackTrace());
		}
		return tmpbytes;
	}

	/**
	 * to start control the memory usage, manual declare initiative
	 * 
	 * @throws CacheException
	 */
	@Override
	public boolean adjust() throws CacheException {
		// A cacheMaxSize of 0 or less means no memory limit, so nothing is evicted.
		if (cacheMaxSize <= 0) {
			// reduce the cost of control
			return true;
		}
		if (adjustSize < cacheCapacity) {
			clog.info("adjust cacheCapacity:" + cacheCapacity);
			try {
				synchronized (cacheMap) {
					Iterator<Map.Entry<InternalKey, byte[]>> it = cacheMap.entrySet().iterator();
					// Evicts in access order until stored bytes are at or below adjustSize.
					while (adjustSize < cacheCapacity && it.hasNext()) {
						Map.Entry<InternalKey, byte[]> entry = it.next();
						byte[] tmp = entry.getValue();
						if (tmp != null && tmp.length > 0) {
							cacheCapacity -= tmp.length;
						}
						if (clog.isDebug()) {
							clog.debug("Delete Memory:" + entry.getKey().originalKey);
						}

						it.remove();
						// stop when another thread is changing the cache
						if (isAdjust.get() > 0) {
							// Returns false when another thread has started a change; entries
							// removed so far stay removed and the caller may call adjust() again.
							return false;
						}
					}
				}
			} catch (Exception e) {
				throw new CacheException(e.getLocalizedMessage(), e.getCause());
			}
		}
		return true;
	}

	@Override
	public boolean clear() {
		boolean result = true;
		// Memory is emptied first; the returned value reflects only the parent's clear.
		if (cacheMap != null && !cacheMap.isEmpty()) {
			try {
				isAdjust.incrementAndGet();
				synchronized (cacheMap) {
					cacheMap.clear();
					cacheCapacity = 0;
				}
			} finally {
				isAdjust.decrementAndGet();
			}
		}
		if (parentCache != null) {
			result = parentCache.clear();
		}

		return result;
	}

	@Override
	public boolean remove(K key) {
		if (key == null) {
			return false;
		}
		// Stays true when there is no parent.
		boolean result = true;
		InternalKey ckey = InternalKey.newInstance(key);
		if (cacheMap.containsKey(ckey)) {
			try {
				isAdjust.incrementAndGet();
				synchronized (cacheMap) {
					byte[] tmpbt = cacheMap.remove(ckey);
					if (tmpbt != null) {
						cacheCapacity -= tmpbt.length;
					}
				}
			} finally {
				isAdjust.decrementAndGet();
			}
		}

		if (parentCache != null) {
			result = parentCache.remove(key);
		}
		return result;
	}

	@Override
	public long capacity() {
		return cacheCapacity;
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
	 * Wraps the result of generateKey, so two CacheKey objects producing equal generated keys
	 * share one entry.
	 */
	private static class InternalKey {
		public Object originalKey = null;
		public InternalKey(Object originalKey){
			this.originalKey = originalKey;
		}
		
		public static InternalKey newInstance(CacheKey<?> originalKey){
			return new InternalKey(originalKey.generateKey());
		}

		@Override
		public int hashCode() {
			// A null generated key hashes to 0 and equals only another null key.
			return originalKey==null?0:originalKey.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			boolean res = false;
			if (obj!=null && obj instanceof InternalKey) {
				if (this == obj) {
					res = true;
				} else {
					Object objObject = ((InternalKey) obj).originalKey;
					res = (originalKey == null ? objObject == null : originalKey.equals(objObject));
				}
			}
			return res;
		}

	}

}
