/*
 * Wraps each string in a UriSuffixCacheKey together with the factory's LoadResource; a factory
 * made with the no-argument constructor supplies null.
 */
package com.talrolia.cache.factory;

import com.talrolia.cache.CacheKey;
import com.talrolia.cache.download.LoadResource;
import com.talrolia.cache.key.UriSuffixCacheKey;

public class UriSuffixCacheKeyFactory extends CacheKeyFactory<String> {

	public UriSuffixCacheKeyFactory() {
		super();
	}

	public UriSuffixCacheKeyFactory(LoadResource loadr) {
		super(loadr);
	}

	@Override
	public CacheKey<String> generateKey(String k) {
		return new UriSuffixCacheKey(k, loadr);
	}

}
