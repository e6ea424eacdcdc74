/*
 * Pages through mobile network request lists in two steps that share one paginated result type.
 * getKeysAndMetaData posts a request filtered by EumMobileNetworkRequestListFilter. getData posts
 * a request whose first type argument is a list of EumMobileNetworkRequestData items, and reads
 * back the data for them. Both requests use EumMobileNetworkRequestListFields as their field type.
 */
package com.appdynamics.restuiserviceclient.eum.mobile;

import com.appdynamics.controller.api.eum.mobile.EumMobileNetworkRequestListFilter;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.dto.pages.eum.mobile.EumMobileNetworkRequestListFields;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.ui.EumMobileNetworkRequestData;

import java.util.List;

public class EumMobileNetworkRequestListUiServiceClient extends AControllerRestServiceClient {

	public EumMobileNetworkRequestListUiServiceClient(ControllerInfo controllerInfo) {
		super(controllerInfo);
	}

	@Override
	public String getServiceUrl() {
		return "mobile/networkrequestlist";
	}

	public PaginatedResult<EumMobileNetworkRequestData> getKeysAndMetaData(
			PaginatedRequest<EumMobileNetworkRequestListFilter, EumMobileNetworkRequestListFields> request) {

		// The operation path is a single space rather than an empty string, so this request goes
		// to the service path followed by that space.
		PaginatedResult<EumMobileNetworkRequestData> eumMobileNetworkRequestData = readPostUrl(" ", request,
				new PaginatedResult<EumMobileNetworkRequestData>());
		return eumMobileNetworkRequestData;
	}

	public PaginatedResult<EumMobileNetworkRequestData> getData(
			PaginatedRequest<List<EumMobileNetworkRequestData>, EumMobileNetworkRequestListFields> request) {

		// Differs from getKeysAndMetaData only in the path, data, and in taking a list of request
		// data items as the request's first type argument.
		PaginatedResult<EumMobileNetworkRequestData> eumMobileNetworkRequestData = readPostUrl("data", request,
				new PaginatedResult<EumMobileNetworkRequestData>());
		return eumMobileNetworkRequestData;

	}
}
