/*
 * Authentication an HTTP request action sends: none or basic.
 */
package com.fenvetra.ee.controller.api.constants;

public enum HttpRequestActionAuthType
{
    NONE,
    BASIC
}
