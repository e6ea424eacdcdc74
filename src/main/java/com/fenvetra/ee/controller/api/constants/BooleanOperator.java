/*
 * The boolean connectives AND and OR.
 */
package com.fenvetra.ee.controller.api.constants;

public enum BooleanOperator
{
    AND,
    OR
}
