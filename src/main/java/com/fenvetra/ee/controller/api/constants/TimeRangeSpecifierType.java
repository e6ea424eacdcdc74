/*
 * Ways to bound a time range: before now, relative to given times, or all.
 */
package com.fenvetra.ee.controller.api.constants;

public enum TimeRangeSpecifierType
{
    BEFORE_NOW,
    BEFORE_TIME,
    AFTER_TIME,
    BETWEEN_TIMES,
    ALL,
    NON_RESTRICTIVE_ALL
}
