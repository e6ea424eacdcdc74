/*
 * Creates, updates and deletes information point configurations through posts to the controller's
 * information point service. Create and update send the full configuration and return whatever
 * configuration the controller sends back. Delete sends only an array of IDs and discards the
 * reply.
 */
package com.appdynamics.restuiserviceclient.common;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;

/**
 *  Information Points: create, update and delete information point configurations
 *
 */
public class InformationPointsUiServiceClient extends AControllerRestServiceClient {
	
	public InformationPointsUiServiceClient(ControllerInfo c) {
		super(c);
	}
	
	@Override
	public String getServiceUrl() {
		return "informationPointUiService";
	}
	
	
	/**
	 * Returns the configuration decoded from the reply, not the object that was passed in.
	 */
	public AgentSpecificInfoPointGathererConfig createInfoPointGathererConfig(
			AgentSpecificInfoPointGathererConfig cfgData) {
		return readPostUrl("createInfoPointGathererConfig", cfgData,
				new AgentSpecificInfoPointGathererConfig());

	}

	/**
	 * Same as create, but posted to the update endpoint. The reply is decoded into a new
	 * configuration object.
	 */
	public AgentSpecificInfoPointGathererConfig updateInfoPointGathererConfig(
			AgentSpecificInfoPointGathererConfig cfgData) {
		return readPostUrl("updateInfoPointGathererConfig", cfgData,
				new AgentSpecificInfoPointGathererConfig());

	}

	public void deleteInformationPoints(long[] infoPoints) {
		// A null type template is passed and the result is ignored, so no reply is decoded or
		// returned.
		readPostUrl("deleteInformationPoints", infoPoints, null);

	}
	
}
