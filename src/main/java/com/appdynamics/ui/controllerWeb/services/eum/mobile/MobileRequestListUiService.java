/*
 * Serves the mobile network-request list page as a JAX-RS resource. GET endpoints build view data
 * and filter choices for a platform or one mobile app, report request counts against configured
 * limits, and list per-request performance summaries. POST endpoints exclude, unexclude, delete
 * and rename requests, and return a response-time histogram and per-minute metric trends.
 * getNetworkRequestLimit, getMobilePerformanceSummaries and renameRequest first find the owning
 * application through getApplicationIdIfPermissionAvailable. They then load requests through the
 * inner NetworkRequestList, which fetches the application's MOBILE_REQUEST diagnostic data once
 * and picks out the app's own entries.
 */
package com.appdynamics.ui.controllerWeb.services.eum.mobile;

import com.appdynamics.eumanalytics.search.filter.RangeFilterElement;
import com.appdynamics.eumanalytics.search.query.AggregationQuery;
import com.appdynamics.eumanalytics.search.query.AggregationQueryResponse;
import com.appdynamics.eumanalytics.search.query.FilterAggregator;
import com.appdynamics.eumanalytics.search.query.GenericSearchQuery;
import com.appdynamics.eumanalytics.search.query.HistogramAggregator;
import com.appdynamics.eumanalytics.search.query.PercentileAggregator;
import com.appdynamics.eumanalytics.search.query.StatsAggregator;
import com.appdynamics.ui.api.eum.common.EUMHistogramData;
import com.appdynamics.ui.api.eum.mobile.MobileAppMetricTrendQuery;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileHistogramQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileSnapshotListFilterData;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileSnapshotQuery;
import com.appdynamics.ui.controllerWeb.dto.view.EUMMobileRequestListViewData;
import com.appdynamics.ui.controllerWeb.services.eum.web.WebAnalyzeUiServiceImpl;
import com.appdynamics.ui.controllerWeb.util.EumUiMobileAnalyticsUtil;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceDetailsResults;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceSummaryFilter;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.eumcloud.PagePerformanceSummary;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileRequestLimit;
import com.fenvetra.ee.controller.api.dto.ui.EUMPercentileInformation;
import com.fenvetra.ee.controller.api.dto.ui.EumMobileNetworkRequestData;
import com.fenvetra.ee.controller.api.dto.ui.GraphData;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.ui.IEUMManager;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * This class does the following:
 * <p/>
 * <p/>
 * a) Gets data for the mobile request list page
 * <p/>
 * 1) The mobile request list page is accessed by mobile platform and platform's mobile application
 * <p/>
 * 2) The requests and their performance details are got per mobile application
 */

@Path("mobileRequestListUiService")
@UiCodeGen
public class MobileRequestListUiService extends AMobileUiService {
    private static Logger logger = Logger.getLogger(MobileRequestListUiService.class.getName());

