package com.fenvetra.ee.util.httpclient;

/**
 * HTTP methods supported by the http client wrapper.
 */
public enum HttpOperation
{
    GET,
    POST,
    PUT,
    DELETE
}
