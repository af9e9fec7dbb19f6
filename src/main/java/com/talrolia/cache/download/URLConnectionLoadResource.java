/*
 * Loads a network resource through java.net.URLConnection with connect and read timeouts in
 * milliseconds. It then passes the cache's creatTmpFile result, or null when the cache is not a
 * FileStoreCache, to storeLoaclTmpFile.
 */
package com.talrolia.cache.download;

import com.talrolia.cache.CacheData;
import com.talrolia.cache.CacheException;
import com.talrolia.cache.CacheKey;
import com.talrolia.cache.core.Cache;
import com.talrolia.cache.core.FileStoreCache;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class URLConnectionLoadResource extends LoadResource {
	
	public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5000;
	public static final int DEFAULT_HTTP_READ_TIMEOUT = 20000;
	
	
	private int connectTimeout;
	private int readTimeout;
	
	
	public URLConnectionLoadResource(){
		this(DEFAULT_HTTP_CONNECT_TIMEOUT,DEFAULT_HTTP_READ_TIMEOUT);
	}

	public URLConnectionLoadResource(int connectTimeout,int readTimeout){
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}
	
	@Override
	protected CacheData getStreamFromNetwork(CacheKey<?> key, Cache<?> cache) throws CacheException {
		CacheData cacheData = null;
		try {
			URLConnection conn = new URL(key.originalKey().toString()).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			// getContentLength returns -1 when the server sends no length, and that value reaches
			// CacheData unchanged.
			cacheData = new CacheData(conn.getInputStream(),conn.getContentLength());
			if(cache != null && cache instanceof FileStoreCache<?>){
				cacheData.storeLoaclTmpFile(((FileStoreCache<?>)cache).creatTmpFile(key));
			}else{
				cacheData.storeLoaclTmpFile(null);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return cacheData;
	}

}
