/*
 * Criteria for choosing affected BT entities: all, by tier, specific ones, or custom.
 */
package com.fenvetra.ee.controller.api.constants;

public enum BTAffectedEntityMatchCriteriaType
{
    ALL,
    BTS_OF_SPFICIC_TIERS,
    SPECIFIC,
    CUSTOM
}
