/*
 * How affected infrastructure is chosen: application, all or specific tiers, or nodes.
 */
package com.fenvetra.ee.controller.api.constants;

public enum InfrastructureAffectedEntityMatchCriteriaType
{
    APPLICATION,
    ALL_TIERS,
    SPECIFIC_TIERS,
    NODES
}
