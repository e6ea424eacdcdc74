/*
 * How affected machines are chosen: all, specific ones, or those of a tier.
 */
package com.fenvetra.ee.controller.api.constants;

public enum SimAffectedEntityMatchCriteriaType
{
    ALL_MACHINES,
    SPECIFIC_MACHINES,
    MACHINES_OF_SPECIFIC_TIER
}
