/*
 * Serves the end-user-monitoring geo dashboards for web and mobile applications as JSON REST
 * endpoints, answering map queries at world, country or state scope. The selection endpoints read
 * and write a per-user preference whose key depends on the dashboard type. The location-data
 * endpoints fill a set of metric series and add derived error and crash rates. The sub-location,
 * top-five and per-metric endpoints build Geo metric path prefixes with getMetricPaths and fetch
 * performance summaries filtered by those prefixes and the query's time range. Each summary then
 * becomes a list item or region DTO whose geographic fields come from the summary's metric folder
 * path. Mobile queries are changed along the way, because getMetricPaths writes the mobile
 * application name onto the query before the path is built from it.
 */
package com.appdynamics.ui.controllerWeb.services.eum.common;

import com.appdynamics.ui.api.eum.common.geo.GeoCode;
import com.appdynamics.ui.api.eum.mobile.geoDashboard.MobileGeoDashboardLocationDataQuery;
import com.appdynamics.ui.api.eum.web.geoDashboard.WebGeoDashboardLocationDataQuery;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.MapDataQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EUMRegionPerformanceSummaryData;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileGeoDashboardData;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileGeoDashboardListItem;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileGeoDashboardMetrics;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileMapQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMWebGeoDashboardData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMWebGeoDashboardListItem;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMWebGeoDashboardMetrics;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMWebGeoDashboardSubLocationsData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMWebMapQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.web.configuration.BrowserSettingsConfigData;
import com.appdynamics.ui.controllerWeb.services.eum.mobile.AMobileUiService;
import com.appdynamics.ui.eum.impl.web.WebPrimaryMetricConverter;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceSummaryFilter;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceSummaryResults;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.dto.ui.EUMIdentifer;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricQuery;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;
import com.fenvetra.ee.controller.api.dto.ui.EumGeoDashboardSelection;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Exposed under the geoDashboardUiService REST path; getUIServiceLocator,
 * getTimeRangeFromUrlParam, getMetricValue and the rate helpers used throughout are inherited, not
 * declared here. The only field is a static logger, so each endpoint works from its arguments and
 * the managers it looks up.
 */
@Path("geoDashboardUiService")
@UiCodeGen
public class GeoDashboardUiService extends AMobileUiService {

    private static Logger logger = Logger.getLogger(GeoDashboardUiService.class.getName());

    /**
     * Gets the stored EumGeoDashboardSelection user preference value for the mobile geo dashboard.
     *
     * @return the stored EumGeoDashboardSelection; if not found, return a default value
     * @throws ServerException
     */
    @GET
    @Path("getMobileGeoDashboardSelectedLocation")
    @Produces({ "application/json" })
    public EumGeoDashboardSelection getMobileGeoDashboardSelectedLocation() throws ServerException {

        // Mobile and web share one reader and differ only in the preference key, so the two
        // dashboards keep separate stored selections.
        return this.getGeoDashboardSelectedLocationInternal("EUM_MOBILE_GEO_DASHBOARD_SELECTION");
    }

    /**
     * Gets the stored EumGeoDashboardSelection user preference value for the web geo dashboard.
     *
     * @return the stored EumGeoDashboardSelection; if not found, return a default value
     * @throws ServerException
     */
    @GET
    @Path("getWebGeoDashboardSelectedLocation")
    @Produces({ "application/json" })
    public EumGeoDashboardSelection getWebGeoDashboardSelectedLocation() throws ServerException {

        return this.getGeoDashboardSelectedLocationInternal("EUM_WEB_GEO_DASHBOARD_SELECTION");
    }

    /**
     * Looks the preference up by key through the UI manager; both public getters reach the store
     * only through this method.
     */
    private EumGeoDashboardSelection getGeoDashboardSelectedLocationInternal(String userPreferenceConstant)
            throws ServerException {

        UserPreference userPreference = getUIServiceLocator().getUIManager().getUserPreference(userPreferenceConstant);

        if (userPreference == null || !(userPreference.getValue() instanceof EumGeoDashboardSelection)) {

            // Return the default value if the user preference is null or not of the correct type;
            return new EumGeoDashboardSelection();
        }

        // The instanceof check above guarantees this cast succeeds. A value of some other type
        // stored under the key is answered with a default on read, but stays stored until the next
        // update replaces it.
        return (EumGeoDashboardSelection) userPreference.getValue();
    }

    /**
     * Updates an EumGeoDashboardSelection preference for the mobile geo dashboard.
     *
     * @throws ServerException
     */
    @POST
    @Path("updateMobileGeoDashboardSelectedLocation")
    @Consumes({ "application/json" })
    public void updateMobileGeoDashboardSelectedLocation(EumGeoDashboardSelection newEumGeoDashboardSelection)
            throws ServerException {

        // Writes under the same key that getMobileGeoDashboardSelectedLocation reads, so a later
        // read returns this selection.
        this.updateGeoDashboardSelectedLocationInternal("EUM_MOBILE_GEO_DASHBOARD_SELECTION",
                newEumGeoDashboardSelection);
    }

