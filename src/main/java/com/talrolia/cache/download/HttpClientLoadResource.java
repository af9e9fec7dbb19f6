/*
 * Fetches a network resource with BreakpointHttpClient and wraps it in CacheData, writing into the
 * file from creatTmpFile when the cache is a FileStoreCache and into a byte array otherwise.
 */
package com.talrolia.cache.download;

import com.talrolia.cache.CacheData;
import com.talrolia.cache.CacheException;
import com.talrolia.cache.CacheKey;
import com.talrolia.cache.core.Cache;
import com.talrolia.cache.core.FileStoreCache;
import com.talrolia.cache.util.http.BreakpointHttpClient;

import java.io.File;

public class HttpClientLoadResource extends LoadResource  {
	
	
	@Override
	protected CacheData getStreamFromNetwork(CacheKey<?> key, Cache<?> cache) throws CacheException {
		CacheData cacheData = null;
		BreakpointHttpClient httpClient = new BreakpointHttpClient();
		// isDown becomes true only when the file download reports success, and the finally block
		// reads it to decide whether the file is deleted.
		boolean isDown = false;
		File tmpFile = null;
		try {
			if(cache != null && cache instanceof FileStoreCache<?>){
				tmpFile = ((FileStoreCache<?>)cache).creatTmpFile(key);
				isDown = httpClient.download(key.originalKey().toString(), tmpFile);
				if(isDown){
					cacheData = new CacheData(tmpFile);
				}
			}else{
				byte[] dlbytes =  httpClient.download(key.originalKey().toString());
				if(dlbytes != null){
					cacheData = new CacheData(dlbytes);
				}
			}
		} catch (Exception e) {
			logger.error(key.originalKey().toString(),e);
			// Any exception, including one from creatTmpFile, is logged and rethrown as a
			// CacheException that carries only the message.
			throw new CacheException(e.getMessage());
		}finally{
			if(httpClient != null)
				httpClient.shutdown();
			// A failed or thrown download removes the file, so no partial file is left behind.
			if(!isDown && tmpFile != null)
				tmpFile.delete();
		}
		return cacheData;
	}

}
