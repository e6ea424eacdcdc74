/*
 * Five constants naming user-URL report settings. The trailing comma after OUTPUT_AUTH is legal
 * and declares nothing further.
 */
package com.fenvetra.ee.controller.api.dto.scheduledreports;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude=true)
public enum ScheduledReportUserUrlSetting {
    REPORT_URL,
    OUTPUT_TYPE,
    OUTPUT_URL,
    OUTPUT_REFID,
    OUTPUT_AUTH,
}