    /**
     * Updates an EumGeoDashboardSelection preference for the web geo dashboard.
     *
     * @throws ServerException
     */
    @POST
    @Path("updateWebGeoDashboardSelectedLocation")
    @Consumes({ "application/json" })
    public void updateWebGeoDashboardSelectedLocation(EumGeoDashboardSelection newEumGeoDashboardSelection)
            throws ServerException {

        // Uses the web key, matching getWebGeoDashboardSelectedLocation.
        this.updateGeoDashboardSelectedLocationInternal("EUM_WEB_GEO_DASHBOARD_SELECTION",
                newEumGeoDashboardSelection);
    }

    /**
     * Acts as an upsert: the read first decides whether the preference already exists and must be
     * updated, or does not exist and must be created.
     */
    private void updateGeoDashboardSelectedLocationInternal(String userPreferenceKey,
            EumGeoDashboardSelection newEumGeoDashboardSelection) throws ServerException {

        UserPreference userPreference = getUIServiceLocator().getUIManager().getUserPreference(userPreferenceKey);

        if (userPreference != null) {
            getUIServiceLocator().getUIManager().updateUserPreference(userPreferenceKey, newEumGeoDashboardSelection);
        } else {
            // The key is passed as both of the first two arguments of createUserPreference.
            getUIServiceLocator().getUIManager().createUserPreference(userPreferenceKey, userPreferenceKey,
                    newEumGeoDashboardSelection);
        }
    }

    /**
     * Builds one metric query from the full definition set of EUMWebGeoDashboardMetrics for the
     * query's application and time range. It fills that query in one populate call, capped at the
     * query's maximum number of trend data points, then exposes the series by name together with
     * two derived rates.
     */
    @POST
    @Path("getEUMWebGeoDashboardLocationData")
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    public EUMWebGeoDashboardData getEUMWebGeoDashboardLocationData(WebGeoDashboardLocationDataQuery mapQuery)
            throws ServerException {

        EUMWebGeoDashboardMetrics webGeoDashboardMetrics = new EUMWebGeoDashboardMetrics(mapQuery);
        EUMMetricViewDataDefinition[] metricDefs = webGeoDashboardMetrics.getAll();
        // The time range string from the request is turned into a TimeRangeSpecifier by the
        // inherited helper before it is handed to the query.
        EUMMetricQuery metricQuery = new EUMMetricQuery(mapQuery.getApplicationId(),
                this.getTimeRangeFromUrlParam(mapQuery.getTimeRangeString()), metricDefs);

        getUIServiceLocator().getUIManager().populateMetricViewData(metricQuery,
                mapQuery.getMaxDataPointsForMetricTrends());

        Map<String, MetricViewData> metricData = new HashMap();

        // Map keys come from the definitions, so the lookups below depend on those definition
        // names. A name missing from the definition set yields null here, and that null is handed
        // on to getRateMetricViewData.
        addAllMetricDefsToMap(metricDefs, metricData);

        // Page error rate is derived from JavaScript errors per minute over page requests per
        // minute. It is added after the populate call so both input series have already been
        // filled.
        metricData.put("errorRate", getRateMetricViewData(metricData.get("javascriptErrorsPerMin"),
                metricData.get("pageRequestsPerMin")));

        // The same derivation for synthetic traffic, kept under its own key so RUM and synthetic
        // rates stay separate in the response.
        metricData.put("syntheticErrorRate", getRateMetricViewData(metricData.get("syntheticJavascriptErrorsPerMin"),
                metricData.get("syntheticPageRequestsPerMin")));

        EUMWebGeoDashboardData result = new EUMWebGeoDashboardData();

        // The whole map, including the derived rate entries, becomes the response payload.
        result.metrics = metricData;

        return result;
    }

    @POST
    @Path("getEUMWebGeoDashboardSubLocationsData")
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    public EUMWebGeoDashboardSubLocationsData getEUMWebGeoDashboardSubLocationsData(EUMWebMapQuery mapQuery)
            throws ServerException {

        // An empty excluded code turns exclusion off, since the filtered variant adds a code to
        // its exclusion set only when the code is non-empty.
        EUMWebGeoDashboardSubLocationsData subLocationsData = this.getFilteredEUMWebGeoDashboardSubLocationsData(
                mapQuery, "");

        return subLocationsData;
    }

