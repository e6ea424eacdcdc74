/*
 * Fetches the web page list in two steps through paginated POSTs to web/pagelist. The first step
 * gets row keys and metadata for a filter, and the second gets the full data for chosen rows. Both
 * requests use the same field set type and differ only in what fills the filter slot.
 */
package com.appdynamics.restuiserviceclient.eum;

import com.appdynamics.controller.api.eum.web.EumPageListFilter;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.dto.pages.eum.web.EumPageListFields;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.ui.EUMPageListRowData;

import java.util.List;

public class EumPageListUiServiceClient extends AControllerRestServiceClient {

  public EumPageListUiServiceClient(ControllerInfo controllerInfo) {
    super(controllerInfo);
  }

  @Override
  public String getServiceUrl() {
    return "web/pagelist";
  }

  /**
   * Fetches the page list keys and metadata for the given filter request.
   */
  public PaginatedResult<EUMPageListRowData> getKeysAndMetaData(final PaginatedRequest<EumPageListFilter, EumPageListFields> request) {
    // The request's filter slot holds an EumPageListFilter, and the rows returned can be passed on
    // to getData.
    return readPostUrl(" ", request, new PaginatedResult<EUMPageListRowData>());
  }

  /**
   * To get the data for specific page list keys
   */
  public PaginatedResult<EUMPageListRowData> getData(final PaginatedRequest<List<EUMPageListRowData>, EumPageListFields> request) {
    // Here the filter slot holds the rows to fill in, such as those returned by
    // getKeysAndMetaData, and the result has the same paginated row type.
    return readPostUrl("data", request, new PaginatedResult<EUMPageListRowData>());
  }
}
