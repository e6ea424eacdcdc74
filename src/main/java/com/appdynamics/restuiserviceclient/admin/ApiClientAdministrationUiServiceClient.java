/*
 * Manages API clients through apiClientAdministrationUiService: it lists all clients, fetches one
 * by string id, deletes one or many, and creates or updates clients from an
 * UpdateApiClientOperation, reading the reply back as an ApiClient.
 */
package com.appdynamics.restuiserviceclient.admin;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.api.platform.admin.UpdateApiClientOperation;
import com.fenvetra.ee.controller.api.dto.ApiClient;

public class ApiClientAdministrationUiServiceClient extends AControllerRestServiceClient {

    public ApiClientAdministrationUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "apiClientAdministrationUiService";
    }

    public ApiClient[] getAllApiClients() {
        return readGetUrl("apiClients", new ApiClient[0]);
    }

    public ApiClient getApiClient(String id) {
        return readGetUrl("apiClients/" + id, new ApiClient());
    }

    public void deleteApiClient(String id) {
        // A single delete puts the id in the path with no body. deleteApiClients instead posts the
        // id array to the bare delete path.
        readPostUrl("apiClients/delete/" + id, null, null);
    }


    public void deleteApiClients(String[] ids) {
        readPostUrl("apiClients/delete", ids, null);
    }

    public ApiClient createApiClient(UpdateApiClientOperation updateApiClientOperation) {
        // Create and update send the same operation type and differ only in their path.
        return readPostUrl("apiClients/create", updateApiClientOperation, new ApiClient());
    }

    public ApiClient updateApiClient(UpdateApiClientOperation updateApiClientOperation) {
        return readPostUrl("apiClients/update", updateApiClientOperation, new ApiClient());
    }
}
