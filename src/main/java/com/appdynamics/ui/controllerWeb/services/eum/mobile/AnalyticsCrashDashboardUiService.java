/*
 * Serves the REST endpoints of the mobile crash dashboard under the path
 * "analyticsCrashDashboardUiService". Most endpoints hand the request body straight to the
 * crash-group EumEventGroupQueryUtil. The rest read from the managers reached through the service
 * locator. The crash-rate endpoints for app versions and for devices share one private routine. It
 * turns each entry's total starts and total crashes into a capped ratio and also works out whether
 * the agent is up to date. Crash-group status updates loop over the given group IDs and make one
 * manager call per ID. The only shared state is a static logger.
 */
package com.appdynamics.ui.controllerWeb.services.eum.mobile;

import com.appdynamics.ui.api.eum.mobile.EUMMobileCommonQuery;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMEventDashboardAnalyticsSummary;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMEventGroupDashboardQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMEventGroupDashboardResult;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileAppMetrics;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileAppVersionCommonQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileCrashGroupStatusQuery;
import com.appdynamics.ui.controllerWeb.dto.view.EUMMobileAppVersionViewData;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.appdynamics.ui.controllerWeb.util.EumEventGroupQueryUtil;
import com.fenvetra.ee.controller.api.dto.AMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.LivenessStatus;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventGroupData;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventGroups;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricQuery;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCrashRate;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCrashRateData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileMobileAppBuildData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceDataAveraged;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@Path("analyticsCrashDashboardUiService")
@UiCodeGen
public class AnalyticsCrashDashboardUiService extends AMobileUiService {

    /**
     * Picks which manager query getCrashRates runs and which setter receives the last metric
     * folder name of each entry.
     */
    private enum CrashRatesType {
        AppVersion,
        Device
    }

    /**
     * Used only when the lookup of builds without dSYM files fails.
     */
    private static Logger logger = Logger.getLogger(CrashUiService.class.getName());

    /**
     * May throw an unchecked exception when a passed in parameter is not a valid number.
     */
    @GET
    @Path("viewDataForMobileApp/{applicationId}/{mobileAppId}")
    @Produces("application/json")
    public EUMMobileAppVersionViewData getMobileApplicationViewData(@PathParam("applicationId")
    String applicationId,
                                                                    @PathParam("mobileAppId")
                                                                    String mobileAppId)
            throws ServerException {
        // Starts empty; the version list is set only when the metric tree has children under the
        // version folder.
        EUMMobileAppVersionViewData eumMobileAppVersionViewData = new EUMMobileAppVersionViewData();
        AMetricTreeItem[] originalTreeItems = null;
        String[] mobileAppVersions = null;
        ArrayList<String> versionsPathList = new ArrayList<String>();

        // Long.parseLong throws NumberFormatException for a non-numeric path parameter, which is
        // the unchecked exception the Javadoc warns about.
        Application application = getUIServiceLocator().getApplicationManager().
                getApplicationById(Long.parseLong(applicationId));
        eumMobileAppVersionViewData.setApplication(application);
        MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager().
                getMobileApplicationById(Long.parseLong(mobileAppId));
        eumMobileAppVersionViewData.setMobileApp(mobileApplication);
        eumMobileAppVersionViewData.setPlatform(mobileApplication.getPlatform());

        // Add the mobile application metric path names.
        versionsPathList.add("Mobile");
        // Builds the path Mobile/<platform>/Apps/<app name>/Version; for platform "iOS" and app
        // "Shop" that gives five elements: "Mobile", "iOS", "Apps", "Shop", "Version".
        versionsPathList.add(mobileApplication.getPlatform());
        versionsPathList.add("Apps");
        versionsPathList.add(mobileApplication.getName());
        // For mobile app versions, we need to get the level one names below the 'version' markerfolder.
        versionsPathList.add("Version");

        // The presized array is filled in place; its length (5 in the example) is passed as the
        // depth of the tree query.
        String[] pathData = new String[versionsPathList.size()];
        pathData = versionsPathList.toArray(pathData);

        // Get a list of all the metric paths to version.
        originalTreeItems = getUIServiceLocator().getMetricBrowser().getMetricTreeChildrenOfPathTillDepth(
                Long.parseLong(applicationId), pathData.length, null, LivenessStatus.ALL, pathData);

        // If we found some versions, get their names.
        if (originalTreeItems != null && originalTreeItems.length > 0) {
            // Holds one version name per tree item, in the order the metric browser returned them.
            mobileAppVersions = new String[originalTreeItems.length];
            for (int i = 0; i < originalTreeItems.length; i++) {
                mobileAppVersions[i] = originalTreeItems[i].getName();
            }
            eumMobileAppVersionViewData.setMobileAppVersions(mobileAppVersions);
        }
        return eumMobileAppVersionViewData;
    }

