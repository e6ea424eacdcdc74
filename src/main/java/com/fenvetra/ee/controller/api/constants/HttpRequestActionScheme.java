/*
 * URL scheme of an HTTP request action, plain HTTP or HTTPS.
 */
package com.fenvetra.ee.controller.api.constants;

public enum HttpRequestActionScheme
{
    HTTP,
    HTTPS
}
