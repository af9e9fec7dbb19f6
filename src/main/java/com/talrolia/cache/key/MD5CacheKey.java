/*
 * Builds a cache key by hashing the wrapped object's toString() bytes, in the platform default
 * charset, with MD5 and writing the digest in base 36. A null object yields the literal key
 * "null".
 */
package com.talrolia.cache.key;

import com.talrolia.cache.CacheKey;
import com.talrolia.cache.download.LoadResource;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5CacheKey extends CacheKey<String>{
	private static final String HASH_ALGORITHM = "MD5";
	private static final int RADIX = 36;
	public MD5CacheKey(Object oriObj) {
		super(oriObj);
	}
	
	public MD5CacheKey(Object oriObj, LoadResource loadr) {
		super(oriObj, loadr);
	}

	@Override
	public String generateKey() {
		String s;
		if( obj == null ){
			s = "null";
		} else {
			byte[] md5 = getMD5(obj.toString().getBytes());
			// The 16 digest bytes are read as a signed two's-complement number and then made
			// non-negative, giving at most 25 base-36 digits.
			s = (new BigInteger(md5)).abs().toString(RADIX);
		}
		return s;
	}
	
	private byte[] getMD5(byte[] data){
	   byte[] hash = (byte[])null;
	   try{
		   MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
	       digest.update(data);
	       hash = digest.digest();
	     } catch( NoSuchAlgorithmException e ){
	       e.printStackTrace();
	     }
	   return hash;
	} 
}
