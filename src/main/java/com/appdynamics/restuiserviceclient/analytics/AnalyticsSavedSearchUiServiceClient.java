/*
 * Client for saved analytics searches. Each method maps one operation to a fixed action suffix
 * from AnalyticsServicePaths and sends ids either in the path or in the POST body. It passes an
 * empty object or array whose type matches the method's return type. All operation methods except
 * getErrorResponse declare ServerException.
 */
package com.appdynamics.restuiserviceclient.analytics;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.DetailedResponse;
import com.fenvetra.ee.controller.api.dto.AnalyticsSavedSearchSummary;
import com.fenvetra.ee.controller.api.dto.analytics.savedsearch.AnalyticsSavedSearch;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class AnalyticsSavedSearchUiServiceClient extends AControllerRestServiceClient {

	public AnalyticsSavedSearchUiServiceClient(ControllerInfo controllerInfo) {
		super(controllerInfo);
	}

	@Override
	public String getServiceUrl() {
		return AnalyticsServicePaths.SERVICE_PATH_SAVEDSEARCH;
	}

	public AnalyticsSavedSearch[] getAllSavedSearches() throws ServerException {
		return readGetUrl(AnalyticsServicePaths.GETALLSAVEDSEARCHES, new AnalyticsSavedSearch[0]);
	}

	public AnalyticsSavedSearch createAnalyticsSavedSearch(AnalyticsSavedSearch savedSearch) throws ServerException {
		return readPostUrl(AnalyticsServicePaths.CREATESAVEDSEARCH, savedSearch, new AnalyticsSavedSearch());
	}

	/**
	 * Varargs let callers pass searches one by one, and calling with none posts an empty array.
	 */
	public AnalyticsSavedSearch[] createAnalyticsSavedSearches(AnalyticsSavedSearch... savedSearches)
			throws ServerException {
		return readPostUrl(AnalyticsServicePaths.CREATESAVEDSEARCHES, savedSearches, new AnalyticsSavedSearch[0]);
	}

	public AnalyticsSavedSearch updateAnalyticsSavedSearch(AnalyticsSavedSearch savedSearch) throws ServerException {
		return readPostUrl(AnalyticsServicePaths.UPDATESAVEDSEARCH, savedSearch, new AnalyticsSavedSearch());
	}

	public void deleteSavedSearch(long id) throws ServerException {
		// The id travels in the path and the body is null, so id 42 gives
		// deleteAnalyticsSavedSearch/42.
		readPostUrl(AnalyticsServicePaths.DELETESAVEDSEARCH + AnalyticsServicePaths.PATH_SEPARATOR + id, null, null);
	}

	public void deleteSavedSearches(long... ids) throws ServerException {
		// Unlike the single delete, all ids go in the POST body as a long array.
		readPostUrl(AnalyticsServicePaths.DELETESAVEDSEARCHES, ids, null);
	}

	public AnalyticsSavedSearch cloneSavedSearch(long id) throws ServerException {
		// Cloning sends only the id in the path with a null body, and the reply is read as an
		// AnalyticsSavedSearch.
		return readPostUrl(AnalyticsServicePaths.CLONESAVEDSEARCH + AnalyticsServicePaths.PATH_SEPARATOR + id, null,
				new AnalyticsSavedSearch());
	}

	public AnalyticsSavedSearch saveAsNewAnalyticsSavedSearch(AnalyticsSavedSearch savedSearch) throws ServerException {
		return readPostUrl(AnalyticsServicePaths.SAVEASNEWSAVEDSEARCH, savedSearch, new AnalyticsSavedSearch());
	}

	public AnalyticsSavedSearch getAnalyticsSavedSearchById(long id) throws ServerException {
		return readGetUrl(AnalyticsServicePaths.GETSAVEDSEARCHBYID + AnalyticsServicePaths.PATH_SEPARATOR + id,
				new AnalyticsSavedSearch());
	}

	public AnalyticsSavedSearch getAnalyticsSavedSearchByName(String name) throws ServerException {
		// Although this is a lookup, the name is sent as the POST body rather than appended to the
		// path.
		return readPostUrl(AnalyticsServicePaths.GETASAVEDSEARCHBYNAME, name, new AnalyticsSavedSearch());
	}

	public String[] getAllAnalyticsSavedSearchNames() throws ServerException {
		return readGetUrl(AnalyticsServicePaths.GETALLSAVEDSEARCHNAMES, new String[0]);
	}

	public AnalyticsSavedSearchSummary[] getAllAnalyticsSearchSummaries() throws ServerException {
		return readGetUrl(AnalyticsServicePaths.GETALLSAVEDSEARCHSUMMARIES, new AnalyticsSavedSearchSummary[0]);
	}

	/**
	 * The caller chooses any suffix and body, and the DetailedResponse placeholder with status 0
	 * and null fields sets DetailedResponse as the result type.
	 */
	public DetailedResponse getErrorResponse(String serviceSuffix, Object object) {
		DetailedResponse response = null;
		response = readPostUrl(serviceSuffix, object, new DetailedResponse(0, null, null));
		return response;
	}

}
