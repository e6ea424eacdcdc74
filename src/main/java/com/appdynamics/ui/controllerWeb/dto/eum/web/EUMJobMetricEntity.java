/*
 * Keeps template metric definitions for synthetic job metrics, keyed by short names, whose paths
 * leave the job segment empty. buildMetricQuery looks up a template, fills in the segment for one
 * job's add id, rebuilds the full path and sets whether graph data is fetched.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;

import java.util.HashMap;
import java.util.Map;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMJobMetricEntity {

	// metric consts
	public static final String JOB_EXECUTIONS = "jobExecutions";
	public static final String JOB_EXECUTIONS_METRIC = "Job Executions";
	public static final String BILLABLE_TIME = "billableTime";
	public static final String BILLABLE_TIME_AVERAGE = "billableTimeAverage";
	public static final String BILLABLE_TIME_TOTAL = "billableTimeTotal";
	public static final String BILLABLE_TIME_METRIC = "Billable Time (sec)";

	private static final String PREFIX_1 = BusinessTransactionMetrics.MONITOR_NAME;
	private static final String PREFIX_2 = "Application Diagnostic Data";
	
	/**
	 * Index of the empty placeholder segment in each template path array.
	 */
	private static final int JOB_ADD_ID_PATH_POS = 2;  // addId path position

	/**
	 * Filled once in the static block; BILLABLE_TIME_AVERAGE has no entry here, so
	 * buildMetricQuery returns null for it.
	 */
	private static Map<String, EUMMetricViewDataDefinition> METRIC_DEFINITIONS = new HashMap<String, EUMMetricViewDataDefinition>();

	static {
		METRIC_DEFINITIONS.put(JOB_EXECUTIONS, new EUMMetricViewDataDefinition(JOB_EXECUTIONS, new String[] { PREFIX_1, PREFIX_2,  "", JOB_EXECUTIONS_METRIC}, false, false));
		METRIC_DEFINITIONS.put(BILLABLE_TIME, new EUMMetricViewDataDefinition(BILLABLE_TIME, new String[] { PREFIX_1, PREFIX_2, "", BILLABLE_TIME_METRIC }, false, false));
		// Shares the same path segments as BILLABLE_TIME and differs only in its name.
		METRIC_DEFINITIONS.put(BILLABLE_TIME_TOTAL,
				new EUMMetricViewDataDefinition(BILLABLE_TIME_TOTAL, new String[] { PREFIX_1, PREFIX_2, "", BILLABLE_TIME_METRIC }, false, false));
	}

	/**
	 *  create a metric definition for the input id and metric type
	 * @param metricName
	 * @param addId
	 * @param fetchGraphData
	 * @return
	 */
	public static EUMMetricViewDataDefinition buildMetricQuery(String metricName, long addId, boolean fetchGraphData) {
		EUMMetricViewDataDefinition metDef = METRIC_DEFINITIONS.get(metricName);
		// Unknown metric names yield null, so callers must check the result.
		if (metDef == null) {
			return null;
		}
		// Edits go to the object built by the copy constructor rather than to the stored template.
		EUMMetricViewDataDefinition copy = new EUMMetricViewDataDefinition(metDef);
		String[] pathSeg = copy.getMetricPathSegments();
		// For addId 42 this gives "Synthetic Job:42" in the placeholder position.
		String jobAddIdSeg = "Synthetic Job:" + Long.toString(addId);
		pathSeg[JOB_ADD_ID_PATH_POS] = jobAddIdSeg;
		// Called after the segment is set so the full path is built from the filled-in segments.
		copy.constructFullMetricPath();
		copy.setFetchGraphData(fetchGraphData);
		return copy;
	}
	
}