    @POST
    @Path("getFilteredEUMWebGeoDashboardSubLocations")
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    public EUMWebGeoDashboardSubLocationsData getFilteredEUMWebGeoDashboardSubLocationsData(EUMWebMapQuery mapQuery,
            @QueryParam(value = "excludedGeoCode") String excludedGeoCode) throws ServerException {

        TimeRangeSpecifier timeRangeSpecifier = this.getTimeRangeFromUrlParam(mapQuery.getTimeRangeString());

        // Passing "*" as the metric name makes the prefix end in a wildcard, so the summaries
        // cover every location one level below the query's scope. For example, a web query for
        // country France with no state gives "End User Experience|Geo|France|*|*". Only the first
        // path is used, and each path builder returns at most one.
        String metricPath = getMetricPaths(mapQuery, "*")[0];

        EUMPerformanceSummaryFilter performanceSummaryFilter = new EUMPerformanceSummaryFilter();
        performanceSummaryFilter.setApplicationId(mapQuery.getApplicationId());
        performanceSummaryFilter.setTimeRange(timeRangeSpecifier);
        performanceSummaryFilter.setMetricPathPrefixes(new String[] { metricPath });

        // Summaries are requested with the metric names declared by the web list item, alongside
        // the prefix and time-range filter.
        EUMPerformanceSummaryResults performanceSummaryResults = getUIServiceLocator().getUIManager()
                .getEUMPerformanceSummaries(performanceSummaryFilter, EUMWebGeoDashboardListItem.METRIC_NAMES);

        // A set lets the converter test each summary's geo code key by membership; only one code
        // can arrive through the query parameter.
        Set<String> excludedGeoCodes = new HashSet();

        if (!StringUtils.isEmpty(excludedGeoCode)) {
            excludedGeoCodes.add(excludedGeoCode);
        }

        EUMWebGeoDashboardSubLocationsData result = this
                .convertPerformanceSummaryResultsToWebGeoDashboardSubLocationsData(performanceSummaryResults, mapQuery,
                        excludedGeoCodes);

        return result;
    }

    /**
     * Mobile counterpart of getEUMWebGeoDashboardLocationData. Here the name map is built from the
     * definitions before populateMetricViewData runs, and the derived rates are still added after
     * it.
     */
    @POST
    @Path("getEUMMobileGeoDashboardLocationData")
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    public EUMMobileGeoDashboardData getEUMMobileGeoDashboardLocationData(MobileGeoDashboardLocationDataQuery mapQuery)
            throws ServerException {

        EUMMobileGeoDashboardMetrics mobileGeoDashboardMetrics = new EUMMobileGeoDashboardMetrics(mapQuery);
        EUMMetricViewDataDefinition[] metricViewDataDefinitions = mobileGeoDashboardMetrics.getAll();
        EUMMetricQuery metricQuery = new EUMMetricQuery(mapQuery.getApplicationId(),
                this.getTimeRangeFromUrlParam(mapQuery.getTimeRangeString()), metricViewDataDefinitions);

        Map<String, MetricViewData> metricData = new HashMap();
        addAllMetricDefsToMap(metricViewDataDefinitions, metricData);
        getUIServiceLocator().getUIManager().populateMetricViewData(metricQuery,
                mapQuery.getMaxDataPointsForMetricTrends());

        // HTTP and network error rates both use network requests per minute as their denominator
        // series.
        metricData.put("httpErrorRate",
                getRateMetricViewData(metricData.get("httpErrorsPerMin"), metricData.get("networkRequestsPerMin")));

        metricData.put("networkErrorRate",
                getRateMetricViewData(metricData.get("networkErrorsPerMin"), metricData.get("networkRequestsPerMin")));

        // Crash rate divides app crashes per minute by app starts per minute.
        metricData.put("crashRate",
                getRateMetricViewData(metricData.get("appCrashesPerMin"), metricData.get("appStartsPerMin")));
        EUMMobileGeoDashboardData result = new EUMMobileGeoDashboardData();
        result.metrics = metricData;
        return result;
    }

    @POST
    @Path("getEUMMobileGeoDashboardSubLocationsData")
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    public List<EUMMobileGeoDashboardListItem> getEUMMobileGeoDashboardSubLocationsData(EUMMobileMapQuery mapQuery)
            throws ServerException {

        TimeRangeSpecifier timeRangeSpecifier = this.getTimeRangeFromUrlParam(mapQuery.getTimeRangeString());

        // Uses the same wildcard prefix technique as the web sub-location endpoint. getMetricPaths
        // also overwrites the mobile application name on the query with the name from the
        // application manager.
        String metricPath = getMetricPaths(mapQuery, "*")[0];

        EUMPerformanceSummaryFilter performanceSummaryFilter = new EUMPerformanceSummaryFilter();
        performanceSummaryFilter.setApplicationId(mapQuery.getApplicationId());
        performanceSummaryFilter.setTimeRange(timeRangeSpecifier);
        performanceSummaryFilter.setMetricPathPrefixes(new String[] { metricPath });

        EUMPerformanceSummaryResults performanceSummaryResults = getUIServiceLocator().getUIManager()
                .getEUMPerformanceSummaries(performanceSummaryFilter, EUMMobileGeoDashboardListItem.METRIC_NAMES);

        // The converter drops locations that have neither app starts nor network requests.
        return this.convertPerformanceSummaryResultsToMobileGeoDashboardBreakdownData(performanceSummaryResults);
    }

    @POST
    @Path("getEUMMobileTotalRequestsData")
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    public EUMRegionPerformanceSummaryData[] getEUMMobileTotalRequestsData(
            EUMMobileMapQuery eumMobileGeoDashBoardDataQuery) throws ServerException {
        // The lookup by application id runs only for a null or empty name; a name supplied in the
        // request is left as sent.
        if (eumMobileGeoDashBoardDataQuery.getMobileApplicationName() == null
                || eumMobileGeoDashBoardDataQuery.getMobileApplicationName().isEmpty()) {
            MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager()
                    .getMobileApplicationById(eumMobileGeoDashBoardDataQuery.getMobileApplicationId());

            eumMobileGeoDashBoardDataQuery.setMobileApplicationName(mobileApplication.getInternalName());
        }
        // The literal is the leaf metric name appended to each Geo path, so it must match the
        // stored metric name exactly.
        return getEUMGeoDashboardData(eumMobileGeoDashBoardDataQuery, "Requests per Minute");
    }