    @POST
    @Path("getTotalCrashesForTimeRange")
    @Produces("application/json")
    @Consumes("application/json")
    public Long getTotalCrashesForTimeRange(EUMMobileCommonQuery query)
        throws ServerException {
        // Crash totals come entirely from the crash-group query util; this method adds no
        // filtering of its own.
        EumEventGroupQueryUtil queryUtil = EumEventGroupQueryUtil.getCrashGroupQueryUtil();
        return queryUtil.getTotalEventsForTimeRange(query);
    }

    @POST
    @Path("getTop5CrashGroups")
    @Produces("application/json")
    @Consumes("application/json")
    public EUMEventGroupData[] getTop5CrashGroups(EUMMobileCommonQuery query)
            throws ServerException {
        EumEventGroupQueryUtil queryUtil = EumEventGroupQueryUtil.getCrashGroupQueryUtil();
        // The five-group limit is applied inside the query util.
        return queryUtil.getTop5EventGroups(query);
    }

    @POST
    @Path("getCrashRatesByAppVersions")
    @Produces("application/json")
    @Consumes("application/json")
    public MetricViewData getCrashRatesByAppVersions(EUMMobileAppVersionCommonQuery query)
            throws ServerException {
        EUMMobileAppMetrics mobileAppMetrics;
        MobileApplication mobileApp = getUIServiceLocator().getMobileApplicationManager().
                getMobileApplicationById(query.getMobileAppId());
        // A null version or the literal "All" asks for app-wide metrics; any other value narrows
        // the metrics to that version.
        if (query.getMobileAppVersion() != null && !query.getMobileAppVersion().equals("All")) {
            mobileAppMetrics = new EUMMobileAppMetrics(mobileApp.getPlatform(), mobileApp.getInternalName(), query.getMobileAppVersion());
        } else {
            mobileAppMetrics = new EUMMobileAppMetrics(mobileApp.getPlatform(), mobileApp.getInternalName());
        }

        // Crash and start definitions are the two series the rate is built from.
        EUMMetricViewDataDefinition[] metricDefs = {
                mobileAppMetrics.APP_CRASHES_PER_MIN, mobileAppMetrics.APP_STARTS_PER_MIN
        };

        // Filled by addAllMetricDefsToMap and later read under the keys "appCrashesPerMin" and
        // "appStartsPerMin", so a definition that is registered under another key gives null at
        // the lookup below.
        Map<String, MetricViewData> metricData = new HashMap<String, MetricViewData>();

        this.addAllMetricDefsToMap(metricDefs, metricData);

        // The time-range string is split on a literal "|"; the pipe is escaped because the
        // separator is a regular expression.
        EUMMetricQuery metricQuery = new EUMMetricQuery(query.getApplicationId(), this.getTimeRangeFromUrlParam(query.getTimeRangeString(), "\\|"),
                metricDefs);

        // Its return value is not used; the rate below reads the MetricViewData objects held in
        // metricData.
        this.getUIServiceLocator().getUIManager().populateMetricViewDataWithRolledUpMetricsOnly(metricQuery);

        // The crashes series is passed first and the starts series second.
        return getRateMetricViewData(metricData.get("appCrashesPerMin"),
                metricData.get("appStartsPerMin"));

    }

    @POST
    @Path("getCrashRatesForAppVersions")
    @Produces("application/json")
    @Consumes("application/json")
    public EUMMobileCrashRateData getCrashRatesForAppVersions(EUMMobileCommonQuery query)
            throws ServerException {

        // Rates per app version, keyed by the last metric folder name of each entry.
        return getCrashRates(query, CrashRatesType.AppVersion);
    }

