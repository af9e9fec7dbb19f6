package com.talrolia.cache.core;

import com.talrolia.cache.CacheData;
import com.talrolia.cache.CacheException;
import com.talrolia.cache.CacheKey;
import com.talrolia.cache.core.config.CacheConfigure;

/**
 * Disk-backed cache addressed by keys; an implementation may delegate misses and writes to a
 * parent cache.
 */
public interface Cache<K extends CacheKey<?>> {

	/**
	 * Get Cache resource
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	CacheData Obtain(K key) throws CacheException;

	/**
	 * add resource to cache
	 * 
	 * @param key
	 * @param data
	 * @return
	 * @throws CacheException
	 */
	CacheData add(K key, CacheData data) throws CacheException;

	/**
	 * adjust capacity
	 * 
	 * @return
	 * @throws CacheException
	 */
	boolean adjust() throws CacheException;

	/**
	 * clear the cache from disk
	 * 
	 * @return
	 */
	boolean clear();

	/**
	 * remove data from cache
	 * 
	 * @param k
	 * @return
	 */
	boolean remove(K k);

	/**
	 * current capacity
	 * 
	 * @return
	 */
	long capacity();

	/**
	 * Cache notice listener
	 * 
	 * @param listener
	 */
	void addListener(CacheListener listener);

	/**
	 * Cache configure of current cache
	 * 
	 * @return
	 */
	CacheConfigure getCacheConfigure();
}
