/*
 * Declares a check of whether a health rule's condition tree agrees with a condition expression
 * string.
 */
package com.appdynamics.alerting.healthrules.parser;

import com.fenvetra.ee.controller.api.dto.policies.APolicyCondition;

public interface HealthRuleConditionExpressionTreeValidator {

    boolean validateConditionTree(APolicyCondition condition, String conditionExpression);
}
