/*
 * How affected JMX entities are chosen: all, by nodes, or by instance name.
 */
package com.fenvetra.ee.controller.api.constants;

public enum JMXAffectedEntityMatchCriteriaType
{
    ALL,
    NODES,
    JMX_INSTANCE_NAME
}
