/*
 * Derives a cache key from the tail of a URI string. It takes the text after the last "file=" if
 * one is found past position 0, and otherwise a hash-prefixed last path segment.
 */
package com.talrolia.cache.key;

import com.talrolia.cache.CacheKey;
import com.talrolia.cache.download.LoadResource;

public class UriSuffixCacheKey extends CacheKey<String>{
	private static final String URI_SUFFIX_SEPA = "file=";
	private static final String URI_SUFFIX_TYPE = "type=";
	public UriSuffixCacheKey(Object oriObj) {
		super(oriObj);
	}

	public UriSuffixCacheKey(Object oriObj, LoadResource loadr) {
		super(oriObj, loadr);
	}

	@Override
	public String generateKey() {
		String uriStr;
		if( obj == null ){
			uriStr = "null";
		} else {
			uriStr = obj.toString();
			int index = uriStr.lastIndexOf(URI_SUFFIX_SEPA);
			if( index > 0 ){
				uriStr = uriStr.substring(index + URI_SUFFIX_SEPA.length());
				index = uriStr.lastIndexOf(URI_SUFFIX_TYPE);
				if( index > 0 ){
					// Removes "type=" and the one character before it, so "a.jpg&type=png" becomes
					// "a.jpgpng".
					uriStr = uriStr.substring(0, index - 1) + uriStr.substring(index + URI_SUFFIX_TYPE.length());
				}
			} else {
				index = uriStr.lastIndexOf('/');
				if( index > 0 ){
					// The base-36 hash of the whole string, which may start with '-', keeps equal
					// file names from different paths apart. With no '/' past position 0 the
					// string is kept as is.
					uriStr = Integer.toString(uriStr.hashCode(), 36) + uriStr.substring(index + 1);
				}
			}
		}
		return uriStr;
	}
}
