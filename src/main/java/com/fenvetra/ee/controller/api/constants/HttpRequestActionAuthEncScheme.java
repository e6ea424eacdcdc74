/*
 * Schemes for encoding an HTTP request action's authentication: none, basic or SCS.
 */
package com.fenvetra.ee.controller.api.constants;

public enum HttpRequestActionAuthEncScheme
{
    NONE,
    BASIC,
    SCS
}