    @POST
    @Path("getEUMMobileAppLoadsData")
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    public EUMRegionPerformanceSummaryData[] getEUMMobileAppLoadsData(
            EUMMobileMapQuery eumMobileGeoDashBoardDataQuery) throws ServerException {
        if (eumMobileGeoDashBoardDataQuery.getMobileApplicationName() == null
                || eumMobileGeoDashBoardDataQuery.getMobileApplicationName().isEmpty()) {
            MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager()
                    .getMobileApplicationById(eumMobileGeoDashBoardDataQuery.getMobileApplicationId());

            eumMobileGeoDashBoardDataQuery.setMobileApplicationName(mobileApplication.getInternalName());
        }
        // Same name handling as the total requests endpoint; only the leaf metric differs.
        return getEUMGeoDashboardData(eumMobileGeoDashBoardDataQuery, "App Starts per Minute");
    }

    @POST
    @Path("getEUMMobileNetworkRequestTimeData")
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    public EUMRegionPerformanceSummaryData[] getEUMMobileNetworkRequestTimeData(
            EUMMobileMapQuery eumMobileGeoDashBoardDataQuery) throws ServerException {
        if (eumMobileGeoDashBoardDataQuery.getMobileApplicationName() == null
                || eumMobileGeoDashBoardDataQuery.getMobileApplicationName().isEmpty()) {
            MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager()
                    .getMobileApplicationById(eumMobileGeoDashBoardDataQuery.getMobileApplicationId());

            eumMobileGeoDashBoardDataQuery.setMobileApplicationName(mobileApplication.getInternalName());
        }
        // Same name handling again, with network request time as the leaf metric.
        return getEUMGeoDashboardData(eumMobileGeoDashBoardDataQuery, "Network Request Time (ms)");
    }

    @POST
    @Path("getEUMWebPrimaryMetricData")
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    public EUMRegionPerformanceSummaryData[] getEUMWebPrimaryMetricData(EUMWebMapQuery eumWebGeoDashboardDataQuery)
            throws ServerException {

        String primaryMetricName;

        IConfigurationManager configurationManager = getUIServiceLocator().getConfigurationManager();

        // When the primary metric feature is on, the application's browser settings choose which
        // metric the map shows. The configured name is converted to its long form, because the
        // long form is what the Geo metric paths end in.
        if (configurationManager.isEumWebPrimaryMetricEnabled()) {
            BrowserSettingsConfigData configData = getUIServiceLocator().getBrowserRUMConfigUiService()
                    .getSettingsConfig(eumWebGeoDashboardDataQuery.getApplicationId());

            primaryMetricName = WebPrimaryMetricConverter.toLongMetricName(configData.getPrimaryMetricsName());
        } else {
            // With the feature off, the map falls back to end user response time.
            primaryMetricName = "End User Response Time (ms)";
        }

        return getEUMGeoDashboardData(eumWebGeoDashboardDataQuery, primaryMetricName);
    }

    @POST
    @Path("getEUMWebLoadData")
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    public EUMRegionPerformanceSummaryData[] getEUMWebLoadData(EUMWebMapQuery eumWebGeoDashboardDataQuery)
            throws ServerException {

        return getEUMGeoDashboardData(eumWebGeoDashboardDataQuery, "Page Requests per Minute");
    }

    @POST
    @Path("getEUMWebFirstByteTimeData")
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    public EUMRegionPerformanceSummaryData[] getEUMWebFirstByteTimeData(EUMWebMapQuery query) throws ServerException {

        return getEUMGeoDashboardData(query, "First Byte Time (ms)");
    }

    @POST
    @Path("getEUMWebFrontEndTimeData")
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    public EUMRegionPerformanceSummaryData[] getEUMWebFrontEndTimeData(EUMWebMapQuery query) throws ServerException {

        return getEUMGeoDashboardData(query, "Front End Time (ms)");
    }

    @POST
    @Path("getEUMWebServerConnectionTimeData")
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    public EUMRegionPerformanceSummaryData[] getEUMWebServerConnectionTimeData(EUMWebMapQuery query)
            throws ServerException {

        return getEUMGeoDashboardData(query, "Server Connection Time (ms)");
    }

