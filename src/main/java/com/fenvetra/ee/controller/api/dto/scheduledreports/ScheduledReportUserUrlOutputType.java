/*
 * Two constants for a user-URL report's output type; the trailing comma after the last one is
 * legal Java and has no effect.
 */
package com.fenvetra.ee.controller.api.dto.scheduledreports;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude=true)
public enum ScheduledReportUserUrlOutputType {
    EMAIL,
    JIRA_ARCHIVE_OAUTH,
}
