/*
 * Declares two constants, EXCLUDE and INCLUDE, that mark how an audit filter applies.
 */
package com.fenvetra.ee.controller.api.dto.scheduledreports;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude=true)
@TSCodeGen(exclude=true)
@UiCodeGen
public enum AuditFilterType {
    EXCLUDE,
    INCLUDE
}