    /**
     * Builds the platform-level page model: the application, the platform string, one filter tree
     * per dimension restricted to that platform, and an empty default snapshot query that the
     * client fills in later.
     */
    @GET
    @Path("getPlatformViewData/{applicationId}/{platform}")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMMobileRequestListViewData getPlatformViewData(@PathParam("applicationId") String applicationId,
                                                            @PathParam("platform") String platform)
            throws ServerException {
        EUMMobileRequestListViewData mobileRequestListViewData = new EUMMobileRequestListViewData();
        // Long.parseLong throws NumberFormatException for a non-numeric path segment, so a
        // malformed id fails before any lookup is made.
        Application application = getApplicationById(Long.parseLong(applicationId));
        mobileRequestListViewData.setApplication(application);
        mobileRequestListViewData.setPlatform(platform);

        // Form the mobile filters
        EUMMobileSnapshotListFilterData mobileSnapshotFilterData = new EUMMobileSnapshotListFilterData();

        // All mobile apps of the application are loaded and filtered here by exact, case-sensitive
        // platform match; an app whose platform differs only in case is left out of the "Mobile
        // App" filter.
        MobileApplication[] mobileApplications = getUIServiceLocator().getMobileApplicationManager()
                .getAllMobileApplications(application.getId());
        LinkedList<MobileApplication> mobileApplicationsForThisPlatform = new LinkedList<MobileApplication>();
        for (MobileApplication app : mobileApplications) {
            if (app.getPlatform().equals(platform)) {
                mobileApplicationsForThisPlatform.add(app);
            }
        }
        // The array is sized to the filtered list, so an application with no apps on this platform
        // yields an empty array rather than null.
        MobileApplication[] appArray = mobileApplicationsForThisPlatform.toArray(new MobileApplication[mobileApplicationsForThisPlatform.size()]);
        mobileSnapshotFilterData.setMobileAppNames(getTreeListParameterFor("Mobile App", appArray));
        mobileSnapshotFilterData.setCarriers(getTreeListParameterFor("Carrier",
                getUIServiceLocator().getEUMManager().getCarrierIdentifiersForPlatform(application.getId(), platform)));
        mobileSnapshotFilterData.setConnectionTypes(getTreeListParameterFor("Connection Type",
                getUIServiceLocator().getEUMManager().getConnectionTypeIdentifiersForPlatform(application.getId(), platform)));
        mobileSnapshotFilterData.setOsVersions(getTreeListParameterFor("OS Version",
                getUIServiceLocator().getEUMManager().getOSVersionIdentifiersForPlatform(application.getId(), platform)));
        mobileSnapshotFilterData.setMobileAppVersion(getTreeListParameterFor("Mobile App Version",
                getUIServiceLocator().getEUMManager().getAppVersionIdentifiersForPlatform(application.getId(), platform)));
        mobileSnapshotFilterData.setDeviceNames(getTreeListParameterFor("Model",
                getUIServiceLocator().getEUMManager().getMobileDeviceIdentifiersForPlatform(application.getId(), platform)));
        // Request names come from the private helper below rather than the EUM manager, because
        // requests carry only a mobile app id and their platform must be looked up per request.
        mobileSnapshotFilterData.setNetworkRequestNames(getTreeListParameterFor("Network Request Names",
                        getMobileRequestNamesForPlatform(application.getId(), platform))
        );
        mobileSnapshotFilterData.setGeoCountries(getTreeListParameterFor("Country",
                getUIServiceLocator().getEUMManager().getCountryIdentifiersForPlatform(application.getId(), platform))
        );

        // Only the platform view sets filter data; getMobileApplicationViewData leaves it unset,
        // so the client must handle both shapes.
        mobileRequestListViewData.setMobileSnapshotFilterData(mobileSnapshotFilterData);

        // Set the default Mobile Snapshot query
        EUMMobileSnapshotQuery mobileSnapshotQuery = new EUMMobileSnapshotQuery();
        mobileRequestListViewData.setMobileSnapshotQuery(mobileSnapshotQuery);

        return mobileRequestListViewData;
    }

    /**
     * Builds the page model for a single mobile app; the platform is taken from the stored app
     * rather than the URL, so it always matches the app.
     */
    @GET
    @Path("getMobileApplicationViewData/{applicationId}/{mobileAppId}")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMMobileRequestListViewData getMobileApplicationViewData(@PathParam("applicationId") String applicationId,
                                                                     @PathParam("mobileAppId") String mobileAppId)
            throws ServerException {
        EUMMobileRequestListViewData mobileRequestListViewData = new EUMMobileRequestListViewData();
        Application application = getApplicationById(Long.parseLong(applicationId));
        mobileRequestListViewData.setApplication(application);
        // The app is looked up by id alone, with no check that it belongs to the given
        // application.
        MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager()
                .getMobileApplicationById(Long.parseLong(mobileAppId));
        mobileRequestListViewData.setMobileApp(mobileApplication);
        mobileRequestListViewData.setPlatform(mobileApplication.getPlatform());

        // The pre-filled MobileSnapshot query does not have any filling
        // Set the default Mobile Snapshot query
        EUMMobileSnapshotQuery mobileSnapshotQuery = new EUMMobileSnapshotQuery();
        mobileRequestListViewData.setMobileSnapshotQuery(mobileSnapshotQuery);

        return mobileRequestListViewData;
    }

