/*
 * Criteria for choosing components: all, specific ones, or a name match.
 */
package com.fenvetra.ee.controller.api.constants;

public enum ComponentMatchCriteriaType
{
    ALL,
    SPECIFIC,
    NAME_MATCH
}
