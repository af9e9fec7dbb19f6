/*
 * Adds a root directory and a fixed size to the base settings for a file-backed cache. Two
 * configures are equal only when their idTokens match as CacheConfigure decides and their root
 * directories are equal, while the hash uses just the directory, so equal configures share a hash.
 */
package com.talrolia.cache.core.config;

import com.talrolia.cache.core.CacheListener;
import com.talrolia.cache.download.LoadResource;

import java.io.File;

public class FileCacheConfigure extends CacheConfigure {

	private File rootDir = null;
	private int fixedSize = 0;

	public FileCacheConfigure(long cacheMaxSize, File rootDir, CacheListener listener, int fixedSize,
			LoadResource load) {
		super(cacheMaxSize, listener, load);
		this.rootDir = rootDir;
		this.fixedSize = fixedSize;
	}

	public FileCacheConfigure(File rootDir) {
		// Only the directory is set; size and fixedSize are 0, and listener and loader are null.
		this(0, rootDir, null, 0, null);
	}


	public int getFixedSize() {
		return fixedSize;
	}

	public void setFixedSize(int fixedSize) {
		this.fixedSize = fixedSize;
	}

	public File getRootDir() {
		return rootDir;
	}

	public void setRootDir(File rootDir) {
		this.rootDir = rootDir;
	}

	@Override
	public int hashCode() {
		int hc = 17;
		if (rootDir != null) {
			hc +=rootDir.hashCode();
		}
		return hc;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean rs = false;
		if (obj != null && (obj instanceof  FileCacheConfigure)) {
			FileCacheConfigure confObj = (FileCacheConfigure) obj;
			if (rootDir == null && confObj.rootDir == null && super.equals(confObj) ) {
				rs = true;
			} else if ((rootDir != null || confObj.rootDir != null) && ( rootDir != null && super.equals(confObj))) {
				rs = rootDir.equals(confObj.rootDir);
			}

		}
		return rs;
	}
	
}
