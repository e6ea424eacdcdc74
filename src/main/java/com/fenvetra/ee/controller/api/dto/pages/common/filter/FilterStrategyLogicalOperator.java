/*
 * Defines exactly two constants, AND and OR, naming how filter conditions combine; code that
 * switches on this enum needs only these two cases.
 */
package com.fenvetra.ee.controller.api.dto.pages.common.filter;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/** Represents the logical AND/OR operators. */
@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public enum FilterStrategyLogicalOperator {
    AND,
    OR
}
