/*
 * Client for the analytics metric service at SERVICE_PATH_METRICS that maps create, update, bulk
 * update, list, delete and two id lookups onto POST and GET suffixes.
 */
package com.appdynamics.restuiserviceclient.analytics;

import com.appdynamics.analytics.controller.dto.scheduledquery.AnalyticsScheduledQueryReport;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fenvetra.ee.controller.api.dto.analytics.query.AnalyticsScheduledQueryRequest;

public class AnalyticsMetricUiServiceClient extends AControllerRestServiceClient {

	public AnalyticsMetricUiServiceClient(ControllerInfo controllerInfo) {
		super(controllerInfo);
	}

	@Override
	public String getServiceUrl() {
		return AnalyticsServicePaths.SERVICE_PATH_METRICS;
	}

	public void createAnalyticsMetric(AnalyticsScheduledQueryRequest aSQText) {
		// A null result argument is passed, so nothing is returned to the caller.
		readPostUrl("create", aSQText, null);
	}

	public AnalyticsScheduledQueryReport updateAnalyticsMetric(AnalyticsScheduledQueryRequest aSQText) {
		// An anonymous Jackson TypeReference subclass names the result type here instead of an
		// empty instance.
		return readPostUrl("update", aSQText,
				new TypeReference<AnalyticsScheduledQueryReport>() {
				});
	}

	public AnalyticsScheduledQueryReport[] updateMultipleAnalyticsMetric(AnalyticsScheduledQueryRequest[] aSQText) {
		// The empty suffix posts the whole request array without a named action.
		return readPostUrl("", aSQText, new TypeReference<AnalyticsScheduledQueryReport[]>() {
		});
	}

	public AnalyticsScheduledQueryReport[] getAllAnalyticsMetrics() {
		// Unlike the POST calls, these GET calls pass an extra true argument to readGetUrl.
		return readGetUrl("getAnalyticsScheduledQueryReports", true,
				new TypeReference<AnalyticsScheduledQueryReport[]>() {
				});
	}

	public void deleteAnalyticsMetric(AnalyticsScheduledQueryRequest aSQText) {
		readPostUrl("delete", aSQText, null);
	}

	public String getAnalyticsAppId() {
		// The empty String only marks the expected type, and the helper's result is cast to
		// String.
		return (String) readGetUrl("getAnalyticsAppId", true, new String());
	}

	public String getAnalyticsTierId() {
		return (String) readGetUrl("getAnalyticsTierId", true, new String());
	}
}
