package com.appdynamics.alerting.healthrules.metadata;

/**
 * Severity of a health rule condition.
 */
public enum HealthRuleConditionType {
    CRITICAL, WARNING;
}