    /**
     * Returns the request counts and limits for a mobile app; the owning application id is
     * resolved server-side, so the application-wide count is always that of the app's real owner.
     */
    @GET
    @Path("getNetworkRequestLimit/{mobileApplicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMMobileRequestLimit getNetworkRequestLimit(
            @PathParam("mobileApplicationId") long mobileApplicationId)
            throws ServerException {
        // Fails with a UiServiceException before any data is read if the mobile app cannot be
        // found.
        long applicationId = getApplicationIdIfPermissionAvailable(mobileApplicationId);
        NetworkRequestList networkRequestList =
                new NetworkRequestList(applicationId, mobileApplicationId);
        return networkRequestList.getLimits();
    }


    /**
     * Lists performance summaries for every request of one mobile app over the time range given in
     * the URL.
     */
    @GET
    @Path("getMobilePerformanceSummaries/{mobileApplicationId}/{timeRangeSpecifierString}")
    @Produces(MediaType.APPLICATION_JSON)
    public EumMobileNetworkRequestData[] getMobilePerformanceSummaries(
            @PathParam("mobileApplicationId") long mobileApplicationId,
            @PathParam("timeRangeSpecifierString") String timeRangeSpecifierString)
            throws ServerException {
        long applicationId = getApplicationIdIfPermissionAvailable(mobileApplicationId);
        TimeRangeSpecifier trs = getTimeRangeFromUrlParam(timeRangeSpecifierString);
        NetworkRequestList networkRequestList =
                new NetworkRequestList(applicationId, mobileApplicationId);
        // RETURN_ALL is used, so excluded requests are summarized too, unlike the counts in
        // getNetworkRequestLimit.
        List<ApplicationDiagnosticDataEntity> networkRequests =
                networkRequestList.getNetworkRequestsForMobileApp();
        PagePerformanceSummary[] performanceSummaries = getUIServiceLocator().
                getApplicationDiagnosticDataManagerIternal().getPerformanceSummariesForMobileNetworkRequests(
                applicationId, trs, networkRequests);
        // create list of dtos to return from the performance summary entities
        EumMobileNetworkRequestData[] listData = new EumMobileNetworkRequestData[performanceSummaries.length];
        // One DTO per summary, in the order the manager returned them; an empty summary array
        // yields an empty result, not null.
        for (int i=0; i < performanceSummaries.length; i++) {
            listData[i] = new EumMobileNetworkRequestData();
            listData[i].populateFromPerformanceSummary(performanceSummaries[i]);
        }
        return listData;
    }

    /*
     * Resolves the application id from the mobile application id, so the application id
     * is never taken from the client. A mobile application that cannot be found is
     * reported as a missing permission.
     */
    private long getApplicationIdIfPermissionAvailable(long mobileApplicationId) throws ServerException {
        MobileApplication mobileApp = getUIServiceLocator().getMobileApplicationManager()
                .getMobileApplicationById(mobileApplicationId);
        // A missing app and a lack of access are indistinguishable to the caller; both produce the
        // same permission message naming the current user.
        if (mobileApp == null) {
            throw new UiServiceException(
                    "The current user '"+ getCurrentUser().getDisplayName() +
                            "' does not have permission to do this.", null);
        }
        return mobileApp.getApplicationId();
    }

    /*
     * Used to hold all the network requests for a mobile application and various
     * limits to prevent adds from being added if they exceed various limits.
     */
    private class NetworkRequestList {
        private final long applicationId;
        private final long mobileApplicationId;
        /**
         * Null until the first fetch; after it, holds all MOBILE_REQUEST entries of the owning
         * application, not just this mobile app's.
         */
        private List<ApplicationDiagnosticDataEntity> networkRequestsForApplication;
        /**
         * Subset of networkRequestsForApplication whose entity id equals mobileApplicationId.
         */
        private List<ApplicationDiagnosticDataEntity> networkRequestsForMobileApp;

