/*
 * Reporting period of a UI performance record, translated case by case from the server's period
 * enum.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.record;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum AnalyticsReportingPeriod {
    DAILY, WEEKLY, MONTHLY
}
