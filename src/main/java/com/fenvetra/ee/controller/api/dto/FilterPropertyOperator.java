/*
 * Lists the operators a filter property can carry, from NONE through a min-and-max range.
 */
package com.fenvetra.ee.controller.api.dto;

public enum FilterPropertyOperator
{
    NONE,
    EQUALS,
    CONTAINS,
    GREATER,
    GREATER_OR_EQUAL,
    LESS,
    LESS_OR_EQUAL,
    BETWEEN_MIN_AND_MAX;
}
