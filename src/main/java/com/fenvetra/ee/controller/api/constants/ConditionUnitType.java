/*
 * Units a condition threshold is expressed in: absolute, or relative to a baseline or a parent
 * entity.
 */
package com.fenvetra.ee.controller.api.constants;

public enum ConditionUnitType
{
    ABSOLUTE,
    BASELINE_STANDARD_DEVIATION,
    BASELINE_PERCENTAGE,
    BASELINE_PERCENTILE,
    BASELINE_VALUE,
    PARENT_ENTITY_PERCENTAGE
}
