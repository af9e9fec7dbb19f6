package com.talrolia.cache;

import java.io.InputStream;

/**
 * 
 * 缓存核心的接口类,CASH 的KEY的值类型由初始化构造函数确定<br>
 * 
 */
public interface CacheControl<K> {

	
	/**
	 * Type codes accepted by StringKeyMixCacheControl: 1 memory, 2 file store, 3 both. Any other
	 * value makes its constructor throw CacheInstanceException.
	 */
	public static final int MEMORY_CACHE_TYPE = 1;
	public static final int FILESTORE_CACHE_TYPE = 2;
	public static final int MIXSTORE_CACHE_TYPE = 3;
	

	/**
	 * 
	 * @param k  key
	 * @return  缓存的数据对象
	 */
	CacheData ObtainData(K k);
	/**
	 * 
	 * @param k key
	 * @param cacheData  cachedata
	 * @return  返回cache的对象
	 */
	CacheData storeData(K k, CacheData cacheData);

	/**
	 * 
	 * @param k key
	 * @param datas
	 * @return  返回cache的对象
	 */
	CacheData storeData(K k, byte[] datas);

	/**
	 * 
	 * @param k key
	 * @param inputStream    字节流
	 * @param datalen
	 * @return 返回cache的对象
	 */
	CacheData storeData(K k, InputStream inputStream, long datalen);
/**
 * 
 * @param k
 * @return 删除数据
 */
	boolean removeData(K k);
}
