package com.talrolia.cache.util.http;

/**
 * The mime type, charset, transfer encoding and length of a body part (httpmime's descriptor).
 */
public interface ContentDescriptor extends org.apache.http.entity.mime.content.ContentDescriptor {

}
