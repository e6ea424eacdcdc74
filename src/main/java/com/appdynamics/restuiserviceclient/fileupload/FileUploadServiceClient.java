/*
 * Calls the controller's FileUploadServlet with an action chosen by the caller; both URL overrides
 * return empty strings, so only the servlet name forms the path.
 */
package com.appdynamics.restuiserviceclient.fileupload;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;

public class FileUploadServiceClient extends AControllerRestServiceClient {

    public FileUploadServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "";
    }

    @Override
    public String getBaseUrl() {
        return "";
    }

    /**
     * The params text is placed verbatim after action=, so abc yields
     * FileUploadServlet?action=abc.
     */
    public Object downloadLogsFromController(String params) {
        return readGetUrl("FileUploadServlet?action=" + params, null);
    }
}
