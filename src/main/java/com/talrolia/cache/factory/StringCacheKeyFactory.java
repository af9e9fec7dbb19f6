/*
 * Creates a StringCacheKey for each string, giving it the LoadResource set at construction, or
 * null from the no-argument constructor.
 */
package com.talrolia.cache.factory;

import com.talrolia.cache.CacheKey;
import com.talrolia.cache.download.LoadResource;
import com.talrolia.cache.key.StringCacheKey;

public class StringCacheKeyFactory extends CacheKeyFactory<String> {

	public StringCacheKeyFactory() {
		super();
	}

	public StringCacheKeyFactory(LoadResource loadr) {
		super(loadr);
	}

	@Override
	public CacheKey<String> generateKey(String k) {
		return new StringCacheKey(k, loadr);
	}

}