        /**
         * Stores ids only; nothing is fetched until one of the getters runs.
         */
        NetworkRequestList(long applicationId, long mobileApplicationId) {
            this.applicationId = applicationId;
            this.mobileApplicationId = mobileApplicationId;
        }

        /**
         * Triggers a fetch that keeps excluded requests; if this instance already fetched with
         * another mode, the earlier result is returned unchanged.
         */
        List<ApplicationDiagnosticDataEntity> getNetworkRequestsForMobileApp() {
            fetchNetworkRequests(ApplicationDiagnosticDataFilter.ExcludeMode.RETURN_ALL);
            return networkRequestsForMobileApp;
        }

        /**
         * Compares both counts against the configured limits, counting only non-excluded requests.
         * The limit is reached at equality: with a per-app limit of 50 and 50 requests, isExceeded
         * is true, since one more add would go past it. Either the per-app or the per-application
         * count reaching its limit sets the flag.
         */
        EUMMobileRequestLimit getLimits() {
            fetchNetworkRequests(ApplicationDiagnosticDataFilter.ExcludeMode.FILTER_EXCLUDED);
            IEUMManager eumManager = getUIServiceLocator().getEUMManager();
            int perEumAppLimit = eumManager.getEUMCloudMobileNetworkRequestLimit();
            int perMobileAppLimit = eumManager.getEUMCloudMobileNetworkRequestPerMobileAppLimit();
            EUMMobileRequestLimit limitData = new EUMMobileRequestLimit();
            limitData.setIsExceeded(perMobileAppLimit <= networkRequestsForMobileApp.size() ||
                    perEumAppLimit <= networkRequestsForApplication.size());
            limitData.setPerEumAppLimit(perEumAppLimit);
            limitData.setPerMobileAppLimit(perMobileAppLimit);
            limitData.setNumOfAddsForMobileApp(networkRequestsForMobileApp.size());
            limitData.setNumOfAddsForEumApp(networkRequestsForApplication.size());
            return limitData;
        }

        /**
         * Loads lazily and only once per instance: the null check makes the first caller's
         * excludeMode decide the contents for the rest of this object's life. Every endpoint
         * creates a new instance, so in practice the mode matches the caller.
         */
        private void fetchNetworkRequests(ApplicationDiagnosticDataFilter.ExcludeMode excludeMode) {
            if (networkRequestsForApplication == null && networkRequestsForMobileApp == null) {
                networkRequestsForMobileApp =
                        new ArrayList<ApplicationDiagnosticDataEntity>();
                // A single query for the whole application serves both lists; the per-app list is
                // derived in memory, so both counts come from the same snapshot.
                ApplicationDiagnosticDataFilter filter = new ApplicationDiagnosticDataFilter();
                filter.setApplicationId(applicationId);
                filter.setTypes(new String[]{ApplicationDiagnosticDataType.MOBILE_REQUEST.toString()});
                // Whether the excluded ones are filtered out in the lower
                // level call depends on the excludeMode.
                filter.setExcludeMode(excludeMode);
                networkRequestsForApplication =  getUIServiceLocator().
                        getApplicationDiagnosticDataManagerIternal().
                        getApplicationDiagnosticDataEntitiesInternal(filter, applicationId);
                // Matches on the entity id, which for MOBILE_REQUEST data holds the id of the
                // owning mobile application.
                for (ApplicationDiagnosticDataEntity entity : networkRequestsForApplication) {
                    if (entity.getEntityId() == mobileApplicationId) {
                        networkRequestsForMobileApp.add(entity);
                    }
                }
            }
        }
    }

