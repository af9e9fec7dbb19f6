/*
 * Builds string-keyed caches and keeps them in one static map keyed by configuration object, so
 * calls whose configurations match as map keys get the same instance. All three builders share one
 * lock and one listener. They look the configuration up under the lock and, on a miss, lock again
 * and re-check before constructing and registering a cache. The mixed builder first resolves a
 * file cache, then a memory cache built over it. Sizes are given in megabytes.
 */
package com.talrolia.cache.factory;

import com.talrolia.cache.CacheInstanceException;
import com.talrolia.cache.CacheKey;
import com.talrolia.cache.core.Cache;
import com.talrolia.cache.core.CacheListener;
import com.talrolia.cache.core.CacheListenerImpl;
import com.talrolia.cache.core.FileStoreCache;
import com.talrolia.cache.core.MemoryCache;
import com.talrolia.cache.core.config.CacheConfigure;
import com.talrolia.cache.core.config.FileCacheConfigure;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class BuildCacheStringKeyFactory {
	
	/**
	 * This plain HashMap holds memory and file caches together, and every access to it goes
	 * through cacheMapLock.
	 */
	private static final HashMap<CacheConfigure, Cache<CacheKey<String>>> CACHE_INSTACE_MAP = new HashMap<CacheConfigure, Cache<CacheKey<String>>>(6);
    /**
     * The same listener instance goes into every configuration built here.
     */
    private static final CacheListener cacheListener = new CacheListenerImpl();
    private static final ReentrantLock cacheMapLock = new ReentrantLock();
    
    
    public static Cache<CacheKey<String>> buildMemoryCache(String idToken,int cacheSize) throws CacheInstanceException {
    	// This converts megabytes to bytes. The 1024L makes the product long, so 4096 gives
    	// 4294967296 instead of overflowing int, and 8 gives 8388608.
    	long maxSize = cacheSize*1024L*1024;
    	CacheConfigure cacheConfigure = new CacheConfigure(idToken,maxSize,cacheListener,null);
    	try {
    		// The map is read once under the lock. If that misses, the entry is checked again
    		// under the lock, so only one instance is created per configuration.
    		Cache<CacheKey<String>> cache;
    		cacheMapLock.lock();
    		try {
    			cache = CACHE_INSTACE_MAP.get(cacheConfigure);
    		} finally {
    			cacheMapLock.unlock();
    		}
    		if(cache == null){
    			try {
    				cacheMapLock.lock();
    				if(!CACHE_INSTACE_MAP.containsKey(cacheConfigure)){
    					cache = new MemoryCache<CacheKey<String>>(cacheConfigure);
    					CACHE_INSTACE_MAP.put(cacheConfigure, cache);
    				}else {
    					cache = CACHE_INSTACE_MAP.get(cacheConfigure);
					}
				} finally{
					cacheMapLock.unlock();
				}
    		}
        	return cache;
		} catch (CacheInstanceException e) {
			e.printStackTrace();
			throw e;
		}
    }
    
    
   /**
    * The same register-once lookup as buildMemoryCache, keyed by root directory.
    */
   public static Cache<CacheKey<String>> buildFileStoreCache(int cacheSize,File rootDir) throws CacheInstanceException{

   	long maxSize = cacheSize*1024L*1024;
   	// No id token is passed here, unlike the memory configuration.
   	FileCacheConfigure fileConfigure = new FileCacheConfigure(maxSize,rootDir, cacheListener, 0,null);
   	try {
   		Cache<CacheKey<String>> cache;
   		cacheMapLock.lock();
   		try {
   			cache = CACHE_INSTACE_MAP.get(fileConfigure);
   		} finally {
   			cacheMapLock.unlock();
   		}
   		if(cache == null){
   			cacheMapLock.lock();
   			try {
				if(!CACHE_INSTACE_MAP.containsKey(fileConfigure)){
					cache = new FileStoreCache<CacheKey<String>>(fileConfigure);
					CACHE_INSTACE_MAP.put(fileConfigure, cache);
				}else {
					cache = CACHE_INSTACE_MAP.get(fileConfigure);
				}
			} finally{
				cacheMapLock.unlock();
			}
   		}
       	return cache;
		} catch (CacheInstanceException e) {
			e.printStackTrace();
			throw e;
		}
   }
   
   /**
    * Both caches end up in the map, but only the memory cache is returned.
    */
   public static Cache<CacheKey<String>> buildMixCache(String idToken,int mCacheSize,int fCacheSize,File rootDir) throws CacheInstanceException{
	   long maxSize = mCacheSize*1024L*1024;
	   long fmaxSize = fCacheSize*1024L*1024;
	   CacheConfigure cacheConfigure = new CacheConfigure(idToken,maxSize,cacheListener,null);
   		try {
   			// The file cache is resolved first because the MemoryCache constructor takes it as an
   			// argument.
   			FileCacheConfigure fileConfigure = new FileCacheConfigure(fmaxSize,rootDir, cacheListener, 0,null);
       		Cache<CacheKey<String>> fcache;
       		cacheMapLock.lock();
       		try {
       			fcache = CACHE_INSTACE_MAP.get(fileConfigure);
       		} finally {
       			cacheMapLock.unlock();
       		}
       		if(fcache == null){
       			cacheMapLock.lock();
       			try {
       				if(!CACHE_INSTACE_MAP.containsKey(fileConfigure)){
               			fcache = new FileStoreCache<CacheKey<String>>(fileConfigure);
               			CACHE_INSTACE_MAP.put(fileConfigure, fcache);
      				}else {
      					fcache = CACHE_INSTACE_MAP.get(fileConfigure);
      				}	
				} finally {
					cacheMapLock.unlock();
				}	
       		}
       		
       		// A memory cache already registered under the same id is returned as is,
       		// whichever file cache it was built with.
       		Cache<CacheKey<String>> mcache;
       		cacheMapLock.lock();
       		try {
       			mcache = CACHE_INSTACE_MAP.get(cacheConfigure);
       		} finally {
       			cacheMapLock.unlock();
       		}
       		if(mcache == null){
       			cacheMapLock.lock();
       			try {
       				if(!CACHE_INSTACE_MAP.containsKey(cacheConfigure)){
       					mcache = new MemoryCache<CacheKey<String>>(fcache,cacheConfigure);
               			CACHE_INSTACE_MAP.put(cacheConfigure, mcache);
      				}else {
      					mcache = CACHE_INSTACE_MAP.get(cacheConfigure);
      				}	
				} finally {
					cacheMapLock.unlock();
				}	
       		}
           	return mcache;
   		} catch (CacheInstanceException e) {
   			e.printStackTrace();
   			throw e;
   		}
  }
}
