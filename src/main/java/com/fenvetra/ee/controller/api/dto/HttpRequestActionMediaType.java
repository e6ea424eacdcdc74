/*
 * A scoped configuration object for an HTTP request action's media type, with no fields of its own
 * beyond its base class.
 */
package com.fenvetra.ee.controller.api.dto;

public class HttpRequestActionMediaType extends AScopedConfigObject
{
    private static final long serialVersionUID = 1L;
}
