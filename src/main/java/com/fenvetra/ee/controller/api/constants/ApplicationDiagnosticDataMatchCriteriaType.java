/*
 * Ways of choosing application diagnostic data: all, specific items, tiers, mobile applications,
 * or a name match.
 */
package com.fenvetra.ee.controller.api.constants;

public enum ApplicationDiagnosticDataMatchCriteriaType
{
    ALL_ADDS,
    SPECIFIC_ADDS,
    SPECIFIC_TIERS,
    SPECIFIC_MOBILE_APPLICATIONS,
    NAME_MATCH
}
