/*
 * An abstract cache key that wraps an original object and an optional LoadResource. Subclasses
 * supply generateKey, and its result alone decides equality and hashing. So two keys built from
 * different originals that produce the same generated value act as the same map key.
 */
package com.talrolia.cache;

import com.talrolia.cache.download.LoadResource;

/**
 * 
 * cahce 对应KEY的抽象类。<br>
 * 
 *                       达到其类中的数据的 --数据替换，为了适应不同情况下的的不同的需求和扩展。<br>
 */

public abstract class CacheKey<K> {
	private LoadResource loadr = null;
	protected Object obj = null;

	/**
	 * 
	 * CacheKey
	 * <p>
	 * <p>
	 * 
	 * @param oriObj
	 * 
	 *            <li>返回类型：CacheKey<li>
	 */
	public CacheKey(Object oriObj) {
		this.obj = oriObj;
	}

	/**
	 * 
	 * CacheKey
	 * <p>
	 * 
	 * @param oriObj
	 * @param loadr
	 * 
	 *            <li>返回类型：CacheKey<li>
	 */
	public CacheKey(Object oriObj, LoadResource loadr) {
		this.obj = oriObj;
		this.loadr = loadr;

	}

	public Object originalKey() {
		return obj;
	}
	
	/**
	 * 重载了父类的方法  
	 * 此处可根据具体情况重写
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEquals = true;
		// Keys of any CacheKey subclass can be equal to each other. A null original equals only
		// another null original.
		if (obj == null || !(obj instanceof CacheKey<?>)) {
			isEquals = false;
		}else {
			if (this.obj == null) {
				isEquals = ((CacheKey<?>) obj).obj == null;
			} else {
				isEquals = generateKey().equals(
						((CacheKey<?>) obj).generateKey());
			}
		}
		
		return isEquals;
	}

	@Override
	public int hashCode() {
		// Agrees with equals for non-null originals, because both go through generateKey.
		return generateKey().hashCode()*17;
	}

	public LoadResource getLoadResource() {
		return loadr;
	}

	public abstract K generateKey();
}
