/*
 * Deprecated five-value job outcome enum, excluded from TypeScript code generation.
 */
package com.appdynamics.ui.api.eum.synthetic.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;

@Deprecated
@TSCodeGen(exclude = true)
public enum EumJobStatus {
    OK,
    FAILED,
    WARNING,
    BROKEN,
    INTERNAL_ERROR
    ;

}
