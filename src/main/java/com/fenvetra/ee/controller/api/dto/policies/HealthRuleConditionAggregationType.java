package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.BooleanOperator;

/**
 * Describes the aggregation of Health Rule Conditions.
 * Values are:
 * <ul>
 *  <li>ALL - any subgroup of conditions that contain this condition will use the AND operator
 *  <li>ANY - any subgroup of conditions that contain this condition will use the OR operator
 *  <li>CUSTOM - any subgroup of conditions that contain this condition will use a custom mechanism  
 * </ul>
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public enum HealthRuleConditionAggregationType {
	/**
	 * This triggers only when all conditions evaluate to true
	 */
	ALL, 
	/**
	 * This triggers when any condition evaluates to true
	 */
	ANY,
	/**
	 * Controller would resolve this
	 */
	CUSTOM;
	
	/**
	 * Only AND and OR have a counterpart; every other operator gives null. A null argument throws
	 * NullPointerException from the switch.
	 */
	public static HealthRuleConditionAggregationType getHealthRuleConditionAggregationType(BooleanOperator booleanOperator) {
		switch(booleanOperator) {
		case AND:
			return ALL;
		case OR:
			return ANY;
		default:
			return null;
		}
	}
	
	/**
	 * CUSTOM has no boolean operator and gives null. A null argument throws NullPointerException
	 * from the switch.
	 */
	public static BooleanOperator getBooleanOperatorForConditionAggregationType(HealthRuleConditionAggregationType aggregationType) {
		switch(aggregationType) {
		case ALL:
			return BooleanOperator.AND;
		case ANY:
			return BooleanOperator.OR;
		default:
			return null;
		}
	}
}
