/*
 * Base for factories that turn a raw value into a CacheKey, giving each key the shared
 * LoadResource, which may be null.
 */
package com.talrolia.cache.factory;

import com.talrolia.cache.CacheKey;
import com.talrolia.cache.download.LoadResource;

public abstract class CacheKeyFactory<K> {
	
	protected LoadResource loadr=null;
	
	
	public CacheKeyFactory(LoadResource loadr){
		this.loadr=loadr;
	}
	
	public CacheKeyFactory(){
		this(null);
	}
	
	public abstract CacheKey<K> generateKey(K k);

}
