/*
 * Provides browser (web) end-user monitoring data to the mobile app. Name and summary lookups
 * convert the EUM applications service results into mobile DTOs and return null when there is
 * nothing to convert. getEumBrowserDetailsV6 builds one details object from many services: app
 * name, top pages, real and synthetic response-time trends, top countries, top browsers and
 * devices, and real and synthetic requests per minute. Each section is set only when its source
 * returns data, so a missing section leaves that field unset instead of failing the call.
 */
package com.appdynamics.ui.controllerWeb.services.mobileApp.newer;

import com.appdynamics.mobileapp.api.newerapi.EumBrowserMobileUiServiceV6;
import com.appdynamics.mobileapp.dto.v1.NameValuePairV1;
import com.appdynamics.mobileapp.dto.v4.RecordV4;
import com.appdynamics.mobileapp.dto.v5.MetricViewDataV5;
import com.appdynamics.mobileapp.dto.v6.EumBrowserApplicationDetailsV6;
import com.appdynamics.mobileapp.dto.v6.EumBrowserApplicationSummaryV6;
import com.appdynamics.mobileapp.dto.v6.EumPageListDataV6;
import com.appdynamics.mobileapp.dto.v6.NameFloatPairV6;
import com.appdynamics.ui.api.eum.web.WebAppMetricTrendQuery;
import com.appdynamics.ui.api.eum.web.usageStats.EUMWebUsageStatsPerformanceDTO;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageDataQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageSummary;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMWebMapQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EumWebAppDashboardItem;
import com.appdynamics.ui.controllerWeb.dto.mobileApp.UiToMobileAppDtoBridge;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.controllerWeb.services.eum.common.UsageStatisticsUiServiceImpl;
import com.appdynamics.ui.eum.impl.util.EumSessionAnalyticsQueryUtil;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.ui.EUMPageListRowData;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;
import java.util.logging.Logger;

import org.apache.http.util.TextUtils;

@TSCodeGen(exclude = true)
public class EumBrowserMobileUIServiceV6Impl extends AUiService implements EumBrowserMobileUiServiceV6 {

    /**
     * Records a missing application or a missing application name in getEumBrowserDetailsV6.
     */
    private static Logger logger = Logger.getLogger(EumBrowserMobileUIServiceV6Impl.class.getName());

    //API to fetch List of EUM web App Names V6
    public RecordV4[] getEumWebApplicationNamesV6() throws ServerException {
        Application[] applications = getUIServiceLocator().getEumApplicationsUiService().getEumWebApplications();
        RecordV4[] records = null;
        // Null rather than an empty array when there are no web applications.
        if (applications != null && applications.length > 0) {
            records = new RecordV4[applications.length];
            int i = 0;
            for (Application application : applications) {
                RecordV4 recordV4 = new RecordV4();
                recordV4.setId(application.getId());
                recordV4.setName(application.getName());
                records[i++] = recordV4;
            }
        }
        return records;
    }

    //API to fetch Browser Application summary list V6
    public EumBrowserApplicationSummaryV6[] getEumBrowserApplicationSummariesV6(String timeRangeString) throws ServerException {
        List<EumWebAppDashboardItem> webAppDashboardItems = getUIServiceLocator().getEumApplicationsUiService().getAllEumApplicationsData(timeRangeString);
        EumBrowserApplicationSummaryV6[] webAppSummaries = null;
        // Each dashboard item becomes one summary, in the same order.
        if (webAppDashboardItems != null && webAppDashboardItems.size() > 0) {
            webAppSummaries = new EumBrowserApplicationSummaryV6[webAppDashboardItems.size()];
            int i = 0;
            for (EumWebAppDashboardItem containerDashboardItem : webAppDashboardItems) {
                EumBrowserApplicationSummaryV6 browserAppSummary = UiToMobileAppDtoBridge.convert(containerDashboardItem);
                webAppSummaries[i++] = browserAppSummary;
            }
        }
        return webAppSummaries;
    }

