/*
 * Carries the geo dashboard's metric values keyed by metric name; the map stays null until a
 * caller assigns it.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;

import java.util.Map;

@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMWebGeoDashboardData {

	/**
	 * The hashmapConstants attribute points code generation at EUMWebGeoDashboardMetrics as the
	 * source of the map's keys.
	 */
	@TSCodeGen(hashmapConstants=EUMWebGeoDashboardMetrics.class)
	public Map<String, MetricViewData> metrics;

}
