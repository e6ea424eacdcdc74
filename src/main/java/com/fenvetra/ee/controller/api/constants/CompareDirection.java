/*
 * Direction of a comparison: whether a value lies above or below.
 */
package com.fenvetra.ee.controller.api.constants;

public enum CompareDirection
{
    ABOVE,
    BELOW
}