    /**
     * Fetches page-request summaries for every location under the query's scope and ranks them by
     * total page requests, highest first. It keeps at most five and returns each as a location
     * name with a rounded count.
     */
    @POST
    @Path("getEUMWebTop5CountriesByLoad")
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    public NameValuePair[] getEUMWebTop5CountriesByLoad(final EUMWebMapQuery eumWebGeoDashboardDataQuery)
            throws ServerException {

        // The path selects the page-requests-per-minute metric, while the ranking below reads each
        // summary's total page requests.
        String[] metricPath = getMetricPaths(eumWebGeoDashboardDataQuery, "Page Requests per Minute");

        EUMPerformanceSummaryFilter filter = new EUMPerformanceSummaryFilter();
        filter.setApplicationId(eumWebGeoDashboardDataQuery.getApplicationId());
        filter.setDebug(false);
        filter.setMetricPathPrefixes(metricPath);
        filter.setTimeRange(getTimeRangeFromUrlParam(eumWebGeoDashboardDataQuery.getTimeRangeString()));

        EUMPerformanceSummary[] results = getUIServiceLocator().getUIManager().getEUMPerformanceSummaries(filter)
                .getEumPerformanceSummaries();

        // A missing total is caught as a NullPointerException and compared as 0, so locations
        // without data sort last. Swapping the arguments to Float.compare gives descending order.
        // For example, totals 12.0, missing and 30.5 sort to 30.5, 12.0, missing.
        Comparator<EUMPerformanceSummary> comparator = new Comparator<EUMPerformanceSummary>() {

            @Override
            public int compare(EUMPerformanceSummary first, EUMPerformanceSummary second) {

                float aVal = 0.0F;
                float bVal = 0.0F;

                try {
                    aVal = first.getTotalPageRequests().getValue();
                } catch (NullPointerException e) {

                }
                try {
                    bVal = second.getTotalPageRequests().getValue();
                } catch (NullPointerException e) {

                }

                return Float.compare(bVal, aVal);
            }
        };
        Arrays.sort(results, comparator);
        // Truncation to five happens before the positive-value filter below, so the result holds
        // at most five pairs.
        if (results.length > 5) {
            EUMPerformanceSummary[] topResults = new EUMPerformanceSummary[5];

            for (int i = 0; i < 5; i++) {
                topResults[i] = results[i];
            }

            results = topResults;
        }

        List<NameValuePair> top5 = new LinkedList();
        for (int i = 0; i < results.length; i++) {
            // The location name is the last element of the summary's metric folder path, such as
            // the country at world scope.
            String[] metricPathParts = results[i].getIdentifier().getMetricFolderPath();
            String region = metricPathParts[(metricPathParts.length - 1)];
            int value = 0;

            if (results[i].getTotalPageRequests() != null) {
                // Math.round on a float returns an int, so 2.5 becomes 3 and 0.4 becomes 0. A
                // location that rounds to 0 is left out.
                value = Math.round(results[i].getTotalPageRequests().getValue());

                if (value > 0) {

                    NameValuePair nameValuePair = new NameValuePair(region, Integer.valueOf(value));
                    // The id is the rank index in the sorted array, so ids follow rank order but
                    // skip a number wherever a location was left out.
                    nameValuePair.setId(i);
                    top5.add(nameValuePair);
                }
            }
        }
        return top5.toArray(new NameValuePair[top5.size()]);
    }

    /**
     * Shared by the per-metric endpoints. It builds the Geo path prefix for one metric, fetches
     * summaries from the mobile or web source according to the query type, and converts them to
     * region DTOs.
     */
    private EUMRegionPerformanceSummaryData[] getEUMGeoDashboardData(MapDataQuery query, String metricName)
            throws ServerException {

        String[] metricPath = getMetricPaths(query, metricName);

        EUMPerformanceSummaryFilter filter = new EUMPerformanceSummaryFilter();
        filter.setApplicationId(query.getApplicationId());

        filter.setDebug(false);

        filter.setMetricPathPrefixes(metricPath);

        filter.setTimeRange(getTimeRangeFromUrlParam(query.getTimeRangeString()));

        // An EUMMobileMapQuery selects the mobile summary source; every other MapDataQuery, web
        // queries included, uses the general source.
        EUMPerformanceSummaryResults results = query instanceof EUMMobileMapQuery ? getUIServiceLocator()
                .getUIManager().getEUMMobilePerformanceSummaries(filter) : getUIServiceLocator().getUIManager()
                .getEUMPerformanceSummaries(filter);

        EUMPerformanceSummary[] performanceSummaries = results.getEumPerformanceSummaries();

        // Summaries are marked as regions exactly when the query names a country, because the
        // paths then reach one level below that country.
        boolean summariesAreForRegions = StringUtils.isNotEmpty(query.getCountry());
        EUMRegionPerformanceSummaryData[] returnData = convertPerformanceSummaryToDTO(performanceSummaries, metricName,
                summariesAreForRegions);

        return returnData;
    }

    /**
     * Chooses the scope from the query: no country gives a world path, a country without a state
     * gives a country path, and both give a state path. For mobile queries it first sets the
     * query's mobile application name from the application manager, so the caller's query object
     * is changed after this returns.
     */
    private String[] getMetricPaths(MapDataQuery mapDataQuery, String metricName) throws ServerException {

        String country = mapDataQuery.getCountry();
        String state = mapDataQuery.getState();

        if (mapDataQuery instanceof EUMMobileMapQuery) {
            EUMMobileMapQuery mobileQuery = (EUMMobileMapQuery) mapDataQuery;
            mobileQuery.getPlatform();
            MobileApplication applicationObject = getUIServiceLocator().getMobileApplicationManager()
                    .getMobileApplicationById(mobileQuery.getMobileApplicationId());
            mobileQuery.setMobileApplicationName(applicationObject.getName());
        }

        String[] metricPath;
        // For example, a web query with country "France", state "  " and metric "First Byte Time
        // (ms)" takes the country branch. It yields "End User Experience|Geo|France|*|First Byte
        // Time (ms)".
        if (isEmpty(country)) {
            metricPath = getMetricPathsForWorldSummary(mapDataQuery, metricName);
        } else if (isEmpty(state)) {
            metricPath = getMetricPathsForCountrySummary(mapDataQuery, metricName);
        } else {
            metricPath = getMetricPathsForStateSummary(mapDataQuery, metricName);
        }

        return metricPath;
    }

