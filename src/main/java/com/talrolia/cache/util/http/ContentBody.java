/*
 * Extends ContentDescriptor with a file name and a way to write the body to a stream.
 */
package com.talrolia.cache.util.http;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody  extends ContentDescriptor{

    String getFilename();

    void writeTo(OutputStream out) throws IOException;

}
