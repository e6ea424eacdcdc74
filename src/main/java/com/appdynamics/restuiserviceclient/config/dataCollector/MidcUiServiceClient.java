/*
 * Client for the MidcUiService endpoints that create and update POJO data gatherer configurations,
 * built from a ControllerInfo given to the base class. Both methods post their argument wrapped in
 * DirectJsonDTO and read the reply into a POJODataGathererConfig.
 */
package com.appdynamics.restuiserviceclient.config.dataCollector;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.DirectJsonDTO;
import com.appdynamics.ui.api.apm.config.dataCollector.CreatePojoDataGathererConfigRequest;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJODataGathererConfig;

public class MidcUiServiceClient extends AControllerRestServiceClient 
{

	public MidcUiServiceClient(ControllerInfo controllerInfo) 
	{
		super(controllerInfo);
	}

	@Override
	public String getServiceUrl()
	{
		return "MidcUiService";
	}
	
	public POJODataGathererConfig createPojoDataGathererConfig(CreatePojoDataGathererConfigRequest createPojoDataGathererConfigRequest)
	{
		// Create takes a request object but returns a POJODataGathererConfig, the same type that
		// updatePojoDataGathererConfig sends.
		return readPostUrl("createPojoDataGathererConfig", new DirectJsonDTO(createPojoDataGathererConfigRequest), new POJODataGathererConfig());
	}


	public POJODataGathererConfig updatePojoDataGathererConfig(POJODataGathererConfig pojoDataGathererConfig)
	{
		return readPostUrl("updatePojoDataGathererConfig", new DirectJsonDTO(pojoDataGathererConfig), new POJODataGathererConfig());
	}
	
}
