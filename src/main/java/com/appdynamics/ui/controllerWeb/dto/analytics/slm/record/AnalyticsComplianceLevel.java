/*
 * Severity grades for a UI performance record; the mapper fills them by matching server constant
 * names.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.record;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum AnalyticsComplianceLevel {
    NORMAL, WARNING, CRITICAL
}
