/*
 * Offers the two compliance period lengths, weekly and monthly, as plain constants.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum CompliancePeriod {
    WEEKLY,
    MONTHLY
}
