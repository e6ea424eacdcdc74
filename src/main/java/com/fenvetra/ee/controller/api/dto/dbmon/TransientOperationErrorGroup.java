/*
 * Six enum constants with no ids or fields, so code that stores one depends on its name or
 * declaration order to read it back.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude=true)
public enum TransientOperationErrorGroup {
    JDBC_ERROR,
    EXPLAIN_PLAN_NOT_SUPPORTED,
    UNABLE_TO_LOAD_ERROR_LOG,
    MISCONFIGURED_LOG_ERROR,
    EMPTY_LOG_ERROR,
    DEFAULT_ERROR_CODE;
}
