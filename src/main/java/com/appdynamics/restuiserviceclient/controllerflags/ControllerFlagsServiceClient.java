/*
 * Sets one controller property flag by posting to ControllerFlagsServlet under the private service
 * name, with the base URL overridden to empty.
 */
package com.appdynamics.restuiserviceclient.controllerflags;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;

public class ControllerFlagsServiceClient extends AControllerRestServiceClient {

	public ControllerFlagsServiceClient(ControllerInfo controllerInfo) {
		super(controllerInfo);
	}

	@Override
	public String getServiceUrl() {
		return "private";
	}
	
	@Override
	protected String getBaseUrl()
	{
		return "";
	}
	
	public void updateControllerPropertyFlag(String property, String value) {
		// property and value go into the query string exactly as given, with no body and no reply
		// template.
		readPostUrl("ControllerFlagsServlet?"+property+"="+value, null, null);
		
	}

}
