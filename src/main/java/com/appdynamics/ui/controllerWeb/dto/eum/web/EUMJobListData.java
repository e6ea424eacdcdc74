/*
 * Holds one job row for the UI: a synthetic schedule configuration, its metric views keyed by
 * name, and a flag for a private agent.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.eumcloud.synthetic.EUMCloudSynthScheduleConfig;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EUMJobListMetrics;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;

import java.util.Map;

@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMJobListData {
	private EUMCloudSynthScheduleConfig config;
	/**
	 * Ties the map's keys to the EUMJobListMetrics constants for the generated TypeScript type.
	 */
	@TSCodeGen(hashmapConstants=EUMJobListMetrics.class)
	private Map<String, MetricViewData> metrics;
	
	/**
	 * Public field with no accessors, unlike the other two fields.
	 */
	public boolean hasPrivateAgent;

	public EUMCloudSynthScheduleConfig getConfig() {
		return config;
	}

	public void setConfig(EUMCloudSynthScheduleConfig config) {
		this.config = config;
	}

	public Map<String, MetricViewData> getMetrics() {
		return metrics;
	}

	public void setMetrics(Map<String, MetricViewData> metrics) {
		this.metrics = metrics;
	}
}