    /**
     * Trims before testing, so a whitespace-only country or state counts as absent.
     */
    private boolean isEmpty(String region) {
        return region == null || region.trim().isEmpty();
    }

    /**
     * Builds one wildcard path across all countries. For example, platform Android and app Shop
     * give "Mobile|Android|Apps|Shop|Geo|*|metric", while an empty app name gives
     * "Mobile|Android||Geo|*|metric". A query that is neither mobile nor web yields an empty
     * array.
     */
    private String[] getMetricPathsForWorldSummary(MapDataQuery query, String metricName) {

        List<String> results = new LinkedList();
        if (query instanceof EUMMobileMapQuery) {
            EUMMobileMapQuery mobileQuery = (EUMMobileMapQuery) query;
            String mobileApplicationPart = "";
            if (!mobileQuery.getMobileApplicationName().isEmpty()) {
                mobileApplicationPart = "Apps|" + mobileQuery.getMobileApplicationName();
            }
            results.add("Mobile|" + mobileQuery.getPlatform() + "|" + mobileApplicationPart + "|" + "Geo" + "|*|"
                    + metricName);
        } else if (query instanceof EUMWebMapQuery) {
            results.add("End User Experience|Geo" + "|*|" + metricName);
        }

        return results.toArray(new String[results.size()]);
    }

    /**
     * A mobile country path ends at the country itself, with no wildcard, while a web path adds
     * "*" to reach the regions inside it. For example, mobile country France gives
     * "Mobile|Android|Apps|Shop|Geo|France|metric". A null country yields an empty array.
     */
    private String[] getMetricPathsForCountrySummary(MapDataQuery query, String metricName) {

        List<String> results = new LinkedList();
        if (query.getCountry() != null) {
            if (query instanceof EUMMobileMapQuery) {
                EUMMobileMapQuery mobileQuery = (EUMMobileMapQuery) query;
                String mobileApplicationPart = "";
                if (!mobileQuery.getMobileApplicationName().isEmpty()) {
                    mobileApplicationPart = "Apps|" + mobileQuery.getMobileApplicationName();
                }
                results.add("Mobile|" + mobileQuery.getPlatform() + "|" + mobileApplicationPart + "|" + "Geo" + "|"
                        + mobileQuery.getCountry() + "|" + metricName);
            } else {
                results.add("End User Experience|Geo|" + query.getCountry() + "|*|" + metricName);
            }
        }
        return results.toArray(new String[results.size()]);
    }

    /**
     * Builds a single web Geo path at state depth, for example "End User
     * Experience|Geo|France|Brittany|metric". A null state yields an empty array.
     */
    private String[] getMetricPathsForStateSummary(MapDataQuery query, String metricName) {

        List<String> results = new LinkedList();
        if (query.getState() != null) {
            results.add("End User Experience|Geo|" + query.getCountry() + "|" + query.getState() + "|" + metricName);
        }

        return results.toArray(new String[results.size()]);
    }

    /**
     * Thin delegate to the DTO's static converter, passing the metric name and region flag through
     * unchanged.
     */
    private EUMRegionPerformanceSummaryData[] convertPerformanceSummaryToDTO(
            EUMPerformanceSummary[] performanceSummaries, String metricName, boolean summariesAreForRegions) {

        return EUMRegionPerformanceSummaryData.convertPerformanceSummaryToDTO(performanceSummaries, metricName,
                summariesAreForRegions);
    }

