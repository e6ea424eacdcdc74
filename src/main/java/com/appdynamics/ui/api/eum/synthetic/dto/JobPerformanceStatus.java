/*
 * Three-level performance state for a synthetic job, excluded from TypeScript generation.
 */
package com.appdynamics.ui.api.eum.synthetic.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum JobPerformanceStatus {

    OK, WARNING, CRITICAL

}
