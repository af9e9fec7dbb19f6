package com.talrolia.cache.util.http;

/**
 * A byte array as a file part (httpmime's ByteArrayBody).
 */
@SuppressWarnings("deprecation")
public class ByteArrayBody extends org.apache.http.entity.mime.content.ByteArrayBody implements ContentBody {

	public ByteArrayBody(final byte[] data, final String filename) {
		super(data, filename);
	}
}
