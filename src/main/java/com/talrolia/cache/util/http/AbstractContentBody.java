package com.talrolia.cache.util.http;

/**
 * Base of the body parts: httpmime's AbstractContentBody seen as this package's ContentBody.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractContentBody extends org.apache.http.entity.mime.content.AbstractContentBody implements ContentBody {

	public AbstractContentBody(final String mimeType) {
		super(mimeType);
	}
}
