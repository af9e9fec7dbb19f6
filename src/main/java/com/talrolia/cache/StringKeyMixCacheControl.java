/*
 * A string-keyed CacheControl. It turns each caller key into a CacheKey through the given factory
 * and passes it to a Cache built for memory, file or mixed storage. The shorter constructors fix
 * the type and fill unused sizes with 0 and the root with null. Byte-array and stream stores wrap
 * their input in CacheData and go through the CacheData store. Errors from obtain and add are
 * logged and come back as null instead of being thrown.
 */
package com.talrolia.cache;

import com.talrolia.cache.core.Cache;
import com.talrolia.cache.factory.BuildCacheStringKeyFactory;
import com.talrolia.cache.factory.CacheKeyFactory;
import com.talrolia.cache.factory.CacheLoggerFactory;

import java.io.File;
import java.io.InputStream;

/**
 * 混合型String按键缓存控制类
 */

public class StringKeyMixCacheControl implements CacheControl<String> {
	
	private static final CacheLogger clog = CacheLoggerFactory
			.getLogger(StringKeyMixCacheControl.class);
	private CacheKeyFactory<String> ckFactory = null;
	private Cache<CacheKey<String>> cache = null;
/**
 * 
 * @param ckFactory  工厂对象
 * @param mCacheSize   内存的大小
 * @param fCacheSize   文件缓存的大小
 * @param rootDir      文件结构目录
 * @param idToken      tocken值
 * @param cacheType    缓存类型   ( 1=内存  2=文件缓存  3=内存+文件缓存 )
 * @throws CacheInstanceException
 * 
 */
	public StringKeyMixCacheControl(CacheKeyFactory<String> ckFactory,
			int mCacheSize, int fCacheSize, File rootDir, String idToken,
			int cacheType) throws CacheInstanceException {
		this.ckFactory = ckFactory;
		// A value of 3 gives the mixed cache; any value other than 1, 2 or 3 throws
		// CacheInstanceException.
		switch (cacheType) {
		// 按照类型来选择工厂
		case MEMORY_CACHE_TYPE:
			cache = BuildCacheStringKeyFactory.buildMemoryCache(idToken,
					mCacheSize);
			break;
		case FILESTORE_CACHE_TYPE:
			cache = BuildCacheStringKeyFactory.buildFileStoreCache(fCacheSize,
					rootDir);
			break;
		case MIXSTORE_CACHE_TYPE:
			cache = BuildCacheStringKeyFactory.buildMixCache(idToken,
					mCacheSize, fCacheSize, rootDir);
			break;
		default:
			throw new CacheInstanceException("Cache type is undefine "
					+ cacheType);
		}
	}

	public StringKeyMixCacheControl(CacheKeyFactory<String> ckFactory,
			int mCacheSize, int fCacheSize, File rootDir)
			throws CacheInstanceException {
		// Mixed storage with the default token "-file-store".
		this(ckFactory, mCacheSize, fCacheSize, rootDir, "-file-store",
				CacheControl.MIXSTORE_CACHE_TYPE);
	}

	public StringKeyMixCacheControl(CacheKeyFactory<String> ckFactory,
			int fCacheSize, File rootDir) throws CacheInstanceException {
		// File-only storage with a memory size of 0. The token is passed along, but the file
		// branch does not use it.
		this(ckFactory, 0, fCacheSize, rootDir, "-file-store",
				CacheControl.FILESTORE_CACHE_TYPE);
	}

	public StringKeyMixCacheControl(CacheKeyFactory<String> ckFactory,
			int mCacheSize, String idToken) throws CacheInstanceException {
		// Memory-only storage with a file size of 0 and no root directory.
		this(ckFactory, mCacheSize, 0, null, idToken,
				CacheControl.MEMORY_CACHE_TYPE);
	}
	/**
	 * 
	 * @param k   输入的值  
	 * @return    返回缓存的数据对象
	 */
	@Override
	public CacheData ObtainData(String k) {
		CacheKey<String> ckKey = ckFactory.generateKey(k);
		CacheData cd = null;
		try {
			// Any exception from the cache, including runtime ones, is logged with the key and
			// leaves cd null, so a null result can mean an error as well as whatever the cache
			// itself returns.
			cd = cache.Obtain(ckKey);
		} catch (Exception e) {
			clog.error("Obtain data error!" + k, e);
		}
		return cd;
	}

	@Override
	/**
	 * 
	 * @param k   输入的值  
	 * @return    返回一个布尔值---删除操作是否成功	
	 */
	public boolean removeData(String k) {
		CacheKey<String> ckKey = ckFactory.generateKey(k);
		// Unlike the obtain and store paths, exceptions from remove reach the caller.
		return cache.remove(ckKey);
	}

	@Override
	/**
	 * 
	 * @param k   输入的值  
	 * @param datas  需要添加的item的值
	 * @return       返回缓存的数据对象   
	 */
	public CacheData storeData(String k, byte[] datas) {
		CacheData cData = new CacheData(datas);
		return this.storeData(k, cData);
	}

	@Override
	/**
	 * 
	 * @param k  输入的值  
	 * @param inputStream 
	 * @param length
	 * @return  返回输出的值
	 */
	
	public CacheData storeData(String k, InputStream inputStream, long length) {
		CacheData cData = new CacheData(inputStream, length);
		return this.storeData(k, cData);
	}

	@Override
	public CacheData storeData(String k, CacheData cacheData) {
		CacheKey<String> ckKey = ckFactory.generateKey(k);

		CacheData cdata = null;
		try {
			// Returns what cache.add returns, or null if it threw.
			cdata = cache.add(ckKey, cacheData);
		} catch (Exception e) {
			clog.error("Add data error!" + k, e);
		}

		return cdata;
	}

}
