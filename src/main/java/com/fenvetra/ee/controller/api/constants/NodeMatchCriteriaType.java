/*
 * Criteria for matching nodes; the constant names are used exactly as spelled.
 */
package com.fenvetra.ee.controller.api.constants;

public enum NodeMatchCriteriaType
{
    ANY,
    SPECIFC,
    NODES_OF_SPECIFC_TIERS,
    CUSTOM,
    SPECFIC,
    SPECFC_PLACEHOLDER_UNUSED
}
