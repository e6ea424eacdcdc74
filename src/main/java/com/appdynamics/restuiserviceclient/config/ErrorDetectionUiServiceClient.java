package com.appdynamics.restuiserviceclient.config;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.dto.DotNetErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.ErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.NodeJsErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.PhpErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.PythonErrorConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Client for the "errorDetection" endpoints. Each agent type has its own update path, and every
 * path takes the application id as a query parameter.
 */
public class ErrorDetectionUiServiceClient extends
		AControllerRestServiceClient {

	public ErrorDetectionUiServiceClient(ControllerInfo controllerInfo) {
		super(controllerInfo);
	}

	@Override
	public String getServiceUrl()
	{
		return "errorDetection";
	}


	/**
	 * Update the error configuration of the given application
	 */
	public void setErrorConfiguration(long applicationId, ErrorConfiguration errorConfig) throws ServerException {
		// For example, application id 5 gives "updateErrorConfig/?applicationId=5". The response
		// is not read, since null is passed.
		readPostUrl("updateErrorConfig/?applicationId="+applicationId, errorConfig, null);
	}

	/**
	 * Update the Python error configuration of the given application
	 */
	public void setPythonErrorConfiguration(long applicationId, PythonErrorConfiguration errorConfig) throws ServerException {
		// Same pattern as setErrorConfiguration, with the Python-specific path and type.
		readPostUrl("updatePythonErrorConfig/?applicationId="+applicationId, errorConfig, null);
	}

	/**
	 * Update the .NET error configuration of the given application
	 */
	public void setDotNetErrorConfiguration(long applicationId, DotNetErrorConfiguration errorConfig) throws ServerException {
		readPostUrl("updateDotNetErrorConfig/?applicationId="+applicationId, errorConfig, null);
	}

	/**
	 * Update the PHP error configuration of the given application
	 */
	public void setPhpErrorConfiguration(long applicationId, PhpErrorConfiguration errorConfig) throws ServerException {
		readPostUrl("updatePhpErrorConfig/?applicationId="+applicationId, errorConfig, null);
	}

	/**
	 * Update the NodeJS error configuration of the given application
	 */
	public void setNodeJsErrorConfiguration(long applicationId, NodeJsErrorConfiguration errorConfig) throws ServerException {
		readPostUrl("updateNodeJsErrorConfig/?applicationId="+applicationId, errorConfig, null);
	}
}