    /**
     * Passes the ids straight to the EUM cloud manager and returns whatever ids it reports back.
     */
    @POST
    @Path("unexcludeRequests")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public long[] unexcludeRequests(long[] ADDIds) throws ServerException {
        return getUIServiceLocator().getEUMCloudManager().unExcludeEumApplicationDiagnosticDatas(ADDIds);
    }

    /**
     * Deletes the given requests after an edit-permission check on all of them; if the check
     * throws, nothing is deleted.
     */
    @POST
    @Path("deleteRequests")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public long[] deleteRequests(long[] addIds) throws ServerException {
        getUIServiceLocator().getEUMManager().checkApplicationEditPermissionForADDs(addIds);
        getUIServiceLocator().getApplicationDiagnosticDataManagerIternal().deleteApplicationDiagnosticDataInternal(
                addIds);
        // Returns the input ids as given, not a list of rows actually removed.
        return addIds;
    }

    /**
     * Renames one request after checking edit permission, then enforces unique names within the
     * same mobile app. The new name is the raw request body.
     */
    @POST
    @Path("renameRequest/{addId}/{applicationId}/{mobileApplicationId}")
    public void renameRequest(@PathParam("addId") long addId, @PathParam("applicationId") long applicationId,
                              @PathParam("mobileApplicationId") long mobileApplicationId,
                              String newName) throws ServerException {
        getUIServiceLocator().getEUMManager().checkApplicationEditPermissionForADDs(new long[]{addId});
        // Resolves the owner from the mobile app rather than from the applicationId path
        // parameter, so the uniqueness scan covers the app's real owner.
        long ownerApplicationId = getApplicationIdIfPermissionAvailable(mobileApplicationId);
        NetworkRequestList networkRequestList = new NetworkRequestList(ownerApplicationId, mobileApplicationId);
        List<ApplicationDiagnosticDataEntity> networkRequestAddEntities = networkRequestList.getNetworkRequestsForMobileApp();
        for (ApplicationDiagnosticDataEntity networkRequestAddEntity : networkRequestAddEntities) {
            // The request being renamed is skipped, so renaming it to its current name passes.
            // Excluded requests are included (RETURN_ALL), so a name held by an excluded request
            // still blocks the rename. The comparison is case-sensitive.
            if (networkRequestAddEntity.getId() != addId && networkRequestAddEntity.getName().equals(newName)) {
                throw new UiServiceException("There is already another request of the same name", true);
            }
        }
        getUIServiceLocator().getApplicationDiagnosticDataManager().setApplicationDiagnosticDataName(
                addId, newName);
    }

    /**
     * Counterpart of unexcludeRequests; returns the ids reported by the EUM cloud manager.
     */
    @POST
    @Path("excludeRequests")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public long[] excludeRequests(long[] ADDIds) throws ServerException {
        return getUIServiceLocator().getEUMCloudManager().excludeEumApplicationDiagnosticDatas(ADDIds);
    }

