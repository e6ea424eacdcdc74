/*
 * Adapts the UI's paginated network request list calls to the backing page service.
 * getKeysAndMetaData rebuilds the incoming request as a backend request whose filter carries the
 * application and mobile application ids in query params, copying paging, sorting, columns, search
 * filters and time range across. getData passes its request straight to the by-keys fetch. Neither
 * method keeps state between calls.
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

public class EumMobileNetworkRequestListUiServiceImpl
  extends AMobileUiService
  implements EumMobileNetworkRequestListUiService
{
  @Override
  public PaginatedResult<EumMobileNetworkRequestData> getKeysAndMetaData(PaginatedRequest<EumMobileNetworkRequestListFilter, EumMobileNetworkRequestListFields> request)
    throws ServerException
  {
    // The backend request is created raw and its filter is reached through casts, because its
    // filter type differs from the UI request's; the copied fields are assigned by reference, so
    // both requests share the same objects.
    PaginatedRequest<RequestFilter<EumMobileNetworkListQueryParams, EumMobileNetworkRequestListFields>, EumMobileNetworkRequestListFields> backendRequest = new PaginatedRequest();
    backendRequest.resultColumns = request.resultColumns;
    backendRequest.columnSorts = request.columnSorts;
    backendRequest.limit = request.limit;
    backendRequest.offset = request.offset;
    backendRequest.searchFilters = request.searchFilters;
    backendRequest.timeRangeStart = request.timeRangeStart;
    backendRequest.timeRangeEnd = request.timeRangeEnd;
    // The filter list is set to an empty list, so no filters beyond the two ids are added here.
    backendRequest.requestFilter = new RequestFilter();
    ((RequestFilter)backendRequest.requestFilter).queryParams = new EumMobileNetworkListQueryParams();
    ((EumMobileNetworkListQueryParams)((RequestFilter)backendRequest.requestFilter).queryParams).applicationId = request.requestFilter.applicationId;
    ((EumMobileNetworkListQueryParams)((RequestFilter)backendRequest.requestFilter).queryParams).mobileApplicationId = request.requestFilter.mobileApplicationId;
    ((RequestFilter)backendRequest.requestFilter).filters = new LinkedList<>();
    
    return getUIServiceLocator().getEumMobileNetworkRequestListPageService().fetchData(backendRequest);
  }
  
  @Override
  public PaginatedResult<EumMobileNetworkRequestData> getData(PaginatedRequest<List<EumMobileNetworkRequestData>, EumMobileNetworkRequestListFields> request)
    throws ServerException
  {
    // Takes a request whose filter is a list of network request rows and forwards it unchanged;
    // nothing is validated or rewritten at this layer.
    return getUIServiceLocator().getEumMobileNetworkRequestListPageService().fetchDataByKeys(request);
  }
}
