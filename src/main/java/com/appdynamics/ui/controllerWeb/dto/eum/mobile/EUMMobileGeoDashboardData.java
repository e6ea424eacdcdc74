/*
 * Carries the geo dashboard's metric results as a public map from a metric key to its
 * MetricViewData, annotated to take its key constants from EUMMobileGeoDashboardMetrics; the map
 * is null until assigned.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;

import java.util.Map;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileGeoDashboardData {
    @TSCodeGen(hashmapConstants = EUMMobileGeoDashboardMetrics.class)
    public Map<String, MetricViewData> metrics;
}