    /**
     * Runs two event-store searches in a fixed order. The first gets overall stats and
     * percentiles. The second gets a histogram whose upper bound and bucket width are derived from
     * the first search's percentile result, so the second search cannot be built before the first
     * returns.
     */
    @SuppressWarnings("unchecked")
    @POST
    @Path("getNetworkRequestsTimeDistribution")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public EUMHistogramData getNetworkRequestsTimeDistribution(EUMMobileHistogramQuery query) throws ServerException {

        EUMHistogramData results = new EUMHistogramData();

        // First we get the overall stats and the percentiles including 99.5
        // Overall stats query
        double[] percentileSetting = new double[0];
        // When no percentile settings exist for the application, percentileSetting stays empty and
        // no percentile aggregation is added to the first search.
        EUMPercentileInformation percentileInformation = getUIServiceLocator().getEUMManager().
                getMobilePercentileInformation(query.getApplicationId());
        String dataTrend = "dataTrend";
        String percentiles = " percentiles";
        String overallStats = "overallState";
        EumUiMobileAnalyticsUtil queryUtil = EumUiMobileAnalyticsUtil.getNetworkRequestQueryUtil();

        // Get overall stats from mobile snapshot query
        AggregationQuery baseQuery = queryUtil.getAggregationQuery(query,
                "MobileSnapshot");
        // Stats are always requested on the histogram facet; the response is keyed by the
        // aggregation names declared above.
        baseQuery.addAggregation(new StatsAggregator(overallStats, query.getHistogramFacet()));

        // The queried percentiles are the configured ones plus the extra value added by the
        // helper, while percentileSetting keeps only the configured ones for labelling the results
        // later.
        if (percentileInformation != null) {
            percentileSetting = percentileInformation.getPercentiles();
            double[] queriedPercentiles = WebAnalyzeUiServiceImpl.add99AndHalfPercentile(percentileSetting);
            baseQuery.addAggregation(new PercentileAggregator(percentiles, query.getHistogramFacet(),
                    queriedPercentiles));
        }

        // A null response returns the empty EUMHistogramData, with no percentiles and no histogram
        // set.
        AggregationQueryResponse baseQueryResponse = queryUtil.doEventStoreSearch(baseQuery);
        if (baseQueryResponse == null) {
            return results;
        }
        // The upper bound for the second search is read from this map by name, so the key must
        // match the name given to the PercentileAggregator.
        Map<String, Long> percentileResult = baseQueryResponse.get(percentiles);

        // Second query for the histogram data
        int largestValue = WebAnalyzeUiServiceImpl.getUpperBoundFrom99AndHalfPercentile(percentileResult);
        // The interval is written back into the query before the second aggregation query is built
        // from it, so the histogram width and the query stay consistent.
        int interval = WebAnalyzeUiServiceImpl.findBestIntervalToFitData(largestValue);
        query.setHistogramInterval(interval);
        AggregationQuery aggregationQuery = queryUtil.getAggregationQuery(
                query, "MobileSnapshot");

        HistogramAggregator dataHistoram = new HistogramAggregator("histogram", query.getHistogramFacet());
        dataHistoram.setInterval(query.getHistogramInterval());
        GenericSearchQuery gQuery = new GenericSearchQuery();
        // Restricts histogram input to values from 0 up to largestValue, so outliers above the
        // bound do not stretch the buckets.
        gQuery.addFilterElement(new RangeFilterElement(query.getHistogramFacet(), 0L, largestValue));

        // Wraps the histogram in a filter aggregation named dataTrend; the graph below reads the
        // response by that same name.
        FilterAggregator dataFilter = new FilterAggregator(dataTrend, gQuery, dataHistoram);
        aggregationQuery.addAggregation(dataFilter);

        AggregationQueryResponse aggregationQueryResponse = queryUtil.doEventStoreSearch(aggregationQuery);

        // The graph starts at 0 and uses the same interval as the histogram aggregator, so the
        // bucket positions line up with the filter range.
        GraphData dataTrendGraphData = new GraphData(aggregationQueryResponse.get(dataTrend), 0L,
                query.getHistogramInterval(), false);

        // Pairs the configured percentile values with the returned results; with no settings an
        // empty array is passed.
        results.setPercentiles(WebAnalyzeUiServiceImpl.convertPercentileResultsToNameValuePairs(percentileSetting,
                percentileResult));

        results.setHistogram(dataTrendGraphData);

        return results;
    }

