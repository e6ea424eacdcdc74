/*
 * Three output formats, PDF, JSON and CSV, kept in ScheduledReport's reportFormat field.
 */
package com.fenvetra.ee.controller.api.dto.scheduledreports;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude=true)
@TSCodeGen(exclude=true)
@UiCodeGen
public enum ScheduledReportFormat {
    PDF,
    JSON,
    CSV
}
