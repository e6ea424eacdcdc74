/*
 * Declares two ways to build a health rule's condition tree: from an array of leaf conditions
 * joined by one operator, or from a text expression over leaves looked up by short name.
 */
package com.appdynamics.alerting.healthrules.parser;

import com.fenvetra.ee.controller.api.constants.BooleanOperator;
import com.fenvetra.ee.controller.api.dto.policies.APolicyCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;
import java.util.Map;

public interface HealthRuleConditionExpressionTreeBuilder {

    APolicyCondition buildConditionExpressionTreeForSingleOperator(PolicyLeafCondition[] policyLeafConditions, BooleanOperator booleanOperator);

    APolicyCondition buildConditionExpressionTreeForExpression(Map<String,PolicyLeafCondition> shortNameVsLeafCondition, String conditionExpression);
}
