/*
 * Reads three home-page views (all-application performance, custom dashboards, database servers),
 * each by a GET with the caller's time range put into the query string unchanged. Each method
 * converts a null reply into a RuntimeException, so callers never get null.
 */
package com.appdynamics.restuiserviceclient.common;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.api.apm.app.AllAppPerformanceViewData;
import com.appdynamics.ui.common.api.entity.UiEntity;
import com.appdynamics.ui.controllerWeb.dto.home.DatabasesViewData;

/**
 * Fetch Home views: App perf, custom dashboards and DB servers pages
 * 
 * 
 */

public class HomeUiServiceClient extends AControllerRestServiceClient {

	public HomeUiServiceClient(ControllerInfo c) {
		super(c);
	}

	@Override
	public String getServiceUrl() {
		return "home";
	}

	/** Fetches the performance view data of all applications */
	public AllAppPerformanceViewData getAllAppPerformanceViewData(
			String timeRange) {
		// timeRange is concatenated as given, so any escaping must be done by the caller.
		AllAppPerformanceViewData data = readGetUrl(
				"getAllAppPerformanceViewData?time-range=" + timeRange,
				new AllAppPerformanceViewData());

		if (data == null) {
			throw new RuntimeException(
					"Could not get application performance view data");
		} else {
			return data;
		}
	}

	public UiEntity[] getCustomDashboards(String timeRange) {
		// An empty array passes through unchanged, and only null is treated as a failure.
		UiEntity[] data = readGetUrl("customDashboards?time-range="
				+ timeRange, new UiEntity[0]);

		if (data == null) {
			throw new RuntimeException(
					"Could not get custom dashboards view data");
		} else {
			return data;
		}
	}

	/** Fetches the databases view data */
	public DatabasesViewData getDatabasesData(String timeRange) {
		// Same pattern as the other two views: a null reply throws instead of being returned.
		DatabasesViewData data = readGetUrl("databases?time-range="
				+ timeRange, new DatabasesViewData());

		if (data == null) {
			throw new RuntimeException("Could not get databases view data");
		} else {
			return data;
		}
	}

}
