package com.talrolia.cache.util.http;

import java.io.File;

/**
 * A whole file as a part (httpmime's FileBody).
 */
public class FileBody extends org.apache.http.entity.mime.content.FileBody implements ContentBody {

	public FileBody(final File file) {
		super(file);
	}
}
