/*
 * Accessors only. SimpleHttpClient reads getParams() before getResults() and skips either one when
 * it is null.
 */
package com.dalneno.common.http;

import java.util.Map;

/**
 * One request for an {@link IHttpClient}: getBody() is the address, getParams() and getResults()
 * are the name/value pairs sent with it.
 */
public interface IRequest {

    String getBody();

    Map<String, String> getParams();

    Map<String, String> getResults();
}
