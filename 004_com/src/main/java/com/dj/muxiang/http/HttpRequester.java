/*
 * Contract for sending POST and GET requests with headers; each returns an HttpResponse or throws
 * on failure.
 */
package com.dj.muxiang.http;

import java.util.Map;

public interface HttpRequester {

    HttpResponse post(String url, byte[] body,
                      Map<String, String> headers) throws Exception;

    HttpResponse get(String url,
                     Map<String, String> headers) throws Exception;

}
