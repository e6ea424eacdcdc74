/*
 * How affected information points are chosen: all, a specific list, or by name.
 */
package com.fenvetra.ee.controller.api.constants;

public enum InfoPointAffectedEntityMatchCriteriaType
{
    ALL_INFO_POINTS,
    SPECIFIC_INFO_POINTS,
    NAME_MATCH
}
