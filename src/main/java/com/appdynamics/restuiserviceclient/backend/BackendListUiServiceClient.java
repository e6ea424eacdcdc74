/*
 * Posts paginated remote-service requests to the backend list service and returns pages of
 * AllBackendListItem. One call selects by an explicit list of Long ids, and the other by a
 * RequestFilter over AllBackendsRequestParam. Both use AllBackendsFields as the field type of the
 * request.
 */
package com.appdynamics.restuiserviceclient.backend;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.dto.pages.backends.AllBackendListItem;
import com.fenvetra.ee.controller.api.dto.pages.backends.AllBackendsFields;
import com.fenvetra.ee.controller.api.dto.pages.backends.AllBackendsRequestParam;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;

import java.util.List;

public class BackendListUiServiceClient extends AControllerRestServiceClient{

    public BackendListUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "backend/list";
    }
    
    /**
     * Posted to "remoteService/ids". The first type argument of the request is the id list itself.
     */
    public PaginatedResult<AllBackendListItem> getRemoteServicesForIds (
    		PaginatedRequest<List<Long>, AllBackendsFields> requestData) {    	
    	
        return readPostUrl("remoteService/ids", requestData, new PaginatedResult<AllBackendListItem>());
    }
    
    /**
     * Posted to "remoteService". Here the request wraps a RequestFilter over
     * AllBackendsRequestParam instead of raw ids.
     */
    public PaginatedResult<AllBackendListItem> getRemoteServicesList (PaginatedRequest<
			RequestFilter<AllBackendsRequestParam, AllBackendsFields>, AllBackendsFields> requestData) {
    	
        return readPostUrl("remoteService", requestData, new PaginatedResult<AllBackendListItem>());
    }



}
