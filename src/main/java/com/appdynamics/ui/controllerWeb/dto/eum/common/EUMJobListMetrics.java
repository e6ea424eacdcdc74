/*
 * Builds metric query definitions for one job, identified by jobAddId, through
 * EUMJobMetricEntity.buildMetricQuery. The constructor fills the definitions, and
 * getBillableTimeTotalMetricDefinition wraps the total one for callers that expect an array.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMJobMetricEntity;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMJobListMetrics {
	/**
	 * Each TSCodeGen fieldName equals the name string passed to buildMetricQuery for that field,
	 * for example "jobExecutions".
	 */
	@TSCodeGen(fieldName = "jobExecutions")
	public EUMMetricViewDataDefinition JOB_EXECUTIONS;
	
	@TSCodeGen(fieldName = "billableTime")
	public EUMMetricViewDataDefinition BILLABLE_TIME;
	
	@TSCodeGen(fieldName = "billableTimeAverage")
	public EUMMetricViewDataDefinition BILLABLE_TIME_AVERAGE;
	
	@TSCodeGen(fieldName = "billableTimeTotal")
	public EUMMetricViewDataDefinition BILLABLE_TIME_TOTAL;
	
	public EUMJobListMetrics(long jobAddId) {
		// The third argument is true for executions and billable time but false for the total; its
		// meaning lives in buildMetricQuery.
		JOB_EXECUTIONS = EUMJobMetricEntity.buildMetricQuery("jobExecutions", jobAddId, true);
        BILLABLE_TIME = EUMJobMetricEntity.buildMetricQuery("billableTime", jobAddId, true);
        BILLABLE_TIME_TOTAL = EUMJobMetricEntity.buildMetricQuery("billableTimeTotal", jobAddId, false);
	}
	
	/**
	 * Returns a fresh one-element array on each call, holding the same definition object the field
	 * holds.
	 */
	public EUMMetricViewDataDefinition[] getBillableTimeTotalMetricDefinition() {
		return new EUMMetricViewDataDefinition[] { BILLABLE_TIME_TOTAL };
	}
}
