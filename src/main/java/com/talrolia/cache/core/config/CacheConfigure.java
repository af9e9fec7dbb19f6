/*
 * Carries the settings a cache is built from: a maximum size, the listener told when the cache
 * fills, an optional loader and an optional idToken. Equality and hashing look only at idToken,
 * without regard to case, so configures with different sizes or listeners can still be equal.
 */
package com.talrolia.cache.core.config;

import com.talrolia.cache.core.CacheListener;
import com.talrolia.cache.download.LoadResource;

public class CacheConfigure {

	private long cacheMaxSize = 0;
	private LoadResource load = null;
	private CacheListener listener = null;
	// used by equals to identify a configure
	private String idToken = null;
	

	public CacheConfigure(long cacheMaxSize, CacheListener listener, LoadResource load) {
		super();
		this.cacheMaxSize = cacheMaxSize;
		this.load = load;
		this.listener = listener;
	}
	
	public CacheConfigure(String idToken, long cacheMaxSize, CacheListener listener, LoadResource load) {
		super();
		this.cacheMaxSize = cacheMaxSize;
		this.load = load;
		this.listener = listener;
		this.idToken = idToken;
	}

	/**
	 * Size 0 with no listener or loader; MemoryCache rejects a configure whose listener is null,
	 * so setListener is needed before use there.
	 */
	public CacheConfigure() {
		this(0, null, null);
	}
	
	@Override
	public int hashCode() {
		int hc = 0;
		if (idToken != null) {
			for (int i = 0; i < idToken.length(); i++) {
				// Folding each character through upper then lower case gives the same hash to
				// tokens that equalsIgnoreCase matches, e.g. "Ab" and "aB" both give 31*97+98 =
				// 3105; a null token hashes to 0.
				hc = 31 * hc + Character.toLowerCase(Character.toUpperCase(idToken.charAt(i)));
			}
		}
		return hc;
	}

	public long getCacheMaxSize() {
		return cacheMaxSize;
	}

	public void setCacheMaxSize(long cacheMaxSize) {
		this.cacheMaxSize = cacheMaxSize;
	}

	public LoadResource getLoad() {
		return load;
	}

	public void setLoad(LoadResource load) {
		this.load = load;
	}

	public CacheListener getListener() {
		return listener;
	}

	public void setListener(CacheListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean rs = false;
		if (obj!=null && (obj instanceof CacheConfigure)) {
			CacheConfigure confObj = (CacheConfigure) obj;
			// configures are equal when their idTokens match, ignoring case
			if ((idToken == null && confObj.idToken == null) 
					|| (idToken != null && idToken.equalsIgnoreCase(confObj.idToken))) {
				rs = true;
			}
			
		}
		return rs;
	}

}
