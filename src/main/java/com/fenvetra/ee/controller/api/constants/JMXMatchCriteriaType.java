/*
 * How JMX items are matched: any, specific ones, or custom criteria.
 */
package com.fenvetra.ee.controller.api.constants;

public enum JMXMatchCriteriaType
{
    ANY,
    SPECIFIC,
    CUSTOM
}