    /**
     * Gets mobile request names per platform
     * @param applicationId Application id
     * @param platform Mobile platform
     * @return Application diagnostic data list
     * @throws ServerException
     */
    private ApplicationDiagnosticData[] getMobileRequestNamesForPlatform(long applicationId, String platform) throws ServerException {
        ApplicationDiagnosticDataFilter applicationDiagnosticDataFilter = new ApplicationDiagnosticDataFilter();
        applicationDiagnosticDataFilter.setApplicationId(applicationId);
        // Only MOBILE_REQUEST diagnostic data is fetched, across all mobile apps of the
        // application.
        String[] typesFilter = { ApplicationDiagnosticDataType.MOBILE_REQUEST.toString() };
        applicationDiagnosticDataFilter.setTypes(typesFilter);
        ApplicationDiagnosticData[] mobileRequests = getUIServiceLocator().getApplicationDiagnosticDataManager().
                getApplicationDiagnosticDatas(applicationDiagnosticDataFilter);

        ArrayList<ApplicationDiagnosticData> results = new ArrayList<ApplicationDiagnosticData>();

        // One mobile-app lookup per request; for N requests this makes N manager calls.
        for (ApplicationDiagnosticData mobileRequest : mobileRequests) {
            // Need to check two levels down to get the platform
            MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager().
                    getMobileApplicationById(mobileRequest.getEntityDefinition().getEntityId());
            // Requests whose mobile app is not found are dropped rather than failing the whole
            // list.
            if (mobileApplication != null && mobileApplication.getPlatform().equals(platform)) {
                results.add(mobileRequest);
            }
        }

        // Keeps the order of the fetched requests; an application with no matching requests gives
        // an empty array.
        return results.toArray(new ApplicationDiagnosticData[results.size()]);
    }

    @POST
    @Path("getEUMMobileAppReqPerMinData")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public MetricViewData getEUMMobileAppReqPerMinData(MobileAppMetricTrendQuery eumMobileDataQuery) throws ServerException
    {
        // Builds a single-metric filter for the app's requests-per-minute trend over the given
        // time range.
        EUMPerformanceSummaryFilter filter = new EUMPerformanceSummaryFilter();
        filter.setApplicationId(eumMobileDataQuery.getApplicationId());
        filter.setDebug(false);
        // The time range string arrives pipe-separated; the separator is passed in
        // regular-expression form, where a bare pipe would mean alternation.
        filter.setTimeRange(getTimeRangeFromUrlParam(eumMobileDataQuery.getTimeRangeString(),"\\|"));
        MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager().
                getMobileApplicationById(eumMobileDataQuery.getMobileAppId());
        // For platform P and app name N the prefix is "Mobile|P|Apps|N|Requests per Minute"; both
        // values come from the stored mobile app, not from the query.
        String[] mobileAppReqPerMinMetricPath = new String[]{
                "Mobile" +
                        "|" + mobileApplication.getPlatform() +
                        "|" + "Apps" +
                        "|" + mobileApplication.getName() +
                        "|" + "Requests per Minute"
        };
        filter.setMetricPathPrefixes(mobileAppReqPerMinMetricPath);
        EUMPerformanceDetailsResults perfDetailsRes = getUIServiceLocator().getUIManager().getEUMMobilePerformanceDetails(filter,
                eumMobileDataQuery.getMaxDataPointsForMetricTrends());
        // A null results object yields null chart data, which the client receives as an empty
        // chart.
        EUMPerformanceDetails[] performance = perfDetailsRes != null ? perfDetailsRes.getEumPerformanceDetails() : null;
        // Only the first performance entry is read, since a single metric prefix was requested.
        MetricData reqPerMin = (perfDetailsRes != null && performance.length > 0) ? performance[0].getRequestsPerMinuteData() : null;
        MetricViewData chartData = reqPerMin != null ? new MetricViewData(null, reqPerMin, false) : null;
        return chartData;
    }

