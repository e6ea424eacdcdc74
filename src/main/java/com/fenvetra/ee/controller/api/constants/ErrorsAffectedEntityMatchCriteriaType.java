/*
 * Criteria for choosing affected errors: all, specific ones, by tier, or custom.
 */
package com.fenvetra.ee.controller.api.constants;

public enum ErrorsAffectedEntityMatchCriteriaType
{
    ALL,
    SPECIFIC,
    ERRORS_OF_SPECIFIC_TIERS,
    CUSTOM
}
