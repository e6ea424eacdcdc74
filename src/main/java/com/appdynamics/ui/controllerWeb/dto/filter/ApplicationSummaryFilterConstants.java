/*
 * Shared string constants for the application summary filter, one map key and one summary type,
 * kept as compile-time constants so each use reads identical text.
 */
package com.appdynamics.ui.controllerWeb.dto.filter;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TypeScriptConstantClass
@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationSummaryFilterConstants {

    // Map keys:
    public static final String INCIDENT_SUMMARY = "incidentSummary";

    // Incident Summary types:
    public static final String ALL = "all";

}
