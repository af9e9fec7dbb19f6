/*
 * Routes a key's original value to a loader chosen by its URI scheme. http, https and ftp go to
 * the subclass's network loader, file goes to a local-file reader, and anything else goes to a
 * hook that returns null unless overridden. Subclasses supply only the network step, and each
 * concrete class gets its own logger.
 */
package com.talrolia.cache.download;

import com.talrolia.cache.CacheData;
import com.talrolia.cache.CacheException;
import com.talrolia.cache.CacheKey;
import com.talrolia.cache.CacheLogger;
import com.talrolia.cache.core.Cache;
import com.talrolia.cache.factory.CacheLoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;

public abstract class LoadResource {
	

	protected static final String PROTOCOL_FILE 	= "file";
	protected static final String PROTOCOL_HTTP 	= "http";
	protected static final String PROTOCOL_HTTPS 	= "https";
	protected static final String PROTOCOL_FTP 		= "ftp";
	
	
	protected static final int BUFFER_SIZE =  8192;
	
	
	protected final CacheLogger logger = CacheLoggerFactory.getLogger(getClass());
	
	public CacheData loadRes(CacheKey<?>key,Cache<?>cache) throws CacheException{
		
		try {
			// A string that is not a valid URI is logged and falls through to
			// getStreamFromOtherSource instead of failing.
			URI uri = new URI(key.originalKey().toString());
			String scheme = uri.getScheme();
			if (PROTOCOL_HTTP.equals(scheme) || PROTOCOL_HTTPS.equals(scheme) || PROTOCOL_FTP.equals(scheme)) {
				return getStreamFromNetwork(key,cache);
			} else if (PROTOCOL_FILE.equals(scheme)) {
				return getStreamFromFile(uri,cache);
			}
			
		} catch (URISyntaxException e) {
			logger.error(key.originalKey().toString(),e);
		}
		return getStreamFromOtherSource(key,cache);
	}
	
	protected CacheData getStreamFromOtherSource(CacheKey<?> key,Cache<?> cache) throws CacheException{
		return null;
	}
	
	protected CacheData getStreamFromFile(URI uri,Cache<?> cache) throws CacheException{
		File file;
		try {
			// File(URI) rejects file URIs that are not absolute and hierarchical with
			// IllegalArgumentException, which is turned into CacheException.
			file = new File(uri);
		} catch (IllegalArgumentException e) {
			logger.error(uri.toString(), e);
			throw new CacheException(e.getMessage());
		}
		FileInputStream inputStream;
		try {
			inputStream = new FileInputStream(file);
			return new CacheData(inputStream,file.length());
		} catch (FileNotFoundException e) {
			logger.error(file.getAbsolutePath(), e);
			throw new CacheException(e.getMessage());
		}
	}
	
	
	protected abstract CacheData getStreamFromNetwork(CacheKey<?> key,Cache<?> cache)  throws CacheException;
}
