package com.talrolia.cache.util.http;

import com.talrolia.cache.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A stream part of a known length (httpmime's InputStreamBody has no length): only the first
 * length bytes of the stream are sent.
 */
public class InputStreamBody extends org.apache.http.entity.mime.content.InputStreamBody implements ContentBody {

	private final long length;

	public InputStreamBody(final InputStream in, final long length, final String filename) {
		super(in, filename);
		this.length = length;
	}

	@Override
	public void writeTo(final OutputStream out) throws IOException {
		StreamUtil.copyReadStream(getInputStream(), out, length);
	}

	@Override
	public long getContentLength() {
		return length;
	}
}
