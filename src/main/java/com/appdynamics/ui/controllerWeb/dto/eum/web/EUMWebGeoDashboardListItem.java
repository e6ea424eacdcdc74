/*
 * Holds one row of the web geo dashboard list, with a nullable Long for each page, AJAX and timing
 * measure. A static set collects the metric names the row draws on. A static block fills it once,
 * when the class loads, adding each web metric name together with its synthetic counterpart from
 * EUMCloudMetricNames.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.eumcloud.util.EUMCloudMetricNames;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EUMGeoDashboardListItemBase;

import java.util.HashSet;
import java.util.Set;

@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMWebGeoDashboardListItem extends EUMGeoDashboardListItemBase {

	/**
	 * Static and mutable, so the set is shared by every instance and anything that adds to it
	 * changes it for all readers.
	 */
	@TSCodeGen(exclude=true)
	public static Set<String> METRIC_NAMES = new HashSet<String>();

	/**
	 * Boxed Long, so this field and those below can be null, unlike a primitive long.
	 */
	public Long pageRequests;

	public Long pageRequestsPerMinute;

	public Long endUserResponseTime;

	public Long visuallyCompleteTime;

	public Long domReadyTime;

	public Long firstByteTime;

	public Long pageViewsWithJavascriptErrors;

	public Long pageViewsWithJavascriptErrorsPerMinute;

	public Long serverConnectionTime;

	public Long responseAvailableTime;

	public Long frontEndTime;

	public Long htmlDownloadTime;

	public Long domBuildingTime;

	public Long htmlDownloadAndDomBuildingTime;

	public Long resourceFetchTime;

	public Long ajaxResponseDownloadTime;

	public Long ajaxCallbackExecutionTime;

	public Long ajaxRequestErrorsPerMinute;


	/**
	 * Adds both the plain name and the synthetic name EUMCloudMetricNames maps it to; the HashSet
	 * keeps a single copy when two calls produce the same string.
	 */
	private static void addWebMetricName(String metricName) {
		METRIC_NAMES.add(metricName);
		METRIC_NAMES.add(EUMCloudMetricNames.mapToSyntheticLongMetricName(metricName));
	}

	static {
		// Eighteen calls add up to thirty-six names, fewer if any synthetic mapping repeats an
		// earlier string.
		addWebMetricName("Page Requests per Minute");
		addWebMetricName("End User Response Time (ms)");
		addWebMetricName("Visually Complete Time (ms)");
		addWebMetricName("DOM Ready Time (ms)");
		addWebMetricName("First Byte Time (ms)");
		addWebMetricName("Page views with JavaScript Errors per Minute");
		addWebMetricName("Server Connection Time (ms)");
		addWebMetricName("Response Available Time (ms)");
		addWebMetricName("Front End Time (ms)");
		addWebMetricName("HTML Download Time (ms)");
		addWebMetricName("DOM Building Time (ms)");
		addWebMetricName("HTML Download and DOM Building Time (ms)");
		addWebMetricName("Document Ready Time (ms)");
		addWebMetricName("Resource Fetch Time (ms)");
		addWebMetricName("Page Render Time (ms)");
		addWebMetricName("AJAX Response Download Time (ms)");
		addWebMetricName("AJAX Callback Execution Time (ms)");
		addWebMetricName("AJAX Request Errors per Minute");
	}
}
