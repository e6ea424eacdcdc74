package com.fenvetra.ee.controller.api.dto.scheduledreports;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Reuses APP_HEALTH, CUSTOM_DASH and CONTROLLER_AUDIT from ScheduledReportType and adds four
 * further kinds as constants.
 */
@AS3CodeGen(exclude=true)
@TSCodeGen(exclude=true)
@UiCodeGen
public enum UserReportType {
    APP_HEALTH,
    CUSTOM_DASH,
    CONTROLLER_AUDIT,
    HOME_SCREEN,
    ALL_APPS_SUMMARY,
    EUM_APP,
    USER_URL // URL setting for user to generate a report to a user-specified URL
}