    @POST
    @Path("getCrashRatesForDevices")
    @Produces("application/json")
    @Consumes("application/json")
    public EUMMobileCrashRateData getCrashRatesForDevices(EUMMobileCommonQuery query)
            throws ServerException {
        // Same routine as for app versions, but each entry is labelled with a device name instead.
        return getCrashRates(query, CrashRatesType.Device);
    }

    @POST
    @Path("getAllAnalyticsEventData")
    @Produces("application/json")
    @Consumes("application/json")
    public EUMEventDashboardAnalyticsSummary getAllAnalyticsCrashesData(EUMMobileAppVersionCommonQuery query)
        throws ServerException {
        EumEventGroupQueryUtil queryUtil = EumEventGroupQueryUtil.getCrashGroupQueryUtil();
        // Returns the crash-group util's full analytics summary for the query unchanged.
        return queryUtil.getAllAnalyticsEventData(query);
    }

    @POST
    @Path("getMobileCrashGroups")
    @Produces("application/json")
    @Consumes("application/json")
    public EUMEventGroups getMobileCrashGroups(EUMMobileAppVersionCommonQuery query)
            throws ServerException {
        EumEventGroupQueryUtil queryUtil = EumEventGroupQueryUtil.getCrashGroupQueryUtil();
        // Lists crash groups for the given app and version filter through the shared query util.
        return queryUtil.getEventGroups(query);
    }

    @POST
    @Path("getBuildVersionsWithMissingDSYMs")
    @Produces("application/json")
    @Consumes("application/json")
    public EUMMobileMobileAppBuildData[] getBuildVersionsWithMissingDSYMs(EUMMobileCommonQuery query) {
        // Any exception from the lookup or the conversion gives an empty array rather than an
        // error response.
        EUMMobileMobileAppBuildData[] result = null;
        try {
            Collection<EUMMobileMobileAppBuildData> buildData = UiServiceLocator.instance()
                    .getEUMCloudManager()
                    .getEumMobileAppBuildsWithoutDSYMFile(query.getApplicationId(), query.getPlatform(),
                            query.getMobileAppId());
            // The presized array receives the collection's elements in iteration order.
            result = buildData.toArray(new EUMMobileMobileAppBuildData[buildData.size()]);
        } catch (Exception e) {
            logger.warning("Failed to fetch apps with missing dSym Files");
            result = new EUMMobileMobileAppBuildData[0];
        }
        return result;
    }

    @POST
    @Path("setCrashGroupsStatus")
    @Consumes("application/json")
    public void setCrashGroupsStatus(EUMMobileCrashGroupStatusQuery query)
            throws Exception {

        // A null list returns at once; an empty list also changes nothing, because the loop never
        // runs.
        List<String> groupIds = query.getGroupIds();
        if (groupIds == null) {
            return;
        }

        // One manager call per ID; an exception stops the remaining IDs, and calls already made
        // are not undone here.
        for (String groupId : groupIds) {
            setCrashGroupStatus(query.getApplicationId(), groupId, query.getStatus());
        }
    }

    @POST
    @Path("getGroupData")
    @Produces("application/json")
    @Consumes("application/json")
    public EUMEventGroupDashboardResult getCrashGroupData(EUMEventGroupDashboardQuery query)
            throws ServerException {
        EumEventGroupQueryUtil queryUtil = EumEventGroupQueryUtil.getCrashGroupQueryUtil();
        return queryUtil.getEventGroupData(query);
    }

    /**
     * Thin wrapper that forwards the status string unchanged to the analytics crash dashboard
     * manager.
     */
    private void setCrashGroupStatus(long applicationId, String groupId, String status) throws Exception {
        this.getUIServiceLocator().getAnalyticsCrashDashboardManager().
                setEumMobileCrashGroupStatus(applicationId, groupId, status);
    }

