/*
 * Posts an incident filter for one application to the controller's incidents service and returns
 * the incident list view it replies with.
 */
package com.appdynamics.restuiserviceclient.common;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.common.api.incidents.IncidentListViewData;
import com.fenvetra.ee.controller.api.dto.IncidentFilter;

/**
 * Fetches incidents for the application
 * 
 */
public class IncidentsUiServiceClient extends AControllerRestServiceClient {

	public IncidentsUiServiceClient(ControllerInfo c) {
		super(c);
	}

	@Override
	public String getServiceUrl() {
		return "incidents";
	}

	public IncidentListViewData getIncidents(IncidentFilter filter,
			long AppId) {
		// The application ID forms the path, for example "application/7", and the filter is sent
		// as the post body. A null reply is returned as is, without a check.
		return readPostUrl("application/" + AppId, filter,
				new IncidentListViewData());
	}
}
