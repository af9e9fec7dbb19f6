/*
 * Wraps text in the given charset as a form part, usable both as this package's ContentBody and as
 * an httpmime body.
 */
package com.talrolia.cache.util.http;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * A text part (httpmime's StringBody).
 */
@SuppressWarnings("deprecation")
public class StringBody extends org.apache.http.entity.mime.content.StringBody implements ContentBody {

	public StringBody(final String text, final Charset charset) throws UnsupportedEncodingException {
		super(text, charset);
	}
}