    private EUMMobileCrashRateData getCrashRates(EUMMobileCommonQuery query, CrashRatesType crashRatesType)
        throws ServerException {

        EUMMobileCrashRateData result = new EUMMobileCrashRateData();

        // The ID is narrowed to int only for this check; 0 means the app is unresolved, so an
        // empty result with no rates and the default agent flag is returned.
        int mobileAppId = (int)query.getMobileAppId();
        if (mobileAppId == 0) {
            // If the mobile app ID hasn't been resolved yet, there's nothing to do.
            return result;
        }

        // Parsed the same way as in getCrashRatesByAppVersions.
        TimeRangeSpecifier timeRange = this.getTimeRangeFromUrlParam(query.getTimeRangeString(), "\\|");

        EUMPerformanceData[] scatterPlotDataResults;
        // Both branches return per-entry totals of starts and crashes for the same app, platform
        // and time range.
        if (crashRatesType == CrashRatesType.Device) {
            scatterPlotDataResults = this.getUIServiceLocator().getEUMManager().
                    getTotalStartsAndCrashesForMobileDevices(query.getApplicationId(), query.getMobileAppId(),
                            query.getPlatform(), timeRange);
        } else {
            scatterPlotDataResults = this.getUIServiceLocator().getEUMManager().
                    getTotalStartsAndCrashesForMobileAppVersions(query.getApplicationId(), query.getMobileAppId(),
                            query.getPlatform(), timeRange);
        }

        ArrayList<EUMMobileCrashRate> results = new ArrayList<EUMMobileCrashRate>();

        EUMMobileCrashRate crashRateData;
        EUMPerformanceDataAveraged performanceDataAveraged;
        boolean agentIsUpToDate = false;
        boolean agentHasCrashData = false;

        // Entries without starts are skipped in the output but still feed the agent flags.
        for (int versionData = 0; versionData < scatterPlotDataResults.length; versionData++) {
            // Every element must be an EUMPerformanceDataAveraged; any other subtype throws
            // ClassCastException, while null elements are allowed and skipped.
            performanceDataAveraged = (EUMPerformanceDataAveraged)scatterPlotDataResults[versionData];

            crashRateData = new EUMMobileCrashRate();

            if (performanceDataAveraged != null) {
                if (performanceDataAveraged.getIdentifier() != null && performanceDataAveraged.getIdentifier().getMetricFolderPath() != null) {
                    // The last folder segment names the device or version; for a path ending in
                    // "Version", "2.1" the label is "2.1".
                    int len = performanceDataAveraged.getIdentifier().getMetricFolderPath().length;
                    if (crashRatesType == CrashRatesType.Device) {
                        crashRateData.setDevice(performanceDataAveraged.getIdentifier().getMetricFolderPath()[len - 1]);
                    } else {
                        // The metric folder path represents the mobile app version that the crash occurred in.
                        // This should be displayed directly in the results.
                        crashRateData.setMobileAppVersion(performanceDataAveraged.getIdentifier().getMetricFolderPath()[len - 1]);
                    }
                }
                // Start counts reported for any entry mark the agent as up to date.
                if (performanceDataAveraged.getTotalStarts() != null) {
                    agentIsUpToDate = true;
                    agentHasCrashData = true;

                    float totalStarts = performanceDataAveraged.getTotalStarts().getValue();
                    // Entries with zero starts are dropped, which also keeps the division below
                    // from dividing by zero.
                    if (totalStarts > 0) {
                        double crashRate = 0.0d;
                        if (performanceDataAveraged.getTotalCrashes() != null) {
                            float totalCrashes = performanceDataAveraged.getTotalCrashes().getValue();
                            if (totalCrashes > 0) {
                                // 30 crashes over 1000 starts gives 0.03; 12 crashes over 10
                                // starts would give 1.2, which is capped to 1.0.
                                crashRate = Math.min(totalCrashes / totalStarts, 1.0);
                            }
                        }
                        crashRateData.setRate(crashRate);

                        // Only include entries with starts.
                        results.add(crashRateData);
                    }
                } else if (performanceDataAveraged.getTotalCrashes() != null) {
                    // Crash totals without start totals mean crash data exists but the agent is
                    // not up to date.
                    agentHasCrashData = true;
                }
            }
        }
        // The flag is true if any entry had starts, or if no entry had crash data at all. For
        // example, crashes reported only by entries that have no starts gives false.
        agentIsUpToDate = agentIsUpToDate || (!agentHasCrashData);
        result.setAgentUpToDate(agentIsUpToDate);
        // Only entries with positive starts reach the rates array, in the order of the manager's
        // results.
        result.setRates(results.toArray(new EUMMobileCrashRate[results.size()]));

        return result;
    }
}