    //API to fetch Browser Application details
    public EumBrowserApplicationDetailsV6 getEumBrowserDetailsV6(long appId, String timeRangeString, int maxDataPoints) throws ServerException {
        // This query feeds only the top-pages call and excludes synthetic data. The trend query
        // below carries maxDataPoints for the trend calls.
        EUMPageDataQuery query = new EUMPageDataQuery();
        query.setApplicationId(appId);
        query.setFetchSyntheticData(false);
        query.setTimeRangeString(timeRangeString);

        WebAppMetricTrendQuery queryWithMaxDataPoints = new WebAppMetricTrendQuery();
        queryWithMaxDataPoints.setApplicationId(appId);
        queryWithMaxDataPoints.setTimeRangeString(timeRangeString);
        queryWithMaxDataPoints.setMaxDataPointsForMetricTrends(maxDataPoints);


        EumBrowserApplicationDetailsV6 details = new EumBrowserApplicationDetailsV6();

        // A missing application is only logged; its name stays unset and the rest of the details
        // are still collected for appId.
        Application application = getUIServiceLocator().getApplicationManager().getApplicationById(appId);
        if (application == null) {
            logger.warning("No Eum Web Application Exists with id " + appId);
        } else if (!TextUtils.isEmpty(application.getName())) {
            details.setName(application.getName());
        } else {
            logger.info("No Eum Web Application App Name" + appId);
        }

        //top 5 pages by requests
        EUMPageListRowData[] data = getUIServiceLocator().getPageListUiService().getTopFivePagesByRequests(query);
        details.setTopFivePagesByRequest(EumPageListDataV6.convert(data));

        //Get response time trend for real and synthetic user

        EUMPageSummary responseTimeTrendSummary = getUIServiceLocator().getPageUiService().getWebRumAndSynPrimaryMetricDetails(queryWithMaxDataPoints);

        // Real-user and synthetic trends are checked separately, so either can be present without
        // the other.
        if (responseTimeTrendSummary != null) {

            if (responseTimeTrendSummary.getRum() != null) {
                MetricViewData eumRT = responseTimeTrendSummary.getRum().getEndUserResponseTime();
                details.setRealUserResponseTime(new MetricViewDataV5(eumRT));
            }

            if (responseTimeTrendSummary.getSynthetic() != null) {
                MetricViewData syntheticRT = responseTimeTrendSummary.getSynthetic().getEndUserResponseTime();
                details.setSyntheticResponseTime(new MetricViewDataV5(syntheticRT));
            }
        }

        EUMWebMapQuery webMapQuery = new EUMWebMapQuery();

        //time range string will be epoch with pipe "|" as separator
        TimeRangeSpecifier specifier = getTimeRangeFromUrlParam(timeRangeString, "\\|");
        // The range arrives with pipe separators, which the escaped pattern matches literally. The
        // geo query gets it rewritten with dots, and the parsed specifier is reused for the
        // synthetic requests query below.
        String dotSeparatedTimeRangeString = specifier.convertToPreferenceString(".");

        //set attributes
        webMapQuery.setTimeRangeString(dotSeparatedTimeRangeString);
        webMapQuery.setApplicationId(appId);
        // The countries come back as name/value pairs and are converted directly without further
        // ranking.
        NameValuePair[] nameValuePair = getUIServiceLocator().getGeoDashboardUiService().getEUMWebTop5CountriesByLoad(webMapQuery);

        details.setTopFiveCountriesByLoad(NameValuePairV1.convertArray(nameValuePair));

        // One usage-statistics service instance supplies both the browser and the device widgets.
        UsageStatisticsUiServiceImpl usageStatisticsUiService = new UsageStatisticsUiServiceImpl();
        EUMWebUsageStatsPerformanceDTO[] browsersData = usageStatisticsUiService.getPerformanceDataForTopBrowsersWidget(appId, timeRangeString);
        if (browsersData != null) {
            NameFloatPairV6[] unsorted = UiToMobileAppDtoBridge.convertArray(browsersData);
            // The converted pairs are cut to at most 10 entries by NameFloatPairV6.getTop; devices
            // below use the same limit.
            NameFloatPairV6[] top10 = NameFloatPairV6.getTop(unsorted, 10);
            details.setTopTenBrowsers(top10);
        }

        //API to get the Real User Request per minute summary
        EUMPageSummary reqPerMinuteSummary = getUIServiceLocator().getPageUiService().getRumWebReqPerMinDetails(queryWithMaxDataPoints);
        // Only the real-user part is read; the synthetic requests per minute come from the
        // analytics query below.
        if (reqPerMinuteSummary != null) {
            if (reqPerMinuteSummary.getRum() != null) {
                MetricViewData realReqPerMin = reqPerMinuteSummary.getRum().getRequestsPerMinute();
                details.setRealUserRequestPerMin(new MetricViewDataV5(realReqPerMin));
            }
        }

        // API to get the Synthetic requests per minute

        EumSessionAnalyticsQueryUtil queryUtil = new EumSessionAnalyticsQueryUtil(null);
        // Uses the specifier parsed from the pipe-separated range, not the raw string. A null
        // result leaves the synthetic requests field unset.
        MetricViewData syntheticReqs = queryUtil.getSyntheticRequestsForTimeRange(appId, specifier, maxDataPoints);
        if (syntheticReqs != null) {
            details.setSyntheticRequestPerMin(new MetricViewDataV5(syntheticReqs));
        }

        EUMWebUsageStatsPerformanceDTO[] devicesData = usageStatisticsUiService.getPerformanceDataForTopDevicesWidget(appId, timeRangeString);
        if (devicesData != null) {
            NameFloatPairV6[] unsorted = UiToMobileAppDtoBridge.convertArray(devicesData);
            NameFloatPairV6[] top10 = NameFloatPairV6.getTop(unsorted, 10);
            details.setTopTenDevices(top10);
        }
        // Fields whose sources returned null or nothing are left unset in the returned object.
        return details;
    }
}
