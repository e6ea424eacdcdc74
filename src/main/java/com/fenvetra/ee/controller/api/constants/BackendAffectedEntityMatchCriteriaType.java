/*
 * Criteria for choosing affected backends: all, specific ones, or a name match.
 */
package com.fenvetra.ee.controller.api.constants;

public enum BackendAffectedEntityMatchCriteriaType
{
    ALL_BACKENDS,
    SPECIFIC_BACKENDS,
    NAME_MATCH
}
