/*
 * Builds the mobile-app data served by this API version from several UI services, converting their
 * results into V5 DTOs. The summaries method flattens every container's child apps into one array.
 * The details method first builds three query objects from the same ids and time range, then fills
 * one EumMobileAppDetailsV5 section by section, with each section fetched independently. A missing
 * app, a null analytics result or an analytics failure leaves the affected fields unset while the
 * other sections are still filled. The only shared state is the static logger.
 */
package com.appdynamics.ui.controllerWeb.services.mobileApp.newer;

import com.appdynamics.mobileapp.api.newerapi.EumMobileUiServiceV5;
import com.appdynamics.mobileapp.dto.v1.PerformanceStateSummaryV1;
import com.appdynamics.mobileapp.dto.v5.EumMobileAppDetailsV5;
import com.appdynamics.mobileapp.dto.v5.EumMobileApplicationSummaryV5;
import com.appdynamics.mobileapp.dto.v5.GraphDataV5;
import com.appdynamics.mobileapp.dto.v5.MetricViewDataV5;
import com.appdynamics.mobileapp.dto.v5.MobileEventCountsV5;
import com.appdynamics.ui.api.eum.mobile.EUMMobileCommonQuery;
import com.appdynamics.ui.api.eum.mobile.EumMobileAppDashboardItem;
import com.appdynamics.ui.api.eum.mobile.MobileAppMetricTrendQuery;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMEventDashboardAnalyticsSummary;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileAppVersionCommonQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EumAppContainerDashboardItem;
import com.appdynamics.ui.controllerWeb.dto.mobileApp.UiToMobileAppDtoBridge;
import com.appdynamics.ui.controllerWeb.dto.view.EUMMobileRequestDashboardData;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.MobileEventCounts;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Extends AUiService, which supplies getUIServiceLocator() for every service lookup and
 * getTimeRangeFromUrlParam() for time range parsing.
 */
@TSCodeGen(exclude = true)
public class EumMobileUIServiceV5Impl extends AUiService implements EumMobileUiServiceV5 {

    /**
     * Used only for warnings: when the app id is unknown and when the analytics crash lookup
     * throws.
     */
    private static Logger logger = Logger.getLogger(EumMobileUIServiceV5Impl.class.getName());

    /**
     * Results keep container order and, within a container, child order. A container with null or
     * empty children adds nothing. For example, containers with 2, 0 and 3 children give an array
     * of 5, and no children at all give an empty array.
     */
    @Override
    public EumMobileApplicationSummaryV5[] getEumMobileApplicationSummaries(String timeRangeString) throws ServerException {
        List<EumAppContainerDashboardItem> appContainerDashboardItems
                = getUIServiceLocator().getEumApplicationsUiService().getAllMobileApplicationsData(timeRangeString);
        ArrayList<EumMobileApplicationSummaryV5> summaryV5List = new ArrayList<EumMobileApplicationSummaryV5>();
        for (EumAppContainerDashboardItem containerDashboardItem : appContainerDashboardItems) {
            // The null check is needed because a container may carry no child list at all;
            // iterating a null list would throw.
            if (containerDashboardItem.children != null && containerDashboardItem.children.size() > 0) {
                for (EumMobileAppDashboardItem mobileApp : containerDashboardItem.children) {
                    EumMobileApplicationSummaryV5 mobileAppSummary = UiToMobileAppDtoBridge.convert(mobileApp);
                    summaryV5List.add(mobileAppSummary);
                }
            }
        }
        // The array is sized to the list, so toArray fills it in place instead of allocating a
        // second one.
        return summaryV5List.toArray(new EumMobileApplicationSummaryV5[summaryV5List.size()]);
    }

