package com.talrolia.cache.core;

/**
 * Notified when a cache needs adjusting; may be called from any thread.
 */
public interface CacheListener {
	/**
	 * when Cache instance is full, fire this method, you can Adjust cache
	 * capacity
	 * 
	 * @param cache
	 */
	void onCacheFill(Cache<?> cache);
}
