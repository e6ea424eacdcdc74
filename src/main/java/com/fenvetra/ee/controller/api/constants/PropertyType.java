/*
 * Value types a property can hold: string, boolean, integer, floating point, file.
 */
package com.fenvetra.ee.controller.api.constants;

public enum PropertyType
{
    STRING,
    BOOLEAN,
    INTEGER,
    FLOATING_POINT,
    FILE
}
