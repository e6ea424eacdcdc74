package com.appdynamics.restuiserviceclient.analytics;

/**
 * Constants to hold the service paths.
 */
public class AnalyticsServicePaths {

	/**
	 * Joins a path segment to an id or name; for example, "getAnalyticsSavedSearchById" + "/" + 3
	 * gives "getAnalyticsSavedSearchById/3".
	 */
	public static final String PATH_SEPARATOR = "/";

	/* Path for Saved Search Service */

	public static final String SERVICE_PATH_SAVEDSEARCH = "analyticsSavedSearches";
	/**
	 * The saved search client appends these names to SERVICE_PATH_SAVEDSEARCH. Changing a value
	 * changes that request URL, which must still match a server endpoint.
	 */
	public static final String GETALLSAVEDSEARCHES = "getAllAnalyticsSavedSearches";
	public static final String CREATESAVEDSEARCH = "createAnalyticsSavedSearch";
	public static final String CREATESAVEDSEARCHES = "createAnalyticsSavedSearches";
	public static final String UPDATESAVEDSEARCH = "updateAnalyticsSavedSearch";
	public static final String DELETESAVEDSEARCH = "deleteAnalyticsSavedSearch";
	public static final String DELETESAVEDSEARCHES = "deleteAnalyticsSavedSearches";
	public static final String CLONESAVEDSEARCH = "cloneAnalyticsSavedSearch";
	public static final String SAVEASNEWSAVEDSEARCH = "saveAsNewAnalyticsSavedSearch";
	public static final String GETSAVEDSEARCHBYID = "getAnalyticsSavedSearchById";
	public static final String GETASAVEDSEARCHBYNAME = "getAnalyticsSavedSearchByName";
	public static final String GETALLSAVEDSEARCHNAMES = "getAllAnalyticsSavedSearchNames";
	public static final String GETALLSAVEDSEARCHSUMMARIES = "getAllAnalyticsSavedSearchSummaries";
	/* Path for Saved Search Service Ends */

	/* Path for Analytics Config Txn Analytics Service */

	public static final String CONFIGTXANALYTICS = "analyticsConfigTxnAnalyticsUiService";

	/* Path for Analytics Config Txn Analytics Service Ends */

	/* Path for Analytics Config XLM Service */

	public static final String SERVICE_PATH_XLM = "analytics/slm/performance-configs";

	/* Path for Analytics Config XLM Service Ends */

	/* Path for Analytics Config Metric Service */

	public static final String SERVICE_PATH_METRICS = "analyticsMetric";

}
