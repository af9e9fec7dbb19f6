/*
 * Names two multipart modes, STRICT and BROWSER_COMPATIBLE, as plain constants.
 */
package com.talrolia.cache.util.http;

public enum HttpMultipartMode {

    STRICT,

    BROWSER_COMPATIBLE

}
