/*
 * Comparison operators for name/value filters: equals, not equals, or LIKE.
 */
package com.fenvetra.ee.controller.api.constants;

public enum NameValueOperatorType
{
    EQ,
    NOT_EQ,
    LIKE
}
