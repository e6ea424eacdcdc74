/*
 * Job state shown in the UI; the job-history mapper produces MISSING when the server record is
 * null.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.record;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum AnalyticsSlmJobHistoryStatus {
    MISSING, WAITING, SUCCESS, ERROR, IN_MEMORY_RECORD
}