    /**
     * Splits summaries into RUM and synthetic lists. It keeps only locations with positive page
     * requests whose geo code key is not in the exclusion set.
     */
    private EUMWebGeoDashboardSubLocationsData convertPerformanceSummaryResultsToWebGeoDashboardSubLocationsData(
            EUMPerformanceSummaryResults performanceSummaryResults, EUMWebMapQuery mapQuery, Set<String> excludedGeoCodes) {

        EUMWebGeoDashboardSubLocationsData subLocationsData = new EUMWebGeoDashboardSubLocationsData();

        // Null or empty results give two empty lists rather than null. Collections.EMPTY_LIST is
        // immutable, so adding to these lists throws UnsupportedOperationException.
        if ((performanceSummaryResults == null)
                || ArrayUtils.isEmpty(performanceSummaryResults.getEumPerformanceSummaries())) {

            subLocationsData.rumItems = (List<EUMWebGeoDashboardListItem>) Collections.EMPTY_LIST;
            subLocationsData.syntheticItems = (List<EUMWebGeoDashboardListItem>) Collections.EMPTY_LIST;

            return subLocationsData;
        }

        EUMPerformanceSummary[] performanceSummaries = performanceSummaryResults.getEumPerformanceSummaries();

        // Both lists are sized to the full summary count, since every summary could land in either
        // one.
        List<EUMWebGeoDashboardListItem> rumItems = new ArrayList(performanceSummaries.length);
        List<EUMWebGeoDashboardListItem> syntheticItems = new ArrayList(performanceSummaries.length);

        for (EUMPerformanceSummary performanceSummary : performanceSummaries) {

            EUMWebGeoDashboardListItem listItem = getEUMWebGeoDashboardListItemFromPerformanceSummary(
                    performanceSummary, mapQuery);

            // Zero or missing page requests drop the location before the exclusion test runs.
            if (listItem.pageRequests != null && listItem.pageRequests.longValue() > 0L) {

                // The geo code is set by setGeoLocationInformationUsingEUMIdentifier, with an
                // unknown-code fallback when the lookup fails.
                String geoCode = listItem.eumRegionPerformanceSummaryData.getGeoCode().getKey();

                if (excludedGeoCodes.contains(geoCode)) {

                    continue;
                }

                // The summary's synthetic flag, not its path, decides which list receives the
                // item.
                if (performanceSummary.isSynthetic()) {

                    syntheticItems.add(listItem);
                } else {

                    rumItems.add(listItem);
                }
            }
        }

        subLocationsData.rumItems = rumItems;
        subLocationsData.syntheticItems = syntheticItems;

        return subLocationsData;
    }

    /**
     * Copies each web timing and count into the list item through the inherited getMetricValue.
     * Several item fields read differently named summary getters, for example domReadyTime from
     * getPageReadyTime and resourceFetchTime from getPageRenderTime. Changes to this mapping must
     * follow this table, not the field names.
     */
    private EUMWebGeoDashboardListItem getEUMWebGeoDashboardListItemFromPerformanceSummary(
            EUMPerformanceSummary performanceSummary, EUMWebMapQuery mapQuery) {

        EUMWebGeoDashboardListItem listItem = new EUMWebGeoDashboardListItem();
        EUMIdentifer eumIdentifer = performanceSummary.getIdentifier();

        setGeoLocationInformationUsingEUMIdentifier(listItem, eumIdentifer);

        listItem.pageRequests = getMetricValue(performanceSummary.getTotalPageRequests());
        listItem.pageRequestsPerMinute = getMetricValue(performanceSummary.getPageRequestsCount());
        listItem.endUserResponseTime = getMetricValue(performanceSummary.getResponseTime());
        listItem.visuallyCompleteTime = getMetricValue(performanceSummary.getVisuallyCompleteTime());
        listItem.domReadyTime = getMetricValue(performanceSummary.getPageReadyTime());
        listItem.firstByteTime = getMetricValue(performanceSummary.getFirstByteTime());

        listItem.pageViewsWithJavascriptErrors = getMetricValue(performanceSummary.getTotalNumErrors());
        listItem.pageViewsWithJavascriptErrorsPerMinute = getMetricValue(performanceSummary.getErrorsPerMinute());

        listItem.serverConnectionTime = getMetricValue(performanceSummary.getServerConnectionTime());
        listItem.responseAvailableTime = getMetricValue(performanceSummary.getResponseAvailableTime());
        listItem.frontEndTime = getMetricValue(performanceSummary.getFrontEndTime());
        listItem.htmlDownloadTime = getMetricValue(performanceSummary.getPageDownloadTime());
        listItem.domBuildingTime = getMetricValue(performanceSummary.getDocumentProcessingTime());
        listItem.htmlDownloadAndDomBuildingTime = getMetricValue(performanceSummary.getDocumentReadyTime());
        listItem.resourceFetchTime = getMetricValue(performanceSummary.getPageRenderTime());
        listItem.ajaxResponseDownloadTime = getMetricValue(performanceSummary.getAjaxResponseDownloadTime());
        listItem.ajaxCallbackExecutionTime = getMetricValue(performanceSummary.getAjaxCallbackExecutionTime());
        listItem.ajaxRequestErrorsPerMinute = getMetricValue(performanceSummary.getAjaxRequestErrors());
        
        return listItem;
    }

    /**
     * Null or empty results return an empty immutable list. Otherwise each summary becomes an
     * item, kept when its total starts or total requests is above zero. For example, a location
     * with 0 starts and 4 requests stays, while one with both values null is dropped.
     */
    private List<EUMMobileGeoDashboardListItem> convertPerformanceSummaryResultsToMobileGeoDashboardBreakdownData(
            EUMPerformanceSummaryResults performanceSummaryResults) {

        if ((performanceSummaryResults == null)
                || ArrayUtils.isEmpty(performanceSummaryResults.getEumPerformanceSummaries())) {
            return (List<EUMMobileGeoDashboardListItem>) Collections.EMPTY_LIST;
        }

        EUMPerformanceSummary[] performanceSummaries = performanceSummaryResults.getEumPerformanceSummaries();

        List<EUMMobileGeoDashboardListItem> listItems = new ArrayList(performanceSummaries.length);

        for (EUMPerformanceSummary performanceSummary : performanceSummaries) {

            EUMMobileGeoDashboardListItem listItem = getEUMMobileGeoDashboardListItemFromPerformanceSummary(performanceSummary);

            // The null checks come first because the comparisons with 0 unbox the values.
            boolean hasAppStarts = (listItem.totalAppStarts != null) && (listItem.totalAppStarts > 0);
            boolean hasRequests = (listItem.totalRequests != null) && (listItem.totalRequests > 0);

            if (hasAppStarts || hasRequests) {
                listItems.add(listItem);
            }
        }

        return listItems;
    }

