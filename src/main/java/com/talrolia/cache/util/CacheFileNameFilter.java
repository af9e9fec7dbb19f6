/*
 * Accepts only non-empty file names that do not end in ".tmp".
 */
package com.talrolia.cache.util;

import java.io.File;
import java.io.FilenameFilter;

public class CacheFileNameFilter implements FilenameFilter{

		@Override
		public boolean accept(File dir, String name) {
			return (name != null && name.length() != 0 && !name.endsWith(".tmp"));
		}
		
}
