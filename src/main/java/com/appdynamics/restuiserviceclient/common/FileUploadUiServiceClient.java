/*
 * Fetches a file-upload token from the controller's file-upload service through a GET that passes
 * an extra true flag to the inherited reader.
 */
package com.appdynamics.restuiserviceclient.common;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;

/**
 * File uploads: fetches a token for uploading a file
 * 
 */

public class FileUploadUiServiceClient extends AControllerRestServiceClient {

	public FileUploadUiServiceClient(ControllerInfo c) {
		super(c);
	}

	@Override
	public String getServiceUrl() {
		return "fileUpload";
	}

	public String getFileToken() {
		// The empty String serves only as the type template for the reply.
		return readGetUrl("getFileToken", true, new String());
	}

}
