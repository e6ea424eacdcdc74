/*
 * Client for the dashboards service that lists, creates, updates and deletes custom dashboards,
 * fetches widget data and reads single dashboards. It is built from a ControllerInfo passed to the
 * base class, and each method makes one inherited readGetUrl or readPostUrl call. The last three
 * methods add a true flag, and two of them pass a Jackson TypeReference rather than an empty
 * instance.
 */
package com.appdynamics.restuiserviceclient.customdashboard;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.api.platform.dashboards.WidgetData;
import com.appdynamics.ui.api.platform.dashboards.WidgetDataQuery;
import com.appdynamics.ui.common.api.entity.UiEntity;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboard;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;

public class CustomDashboardUiServiceClient extends AControllerRestServiceClient {

	public CustomDashboardUiServiceClient(ControllerInfo controllerInfo) 
	{
		super(controllerInfo);
	}

	@Override
	public String getServiceUrl() {
		return "dashboards";
	}

	public CustomDashboard[] getAllDashboards()
	{
		// The path list is read into CustomDashboard. The server path getAllDashboards is the one
		// used by getLegacyCustomDashboards, so method names and paths do not line up.
		CustomDashboard[] result = readGetUrl("list", new CustomDashboard[0]);
		return result;
	}
	
	public CustomDashboardV2 createDashboard(CustomDashboardV2 customDashboard)
	{
		CustomDashboardV2 result = readPostUrl("createDashboard", customDashboard, new CustomDashboardV2());
		return result;
	}

	public CustomDashboardV2 updateDashboard(CustomDashboardV2 customDashboard)
	{
		CustomDashboardV2 result = readPostUrl("updateDashboard", customDashboard, new CustomDashboardV2());
		return result;
	}

	public void deleteDashboard(long customDashboardId)
	{
		// The bare ID is the POST body, and the reply is dropped even though a template is passed.
		readPostUrl("deleteDashboard", customDashboardId, new CustomDashboardV2());
	}
	
	public CustomDashboardV2[] getLegacyCustomDashboards()
	{
		CustomDashboardV2[] result = readGetUrl("getAllDashboards", new CustomDashboardV2[0]);
		return result;
	}

	public WidgetData getWidgetData(WidgetDataQuery widgetDataQuery)
	{
		WidgetData result = readPostUrl("widgetData", widgetDataQuery, new WidgetData() );
		return result;
	}

	public UiEntity[] getCustomDashboards()
	{
		UiEntity[] result = readGetUrl("getCustomDashboards", new UiEntity[0]);
		return result;
	}

	public CustomDashboardV2[] getAllDashboardsByType(boolean isTemplateType) {
		// The boolean becomes a true or false path segment, for example
		// getAllDashboardsByType/true.
		return readGetUrl("getAllDashboardsByType/" + String.valueOf(isTemplateType), true, new CustomDashboardV2[0]);
	}

	public CustomDashboardV2 getDashboardIfUpdated(long dashboardId, long timestamp) {
		// Dashboard 12 with timestamp 1000 gives dashboardIfUpdated/12/1000. The anonymous
		// TypeReference subclass keeps CustomDashboardV2 as the generic type at run time.
		return readGetUrl(String.format("dashboardIfUpdated/%s/%s", String.valueOf(dashboardId), String.valueOf(timestamp)), true, new TypeReference<CustomDashboardV2>() {});
	}
	
	public CustomDashboardV2 getDashboard(long dashboardId) {
		return readGetUrl("getDashboard/" + String.valueOf(dashboardId), true, new TypeReference<CustomDashboardV2>() {});
	}

}