    /**
     * Every section is fetched with one of three queries built from the same arguments.
     * maxNumDataPoints is passed on only to the trend query.
     */
    @Override
    public EumMobileAppDetailsV5 getEumMobileAppDetails(long appContainerId, long mobileAppId, String platform, String timeRangeString, int maxNumDataPoints)
            throws ServerException {
        EumMobileAppDetailsV5 appDetails = new EumMobileAppDetailsV5();
        // The pipe-separated string is parsed once and re-serialised with dots. Only dotQuery,
        // which is used just for the network request health bar, gets the dot-separated form;
        // every other call gets the original pipe-separated string.
        TimeRangeSpecifier pipeSpecifier = this.getTimeRangeFromUrlParam(timeRangeString, "\\|");
        String dotSeparatedTimeRangeString = pipeSpecifier.convertToPreferenceString(".");
        EUMMobileCommonQuery dotQuery = new EUMMobileCommonQuery(
                platform, mobileAppId, appContainerId, dotSeparatedTimeRangeString);
        EUMMobileCommonQuery pipeQuery = new EUMMobileCommonQuery(
                platform, mobileAppId, appContainerId, timeRangeString);

        // This query carries maxNumDataPoints. It feeds the four trend calls: app starts,
        // requests, request time and errors per minute.
        MobileAppMetricTrendQuery pipeQueryWithMaxDataPoints = new MobileAppMetricTrendQuery();
        pipeQueryWithMaxDataPoints.setPlatform(platform);
        pipeQueryWithMaxDataPoints.setMobileAppId(mobileAppId);
        pipeQueryWithMaxDataPoints.setApplicationId(appContainerId);
        pipeQueryWithMaxDataPoints.setTimeRangeString(timeRangeString);
        pipeQueryWithMaxDataPoints.setMaxDataPointsForMetricTrends(maxNumDataPoints);

        // The name is set only when the app exists. Otherwise it stays unset, a warning is logged,
        // and the remaining sections are still filled.
        MobileApplication mobileApp = getUIServiceLocator().getMobileApplicationManager().getMobileApplicationById(pipeQuery.getMobileAppId());
        if (mobileApp != null) {
            appDetails.setMobileAppName(mobileApp.getName());
        } else {
            logger.warning("No mobile app found for id = " + mobileAppId);
        }
        // mobile event counts
        MobileEventCounts copyFrom = getUIServiceLocator().getMobileScorecardUiService().getMobileEventCounts(pipeQuery);
        MobileEventCountsV5 eventCounts = new MobileEventCountsV5(copyFrom);
        appDetails.setMobileEventCountsV5(eventCounts);

        //network request health bar data
        PerformanceStateSummary summary = getUIServiceLocator().getMobileScorecardUiService().
                getNetworkRequestHealthBarData(dotQuery);
        PerformanceStateSummaryV1 summaryV1 = new PerformanceStateSummaryV1(summary);
        appDetails.setNetworkReqHealthBarData(summaryV1);


        //http errors
        Map<String, MetricViewData> httpErrorMetrics = getUIServiceLocator().getMobileScorecardUiService().getHttpErrorMetrics(pipeQuery);
        appDetails.setHttpErrorMetrics(MetricViewDataV5.copyMetricsMap(httpErrorMetrics));

        //crashes
        Map<String, MetricViewData> crashMetrics = getUIServiceLocator().getMobileScorecardUiService().getCrashMetrics(pipeQuery);
        appDetails.setCrashMetrics(MetricViewDataV5.copyMetricsMap(crashMetrics));

        // Uses the same ids and pipe time range as pipeQuery, with the literal "All" as the last
        // argument, for the analytics crash summary.
        EUMMobileAppVersionCommonQuery appVersionCommonQuery = new EUMMobileAppVersionCommonQuery(
                pipeQuery.getPlatform(),
                pipeQuery.getMobileAppId(),
                pipeQuery.getApplicationId(),
                pipeQuery.getTimeRangeString(),
                "All"
        );
        // Any exception from the analytics service is logged and swallowed so the later sections
        // still run. The impacted-user count, crash-group count and crash trend then stay unset,
        // as they do when the result is null.
        try {
            EUMEventDashboardAnalyticsSummary result = getUIServiceLocator().getAnalyticsCrashDashboardUiService()
                    .getAllAnalyticsCrashesData(appVersionCommonQuery);
            if (result != null) {
                appDetails.setNumberOfImpactedUsers(result.getNumberOfImpactedUsers());
                appDetails.setNumberOfCrashGroups(result.getNumberOfEventGroups());
                appDetails.setCrashTrendData(new GraphDataV5(result.getEventTrendData()));
            }
        } catch (Exception e) {
            logger.warning("Analytics failed to get EUMEventDashboardAnalyticsSummary");
        }

        //network request scorecard metrics
        Map<String, MetricViewData> networkScorecardMetrics = getUIServiceLocator().getMobileScorecardUiService().
                getNetworkRequestScorecardMetrics(pipeQuery);
        appDetails.setNetworkScorecardMetrics(MetricViewDataV5.copyMetricsMap(networkScorecardMetrics));

        //app starts per min
        MetricViewData appStartsPerMinData = getUIServiceLocator()
                .getMobileRequestListUiService()
                .getEUMMobileAppStartsPerMinData(pipeQueryWithMaxDataPoints);
        MetricViewDataV5 appStartsPerMinDataV5 = new MetricViewDataV5(appStartsPerMinData);
        appDetails.setAppStartsPerMinuteData(appStartsPerMinDataV5);

        //requests per min
        MetricViewData reqPerMinuteGraphData = getUIServiceLocator()
                .getMobileRequestListUiService()
                .getEUMMobileAppReqPerMinData(pipeQueryWithMaxDataPoints);
        MetricViewDataV5 reqPerMinuteGraphDataV5 = new MetricViewDataV5(reqPerMinuteGraphData);
        appDetails.setReqPerMinuteData(reqPerMinuteGraphDataV5);

        //request time trend graph trend
        EUMMobileRequestDashboardData requestDashboardData = getUIServiceLocator().getPageUiService().
                getRumMobileNetworkRequestTimeDetails(pipeQueryWithMaxDataPoints);
        // The time trend is set only when both the dashboard data and its network request time are
        // present; otherwise the field stays unset.
        if (requestDashboardData != null && requestDashboardData.getNetworkRequestTime() != null) {
            appDetails.setNetworkRequestTimeTrend(new MetricViewDataV5(requestDashboardData.getNetworkRequestTime()));
        }

        //http errors and network errors per minute graph
        MetricViewData[] httpAndNetworkErrorsGraphData = getUIServiceLocator()
                .getMobileRequestListUiService().getEUMMobileHttpAndNetworkErrorsPerMinData(pipeQueryWithMaxDataPoints);
        // Converts each element of the array into a V5 DTO for the combined HTTP-error and
        // network-error graph.
        MetricViewDataV5[] httpAndNetworkErrorsGraphDataV5 = MetricViewDataV5.convertArray(httpAndNetworkErrorsGraphData);
        appDetails.setHttpAndNetworkErrorPerMinData(httpAndNetworkErrorsGraphDataV5);
        // The response is returned even if some sections were skipped above.
        return appDetails;
    }
}
