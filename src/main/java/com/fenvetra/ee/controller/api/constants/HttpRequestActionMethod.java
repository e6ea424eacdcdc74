/*
 * HTTP methods an HTTP request action can be sent with.
 */
package com.fenvetra.ee.controller.api.constants;

public enum HttpRequestActionMethod
{
    GET,
    POST,
    PUT,
    DELETE,
    HEAD
}