    /**
     * Returns two charts for HTTP and network errors per minute; either slot may be null when no
     * data came back.
     */
    @POST
    @Path("getEUMMobileHttpAndNetworkErrorsPerMinData")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public MetricViewData[] getEUMMobileHttpAndNetworkErrorsPerMinData(MobileAppMetricTrendQuery query) throws ServerException
    {
        // Unlike the other trend endpoints, only the app name is taken from the stored mobile app;
        // the platform in the paths comes from the query.
        MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager().
            getMobileApplicationById(query.getMobileAppId());

        String httpErrorsPath = "Mobile|" + query.getPlatform() + "|" + "Apps" +
                "|" + mobileApplication.getName() +
                "|" + "HTTP Errors per Minute";
        String networkErrorsPath = "Mobile|" + query.getPlatform() + "|" + "Apps" +
                "|" + mobileApplication.getName() +
                "|" + "Network Errors per Minute";
        // The order here decides the reading order below: index 0 is read as HTTP errors and index
        // 1 as network errors.
        String[] metricPaths = new String[]{
                httpErrorsPath, networkErrorsPath};
        EUMPerformanceSummaryFilter filter = new EUMPerformanceSummaryFilter();
        filter.setMetricPathPrefixes(metricPaths);
        filter.setApplicationId(query.getApplicationId());
        filter.setTimeRange(getTimeRangeFromUrlParam(query.getTimeRangeString(),"\\|"));
        filter.setDebug(false);
        EUMPerformanceDetailsResults performanceDetailsResults = getUIServiceLocator().getUIManager().
                getEUMMobilePerformanceDetails(filter, query.getMaxDataPointsForMetricTrends());
        EUMPerformanceDetails[] performance = performanceDetailsResults != null ?
                performanceDetailsResults.getEumPerformanceDetails() : null;
        // Each slot is guarded by its own length check, so a result with one entry still fills the
        // HTTP slot and leaves the network slot null.
        MetricData httpErrorsPerMin = (performance != null && performance.length > 0)
                ? performance[0].getHttpErrorsData() : null;
        MetricData networkErrorsPerMin = (performance != null && performance.length > 1)
                ? performance[1].getNetworkErrorsData() : null;
        MetricViewData httpErrorsChartData = httpErrorsPerMin != null ?
                new MetricViewData(null, httpErrorsPerMin, false) : null;
        MetricViewData networkErrorsChartData = networkErrorsPerMin != null ?
                new MetricViewData(null, networkErrorsPerMin, false) : null;

        // The array always has two elements, keeping positions fixed for the client even when a
        // series is missing.
        MetricViewData[] chartData = new MetricViewData[2];
        chartData[0] = httpErrorsChartData;
        chartData[1] = networkErrorsChartData;
        return chartData;
    }

    /**
     * Same flow as getEUMMobileAppReqPerMinData, but for the "App Starts per Minute" metric of the
     * stored app's platform and name.
     */
    @POST
    @Path("getEUMMobileAppStartsPerMinData")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public MetricViewData getEUMMobileAppStartsPerMinData(MobileAppMetricTrendQuery eumMobileDataQuery) throws ServerException
    {
        EUMPerformanceSummaryFilter filter = new EUMPerformanceSummaryFilter();
        filter.setApplicationId(eumMobileDataQuery.getApplicationId());
        filter.setDebug(false);
        filter.setTimeRange(getTimeRangeFromUrlParam(eumMobileDataQuery.getTimeRangeString(),"\\|"));
        MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager().
                getMobileApplicationById(eumMobileDataQuery.getMobileAppId());
        String[] mobileAppStartsPerMinMetricPath = new String[]{
                "Mobile" +
                        "|" + mobileApplication.getPlatform() +
                        "|" + "Apps" +
                        "|" + mobileApplication.getName() +
                        "|" + "App Starts per Minute"
        };
        filter.setMetricPathPrefixes(mobileAppStartsPerMinMetricPath);
        EUMPerformanceDetailsResults perfDetailsRes = getUIServiceLocator().getUIManager().getEUMMobilePerformanceDetails(filter,
                eumMobileDataQuery.getMaxDataPointsForMetricTrends());
        EUMPerformanceDetails[] perf = perfDetailsRes != null ? perfDetailsRes.getEumPerformanceDetails() : null;
        // The starts series is read from the first entry only, matching the single prefix
        // requested.
        MetricData startsPerMin = (perfDetailsRes != null && perf.length > 0) ? perf[0].getStartsPerMinuteData() : null;
        MetricViewData chartData = startsPerMin != null ? new MetricViewData(null, startsPerMin, false) : null;
        return chartData;
    }
}
