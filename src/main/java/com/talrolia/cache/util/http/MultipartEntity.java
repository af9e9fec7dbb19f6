/*
 * Keeps part names and bodies in two parallel lists. On every HttpEntity call it builds a new
 * httpmime entity from them, with one boundary fixed for the object's life. This way length,
 * content type and written body agree across calls, even after parts are removed.
 */
package com.talrolia.cache.util.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * A multipart/form-data entity built by httpmime's MultipartEntityBuilder from the parts added so
 * far; unlike httpmime's MultipartEntity its parts can be removed again (removeAllPart).
 */
public class MultipartEntity implements HttpEntity {

	/**
	 * A random UUID without dashes: 32 hex characters.
	 */
	private final String boundary = UUID.randomUUID().toString().replace("-", "");
	private final List<String> names = new ArrayList<String>();
	private final List<ContentBody> bodies = new ArrayList<ContentBody>();

	public void addPart(final String name, final ContentBody contentBody) {
		names.add(name);
		bodies.add(contentBody);
	}

	public void removeAllPart() {
		names.clear();
		bodies.clear();
	}

	private HttpEntity build() {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setBoundary(boundary);
		for (int i = 0; i < names.size(); i++) {
			// The cast works for this package's ByteArrayBody, FileBody, InputStreamBody and
			// StringBody because each extends an httpmime body.
			builder.addPart(names.get(i), (org.apache.http.entity.mime.content.ContentBody) bodies.get(i));
		}
		return builder.build();
	}

	public boolean isRepeatable() {
		return build().isRepeatable();
	}

	public boolean isChunked() {
		return build().isChunked();
	}

	public long getContentLength() {
		return build().getContentLength();
	}

	public Header getContentType() {
		return build().getContentType();
	}

	public Header getContentEncoding() {
		return null;
	}

	public InputStream getContent() throws IOException {
		return build().getContent();
	}

	public void writeTo(final OutputStream outstream) throws IOException {
		build().writeTo(outstream);
	}

	public boolean isStreaming() {
		// Taken from the built entity: streaming exactly when it can't be repeated.
		return !isRepeatable();
	}

	@Deprecated
	public void consumeContent() throws IOException {
	}
}
