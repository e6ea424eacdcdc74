/*
 * How mobile applications are chosen: all, a specific list, or by name.
 */
package com.fenvetra.ee.controller.api.constants;

public enum MobileApplicationEntityMatchCriteriaType
{
    ALL_MOBILE_APPLICATIONS,
    SPECIFIC_MOBILE_APPLICATIONS,
    NAME_MATCH
}
