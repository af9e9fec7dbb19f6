/*
 * A CacheException subtype; StringKeyMixCacheControl throws it for an unknown cache type. Its
 * constructors pass straight through to the parent.
 */
package com.talrolia.cache;

public class CacheInstanceException extends CacheException {

	/**
	 *  CacheInstanceException  extends 获取工厂对象的错误类  
	 *
	 */

	private static final long serialVersionUID = 5635059548880590979L;

	public CacheInstanceException() {
		super();
	}

	public CacheInstanceException(String message) {
		super(message);
	}

	public CacheInstanceException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Uses the cause's toString() as the message, or a null message when the cause is null.
	 */
	public CacheInstanceException(Throwable cause) {
		super(cause == null ? null : cause.toString(), cause);
	}

}
