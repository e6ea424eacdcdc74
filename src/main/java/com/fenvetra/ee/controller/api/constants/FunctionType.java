package com.fenvetra.ee.controller.api.constants;

/**
 * Function applied to the metric values of a condition or expression.
 */
public enum FunctionType
{
    VALUE,
    MIN,
    MAX,
    SUM,
    COUNT,
    CURRENT,
    GROUP_COUNT,
    OCCURRENCES
}
