/*
 * Two ways of aggregating values: as a ratio or as a count.
 */
package com.fenvetra.ee.controller.api.constants;

public enum AggregationType
{
    RATIO,
    COUNT
}
