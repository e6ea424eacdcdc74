/*
 * Converts the UI's paginated request for the mobile network request list into the request type
 * that the backend page service expects, and sends it there. getKeysAndMetaData copies the paging,
 * sorting, column, search and time-range settings and moves the two application ids into query
 * parameters. getData passes its key-based request through unchanged. Both methods reach the page
 * service through the locator inherited from AMobileUiService.
 */
package com.appdynamics.ui.controllerWeb.services.eum.mobile;

import com.appdynamics.controller.api.eum.mobile.EumMobileNetworkRequestListFilter;
import com.appdynamics.ui.api.eum.mobile.EumMobileNetworkRequestListUiService;
import com.fenvetra.ee.controller.api.dto.pages.eum.mobile.EumMobileNetworkListQueryParams;
import com.fenvetra.ee.controller.api.dto.pages.eum.mobile.EumMobileNetworkRequestListFields;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.ui.EumMobileNetworkRequestData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.LinkedList;
import java.util.List;

public class EumMobileNetworkRequestListUiServiceImpl extends AMobileUiService implements EumMobileNetworkRequestListUiService {

    @Override
    public PaginatedResult<EumMobileNetworkRequestData> getKeysAndMetaData(PaginatedRequest<EumMobileNetworkRequestListFilter, EumMobileNetworkRequestListFields> paginatedRequest) throws ServerException {
        // The backend request uses a generic RequestFilter with query parameters plus a filter
        // list, in place of the UI's typed list filter, so each field has to be copied across by
        // hand.
        PaginatedRequest<RequestFilter<EumMobileNetworkListQueryParams, EumMobileNetworkRequestListFields>, EumMobileNetworkRequestListFields> backendRequest =
                new PaginatedRequest<>();
        backendRequest.resultColumns = paginatedRequest.resultColumns;
        backendRequest.columnSorts = paginatedRequest.columnSorts;
        backendRequest.limit = paginatedRequest.limit;
        backendRequest.offset = paginatedRequest.offset;
        backendRequest.searchFilters = paginatedRequest.searchFilters;
        backendRequest.timeRangeStart = paginatedRequest.timeRangeStart;
        backendRequest.timeRangeEnd = paginatedRequest.timeRangeEnd;
        // The request filter and its query parameters are built new on each call, so nothing from
        // the incoming filter apart from the two ids is passed on.
        backendRequest.requestFilter = new RequestFilter<>();
        backendRequest.requestFilter.queryParams = new EumMobileNetworkListQueryParams();
        backendRequest.requestFilter.queryParams.applicationId = paginatedRequest.requestFilter.applicationId;
        backendRequest.requestFilter.queryParams.mobileApplicationId = paginatedRequest.requestFilter.mobileApplicationId;
        // The filter list is left empty rather than null, so the backend always receives a list it
        // can iterate; only the application ids narrow the result.
        backendRequest.requestFilter.filters = new LinkedList<>();

        return getUIServiceLocator().getEumMobileNetworkRequestListPageService().fetchData(backendRequest);
    }

    @Override
    public PaginatedResult<EumMobileNetworkRequestData> getData(PaginatedRequest<List<EumMobileNetworkRequestData>, EumMobileNetworkRequestListFields> paginatedRequest)  throws ServerException{
        // This is the second step after getKeysAndMetaData: the caller sends back the keys it
        // wants filled in, and the page service returns their full data.
        return getUIServiceLocator().getEumMobileNetworkRequestListPageService().fetchDataByKeys(paginatedRequest);
    }


}
