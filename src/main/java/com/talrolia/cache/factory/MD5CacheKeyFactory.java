/*
 * Builds MD5CacheKey instances from strings, passing along the factory's LoadResource, which stays
 * null when the no-argument constructor is used.
 */
package com.talrolia.cache.factory;

import com.talrolia.cache.CacheKey;
import com.talrolia.cache.download.LoadResource;
import com.talrolia.cache.key.MD5CacheKey;

public class MD5CacheKeyFactory extends CacheKeyFactory<String> {

	public MD5CacheKeyFactory() {
		super();

	}

	public MD5CacheKeyFactory(LoadResource loadr) {
		super(loadr);
	}

	@Override
	public CacheKey<String> generateKey(String k) {
		return new MD5CacheKey(k, loadr);
	}

}
