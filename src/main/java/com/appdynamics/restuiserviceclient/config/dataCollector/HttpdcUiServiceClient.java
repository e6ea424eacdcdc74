/*
 * Client for the HttpdcUiService endpoints that create, fetch, update and link HTTP request data
 * gatherer configurations. It is built from a ControllerInfo handed to the base class, and each
 * method makes one inherited readGetUrl or readPostUrl call. Create and update wrap their bodies
 * in DirectJsonDTO. Reads and business transaction links put every argument into the URL path.
 */
package com.appdynamics.restuiserviceclient.config.dataCollector;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.DirectJsonDTO;
import com.appdynamics.ui.api.apm.config.dataCollector.CreateHttpRequestDataGathererConfigRequest;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestDataGathererConfig;

public class HttpdcUiServiceClient  extends AControllerRestServiceClient
{

	public HttpdcUiServiceClient(ControllerInfo controllerInfo) 
	{
		super(controllerInfo);
	}

	@Override
	public String getServiceUrl()
	{
		return "HttpdcUiService";
	}

	public HTTPRequestDataGathererConfig createHttpRequestDataGathererConfig(CreateHttpRequestDataGathererConfigRequest createHttpRequestDataGathererConfigRequest) 
	{
		// The request is posted wrapped in DirectJsonDTO, and an empty
		// HTTPRequestDataGathererConfig serves as the reply template.
		return readPostUrl("createHttpRequestDataGathererConfig", new DirectJsonDTO(createHttpRequestDataGathererConfigRequest), new HTTPRequestDataGathererConfig());
	}
	
	public HTTPRequestDataGathererConfig getHttpRequestDataGathererConfigById(long httpRequestDataGathererConfigId)
	{
		return readGetUrl("getDataGathererConfigById/" + httpRequestDataGathererConfigId, new HTTPRequestDataGathererConfig());
	}

	public HTTPRequestDataGathererConfig updateHttpRequestDataGathererConfig(HTTPRequestDataGathererConfig httpRequestDataGathererConfig)
	{
		return readPostUrl("updateHttpRequestDataGathererConfig", new DirectJsonDTO(httpRequestDataGathererConfig), new HTTPRequestDataGathererConfig());
	}

	public void applyDataGathererConfigToBusinessTransactions(long httpRequestDataGathererConfigId, String btIds)
	{
		// btIds is placed verbatim as the last path segment, so any list format the server expects
		// must already be in the string. With config 7 this gives
		// applyDataGathererConfigToBusinessTransactions/7/ followed by btIds. The null template
		// means no reply is kept.
		readGetUrl("applyDataGathererConfigToBusinessTransactions/" + httpRequestDataGathererConfigId + "/" + btIds, null);
	}

	public void removeDataGathererConfigFromBusinessTransactions(long httpRequestDataGathererConfigId, String btIds)
	{
		readGetUrl("removeDataGathererConfigFromBusinessTransactions/" + httpRequestDataGathererConfigId + "/" + btIds, null);
	}

}
