/*
 * Four constants for ScheduledReport's type field. This enum is separate from UserReportType,
 * though the two share three names.
 */
package com.fenvetra.ee.controller.api.dto.scheduledreports;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude=true)
@TSCodeGen(exclude=true)
@UiCodeGen
public enum ScheduledReportType {
    APP_HEALTH,
    CUSTOM_DASH,
    CONTROLLER_AUDIT,
    ANY_PAGE
}
