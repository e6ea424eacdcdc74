/*
 * Names the two condition kinds; APolicyCondition uses them as the type property that selects a
 * condition's Jackson subtype.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The kinds of policy conditions.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public enum APolicyConditionType {
    POLICY_LEAF_CONDITION,
    POLICY_BOOLEAN_CONDITION
}
