/*
 * Six constants stored in ScheduledReport.scheduledReportLocation. NONE gives an explicit
 * no-location value distinct from null.
 */
package com.fenvetra.ee.controller.api.dto.scheduledreports;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude=true)
@TSCodeGen(exclude=true)
@UiCodeGen
public enum ScheduledReportLocation {
    NONE,
    AD_HOME,
    APPS_ALL_DASHBOARD,
    EUM_WEB_MAIN_DASHBOARD,
    CUSTOM_DASH,
    USER_URL
}
