/*
 * Scopes over which a condition is evaluated: per node or across a tier.
 */
package com.fenvetra.ee.controller.api.constants;

public enum EvaluationScopeType
{
    ALL_NODES,
    ANY_NODE,
    TIER_AVERAGE,
    TIER_PERCENTAGE,
    TIER_COUNT
}