    private EUMMobileGeoDashboardListItem getEUMMobileGeoDashboardListItemFromPerformanceSummary(
            EUMPerformanceSummary performanceSummary) {

        EUMMobileGeoDashboardListItem listItem = new EUMMobileGeoDashboardListItem();
        EUMIdentifer eumIdentifer = performanceSummary.getIdentifier();

        setGeoLocationInformationUsingEUMIdentifier(listItem, eumIdentifer);

        listItem.totalAppStarts = getMetricValue(performanceSummary.getTotalStarts());
        listItem.appStartsPerMinute = getMetricValue(performanceSummary.getStartsPerMinute());
        listItem.totalCrashes = getMetricValue(performanceSummary.getTotalCrashes());
        // Crashes per minute reads only the first time slice of the per-minute series, through
        // PerformanceValue.getPerformanceValueForFirstTimeslice.
        listItem.crashesPerMinute = getMetricValue(
                PerformanceValue.getPerformanceValueForFirstTimeslice(performanceSummary.getCrashesPerMinuteData()));
        // Crash rate is derived from total crashes and total starts, not from the per-minute
        // values.
        listItem.crashRate = getRateMetricValue(performanceSummary.getTotalCrashes(),
                performanceSummary.getTotalStarts());

        listItem.totalRequests = getMetricValue(performanceSummary.getTotalRequests());
        listItem.requestsPerMinute = getMetricValue(performanceSummary.getRequestsPerMinute());
        listItem.networkRequestTime = getMetricValue(performanceSummary.getNetworkRequestTime());

        listItem.httpErrorsPerMinute = getMetricValue(performanceSummary.getHttpErrors());
        listItem.networkErrorsPerMinute = getMetricValue(performanceSummary.getNetworkErrors());

        return listItem;
    }

    /**
     * Web folder paths must hold at least three elements: the country sits at index 2, and a
     * region at index 3 when four or more exist. For example, [End User Experience, Geo, France]
     * gives country France, no region and location name France, looked up as a country. With a
     * region, the lookup uses both region and country.
     */
    private void setGeoLocationInformationUsingEUMIdentifier(EUMWebGeoDashboardListItem listItem,
            EUMIdentifer eumIdentifer) {
        String[] metricFolderPath = eumIdentifer.getMetricFolderPath();

        String country = metricFolderPath[2];
        String region;
        if (metricFolderPath.length >= 4) {
            region = metricFolderPath[3];
        } else {
            region = null;
        }
        // The last element is the deepest level, so it names the region when there is one and the
        // country otherwise.
        String locationName = metricFolderPath[(metricFolderPath.length - 1)];

        GeoCode geoCode;

        if (region != null) {

            geoCode = GeoCode.lookupRegionByName(region, country);
        } else {

            geoCode = GeoCode.lookupCountryByName(country);
        }

        if (geoCode == null) {

            // A failed lookup still yields a geo code, named after the location, so later code can
            // read its key.
            geoCode = GeoCode.getUnknownGeoCode(locationName);
        }

        EUMRegionPerformanceSummaryData regionPerformanceSummaryData = new EUMRegionPerformanceSummaryData();
        regionPerformanceSummaryData.setCountry(country);
        regionPerformanceSummaryData.setRegion(region);
        regionPerformanceSummaryData.setGeoCode(geoCode);

        listItem.eumRegionPerformanceSummaryData = regionPerformanceSummaryData;
        listItem.locationName = locationName;
    }

    /**
     * Mobile folder paths must hold at least six elements, with the country at index 5. For
     * example, "Mobile|Android|Apps|Shop|Geo|France" splits into Mobile, Android, Apps, Shop, Geo,
     * France. Only a country lookup is done, and the country also serves as the location name.
     */
    private void setGeoLocationInformationUsingEUMIdentifier(EUMMobileGeoDashboardListItem listItem,
            EUMIdentifer eumIdentifer) {
        String[] metricFolderPath = eumIdentifer.getMetricFolderPath();

        String country = metricFolderPath[5];

        GeoCode geoCode = GeoCode.lookupCountryByName(country);

        if (geoCode == null) {

            // An unrecognized country gets an unknown geo code named after it, as in the web
            // variant.
            geoCode = GeoCode.getUnknownGeoCode(country);
        }

        EUMRegionPerformanceSummaryData regionPerformanceSummaryData = new EUMRegionPerformanceSummaryData();
        regionPerformanceSummaryData.setCountry(country);
        regionPerformanceSummaryData.setGeoCode(geoCode);

        listItem.eumRegionPerformanceSummaryData = regionPerformanceSummaryData;
        listItem.locationName = country;
    }
}
