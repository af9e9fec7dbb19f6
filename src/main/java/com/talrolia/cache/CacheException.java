package com.talrolia.cache;

/**
 * Thrown by the caches and loaders when data cannot be read, stored or fetched.
 */
public class CacheException extends Exception {

	private static final long serialVersionUID = -3198465240173584362L;

	public CacheException() {
		super();
	}

	public CacheException(String message) {
		super(message);
	}

	public CacheException(String message, Throwable cause) {
		super(message, cause);
	}
}
