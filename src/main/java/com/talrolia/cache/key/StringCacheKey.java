/*
 * Uses the wrapped object's toString() unchanged as the cache key, or the literal "null" when
 * there is no object.
 */
package com.talrolia.cache.key;

import com.talrolia.cache.CacheKey;
import com.talrolia.cache.download.LoadResource;

public class StringCacheKey extends CacheKey<String>{
	
	public StringCacheKey(Object oriObj) {
		super(oriObj);
	}
	
	public StringCacheKey(Object oriObj, LoadResource loadr) {
		super(oriObj, loadr);
	}

	@Override
	public String generateKey() {
		return (obj == null ? "null" : obj.toString());
	}
}
