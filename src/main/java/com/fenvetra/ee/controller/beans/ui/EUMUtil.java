/*
 * Turns EUM metric and event data into the view objects the controller UI renders. One group of
 * static methods builds pipe-separated metric query paths, in which "*" segments act as wildcards,
 * for pages, breakdowns and mobile apps. Another group routes fetched MetricData into typed slots
 * of performance-data objects. It matches each leaf metric name against fixed names, or against
 * percentile name arrays built by the getConfigured...PercentileNames methods, and the array index
 * becomes the percentile slot. A third group reads an EventSummary's typed properties into web,
 * mobile and crash snapshot objects and parses embedded JSON with json-lib. No state is shared
 * beyond the logger and one constant metric id.
 */
package com.fenvetra.ee.controller.beans.ui;

import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventAJAXError;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventBTData;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventCustomUserData;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventCustomUserDataBoolean;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventCustomUserDataDate;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventCustomUserDataDouble;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventCustomUserDataGeneric;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventCustomUserDataLong;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventError;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventMetricData;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeDescriptor;
import com.appdynamics.eumcloud.util.EUMCloudBrowserEventConstants;
import com.appdynamics.eumcloud.util.EUMCloudEventConstants;
import com.appdynamics.eumcloud.util.EUMCloudMetricNames;
import com.appdynamics.eumcloud.util.EUMCloudMobileEventConstants;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.NameValuePairType;
import com.fenvetra.ee.controller.api.dto.TypedNameValuePair;
import com.fenvetra.ee.controller.api.dto.ui.EUMConfiguredPercentileNames;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventUserData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCodeEventSummaryData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileConfiguredPercentileNames;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCustomDataConfiguredPercentileNames;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCustomPerformanceData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileSnapshotData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPercentileInformation;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceDataAveraged;
import com.fenvetra.ee.controller.api.dto.ui.EUMSnapshotData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IMobileApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * Utils functions for EUM
 */
public class EUMUtil {
    /**
     * Snapshot builders log failures here at SEVERE; the custom user data builder logs at WARNING.
     */
    private static final Logger logger = Logger.getLogger(EUMUtil.class.getName());


    /**
     * Generate an arbitrary ID to use for creating metric data objects
     */
    private static final long GENERATED_METRIC_ID = 1;

    /**
     * Drops the last element, the metric leaf, and returns the remaining folder segments in order.
     * For ["A","B","C"] the result is ["A","B"]. A one-element list gives an empty array, and an
     * empty list gives null, so check for null before passing the result to getMetricFolderKey.
     */
    public static String[] getMetricPathArrayToNearestFolder(List<String> metricPath) {
        String[] pathToFolder = null;
        String[] fullPath = metricPath.toArray(new String[metricPath.size()]);

        int length = fullPath.length;
        if (length > 0) {
            // Subtracting one is only reached when length is positive, so the array size is never
            // negative.
            pathToFolder = new String[length - 1];
            for (int i = 0; i < length - 1; i++) {
                pathToFolder[i] = fullPath[i];
            }
        }

        return pathToFolder;
    }

    /**
     * Joins the segments with "|" and adds no leading or trailing pipe, so ["A","B"] becomes
     * "A|B", the same separator the query paths below use. An empty array gives an empty string; a
     * null array throws NullPointerException in the for-each loop.
     */
    public static String getMetricFolderKey(String[] strings) {
        StringBuilder stfBuff = new StringBuilder();

        boolean addPipe = false;
        for (String s : strings) {
            if (addPipe) {
                stfBuff.append("|");
            }
            // Set after the first element, so a pipe goes before every element except the first.
            addPipe = true;
            stfBuff.append(s);
        }

        return stfBuff.toString();
    }

    /**
     * Custom Metric Data
     */
    public static void setupEUMMobileCustomPerformanceData(String metricFullName,
                                                           EUMMobileCustomPerformanceData mobileCustomPerformanceData,
                                                           MetricData metricData) {
        // Only the leaf name picks the slot, and names other than the six listed leave the data
        // object unchanged. "Response Time (ms)" and "Timer Duration (ms)" both go to the
        // time-duration slot, so if both reach the same object, the later call replaces the
        // earlier value.
        String metricName = UIUtil.getRightOfDelimeter("|", metricFullName);

        if (metricName.equals("Invocations per Minute")) {
            mobileCustomPerformanceData.setInvocationsPerMinuteData(metricData);
        } else if (metricName.equals("Response Time (ms)")) {
            mobileCustomPerformanceData.setTimeDuration(metricData);
        } else if (metricName.equals("Timer Duration (ms)")) {
            mobileCustomPerformanceData.setTimeDuration(metricData);
        } else if (metricName.equals("Average")) {
            mobileCustomPerformanceData.setAverageData(metricData);
        } else if (metricName.equals("Data Points per Minute")) {
            mobileCustomPerformanceData.setDataPointsPerMinuteData(metricData);
        } else if (metricName.equals("Sum")) {
            mobileCustomPerformanceData.setSumData(metricData);
        }
    }

    /**
     * Set the custom mobile percentile data
     *
     * @param metricFullName                 e.g. "First Line Metric|Show Events|Timer Duration (ms)_95th Percentile"
     * @param mobileCustomPerformanceData
     * @param metricData
     * @param configuredPercentileNames
     */
    public static void setupEUMMobileCustomPerformancePercentileData(String metricFullName,
                                                                     EUMMobileCustomPerformanceData mobileCustomPerformanceData,
                                                                     MetricData metricData,
                                                                     EUMMobileCustomDataConfiguredPercentileNames configuredPercentileNames) {

        // At each index i, the leaf name is compared against the timer, response-time and average
        // percentile names; the first hit stores the data in percentile slot i and returns. The
        // loop bound comes from the timer array alone, so the other two arrays must be at least as
        // long. That holds when the names come from getConfiguredMobileCustomDataPercentileNames,
        // which sizes all three from one percentile count.
        String metricName = UIUtil.getRightOfDelimeter("|", metricFullName);

        for (int i = 0; i < configuredPercentileNames.getTimerDurationPercentileNames().length; i++) {

            if (metricName.equals(configuredPercentileNames.getTimerDurationPercentileNames()[i])) {
                // Slot i is shared by all three series. With two configured percentiles, a timer
                // name and an average name built from the second percentile both land in slot 1,
                // so one data object should receive metrics from a single series.
                mobileCustomPerformanceData.setPercentileMetricData(i, metricData);
                return;
            }

            if (metricName.equals(configuredPercentileNames.getResponseTimePercentilesNames()[i])) {
                mobileCustomPerformanceData.setPercentileMetricData(i, metricData);
                return;
            }

            if (metricName.equals(configuredPercentileNames.getAveragePercentileNames()[i])) {
                mobileCustomPerformanceData.setPercentileMetricData(i, metricData);
                return;
            }

        }
    }

    /**
     * Event Metric Data
     */
    public static void setupEUMPerformanceData(String metricFullName,
                                               EUMPerformanceData eumPerfData,
                                               MetricData metricData) {

        // The leaf is normalized through mapFromSyntheticLongMetricName before matching, so the
        // comparisons below are against normalized names. A name that matches no branch leaves
        // eumPerfData unchanged.
        String metricName = UIUtil.getRightOfDelimeter("|", metricFullName);
        metricName = EUMCloudMetricNames.mapFromSyntheticLongMetricName(metricName);

        // Each comparison is exact and case-sensitive; a later call with the same leaf name
        // overwrites the value stored earlier in that slot.
        if (metricName.equals("Requests per Minute")) {
            eumPerfData.setRequestsPerMinuteData(metricData);
        } else if (metricName.equals("Page Requests per Minute")) {
            eumPerfData.setPageRequestsCountData(metricData);
        } else if (metricName.equals("AJAX Requests per Minute")) {
            eumPerfData.setAjaxRequestsCountData(metricData);
        } else if (metricName.equals("IFrame Requests per Minute")) {
            eumPerfData.setIFrameRequestsCountData(metricData);
        } else if (metricName.equals("End User Response Time (ms)")) {
            eumPerfData.setResponseTimeData(metricData);
        } else if (metricName.equals("Front End Time (ms)")) {
            eumPerfData.setFrontEndTimeData(metricData);
        } else if (metricName.equals("First Byte Time (ms)")) {
            eumPerfData.setFirstByteTimeData(metricData);
        } else if (metricName.equals("HTML Download and DOM Building Time (ms)")) {
            // The combined "HTML Download and DOM Building" name fills the document-ready slot.
            // The separate "DOM Building Time" name further down fills the document-processing
            // slot, a different one.
            eumPerfData.setDocumentReadyTimeData(metricData);
        } else if (metricName.equals("Resource Fetch Time (ms)")) {
            // Resource fetch time is stored in the page-render slot, not in a slot of its own
            // name.
            eumPerfData.setPageRenderTimeData(metricData);
        } else if (metricName.equals("Server Connection Time (ms)")) {
            eumPerfData.setServerConnectionTimeData(metricData);
        } else if (metricName.equals("Redirect Time")) {
            eumPerfData.setRedirectTimeData(metricData);
        } else if (metricName.equals("Domain Lookup Time (ms)")) {
            eumPerfData.setDomainLookupTimeData(metricData);
        } else if (metricName.equals("TCP Connect Time (ms)")) {
            eumPerfData.setTcpConnectionTimeData(metricData);
        } else if (metricName.equals("SSL Handshake Time (ms)")) {
            eumPerfData.setSslHandshakeTimeData(metricData);
        } else if (metricName.equals("Response Available Time (ms)")) {
            eumPerfData.setResponseAvailableTimeData(metricData);
        } else if (metricName.equals("HTML Download Time (ms)")) {
            eumPerfData.setPageDownloadTimeData(metricData);
        } else if (metricName.equals("AJAX Response Download Time (ms)")) {
            eumPerfData.setAjaxResponseDownloadTimeData(metricData);
        } else if (metricName.equals("DOM Building Time (ms)")) {
            eumPerfData.setDocumentProcessingData(metricData);
        } else if (metricName.equals("AJAX Callback Execution Time (ms)")) {
            eumPerfData.setAjaxCallbackExecutionTimeData(metricData);
        } else if (metricName.equals("Page views with JavaScript Errors per Minute")) {
            eumPerfData.setErrorsPerMinuteData(metricData);
        } else if (metricName.equals("AJAX Request Errors per Minute")) {
            eumPerfData.setAjaxRequestErrorData(metricData);
        } else if (metricName.equals("HTTP Errors per Minute")) {
            eumPerfData.setHttpErrorsData(metricData);
        } else if (metricName.equals("Network Errors per Minute")) {
            eumPerfData.setNetworkErrorsData(metricData);
        } else if (metricName.equals("Slow Network Requests")) {
            eumPerfData.setSlowNetworkRequestsData(metricData);
        } else if (metricName.equals("Very Slow Network Requests")) {
            eumPerfData.setVerySlowNetworkRequestsData(metricData);
        } else if (metricName.equals("Stall Network Requests")) {
            eumPerfData.setStallNetworkRequestsData(metricData);
        } else if (metricName.equals("Normal Network Requests")) {
            eumPerfData.setNormalNetworkRequestsData(metricData);
        } else if (metricName.equals("Network Request Time (ms)")) {
            eumPerfData.setNetworkRequestTimeData(metricData);
        } else if (metricName.equals("Application Server Time (ms)")) {
            eumPerfData.setApplicationServerTimeData(metricData);
        } else if (metricName.equals("App Crashes per Minute")) {
            eumPerfData.setCrashesPerMinuteData(metricData);
        } else if (metricName.equals("App Starts per Minute")) {
            eumPerfData.setStartsPerMinuteData(metricData);
        } else if (metricName.equals("Application Server Calls per Minute")) {
            eumPerfData.setApplicationServerCallsData(metricData);
        } else if (metricName.equals("DOM Ready Time (ms)")) {
            // DOM Ready Time fills the page-ready slot, the same series that
            // setupWebPercentileEUMPerformanceData fills from the DOM Ready percentile names.
            eumPerfData.setPageReadyTimeData(metricData);
        } else if (metricName.equals("Start Render Time (ms)")) {
            eumPerfData.setStartPageRenderTimeData(metricData);
        } else if (metricName.equals("Visually Complete Time (ms)")) {
            eumPerfData.setVisuallyCompleteTimeData(metricData);
        } else if (metricName.equals("Page Complete Time (ms)")) {
            eumPerfData.setPageCompleteTimeData(metricData);
        } else if (metricName.equals("Speed Index (ms)")) {
            eumPerfData.setSpeedIndexData(metricData);
        } else if (metricName.equals("DOM Elements per Pageview")) {
            eumPerfData.setNumberOfDOMElementsData(metricData);
        } else if (metricName.equals("Number of Resources Before Onload")) {
            eumPerfData.setNumberOfRequestsByOnLoadData(metricData);
        } else if (metricName.equals("Number of Resources Before Fully Loaded")) {
            eumPerfData.setNumberOfResourcesPerPageviewData(metricData);
        } else if (metricName.equals("Data Downloaded Before Onload (bytes)")) {
            eumPerfData.setNumberOfBytesByOnloadData(metricData);
        } else if (metricName.equals("Data Downloaded Before Fully Loaded (bytes)")) {
            eumPerfData.setNumberOfBytesPerPageviewData(metricData);
        } else if (metricName.equals("Fully Loaded Time (ms)")) {
            eumPerfData.setFullyLoadedTimeData(metricData);
        } else if (metricName.equals("5xx - Server Error")) {
            eumPerfData.setPageLoadErrorCountData(metricData);
        } else if (metricName.equals("4xx - Client Error")) {
            eumPerfData.setPageClientErrorCountData(metricData);
        } else if (metricName.equals("Digest Cycles")) {
            eumPerfData.setVirtualPageDigestCyclesData(metricData);
        } else if (metricName.equals("Outlier Requests")) {
            eumPerfData.setOutlierRequestsData(metricData);
        }

    }

    /**
     * We treat the percentile metrics as standard metrics and simply switch them into
     * EUMPerformanceDataPercentiles in the EUMPerformanceDataAveraged.  Which percentile it depends on which
     * objects is passed in.
     *
     * @param metricFullName
     * @param eumPerfData
     * @param metricData     - set into correct metric in EUMPerformanceDataAveraged
     */
    public static void setupWebPercentileEUMPerformanceData(String metricFullName,
                                                            EUMPerformanceData eumPerfData,
                                                            MetricData metricData,
                                                            EUMConfiguredPercentileNames configuredPercentileNames) {

        // Tries six percentile name arrays in a fixed order and stops at the first match, so a
        // name present in two arrays would reach only the earlier series. Index i in each array is
        // the i-th configured percentile as built by getConfiguredWebPercentileNames and is passed
        // on unchanged as the percentile slot. The empty arrays that builder returns when no
        // percentiles are configured turn every loop into a no-op.
        String metricName = UIUtil.getRightOfDelimeter("|", metricFullName);
        metricName = EUMCloudMetricNames.mapFromSyntheticLongMetricName(metricName);
        for (int i = 0; i < configuredPercentileNames.getResponseTimePercentileNames().length; i++) {
            if (metricName.equals(configuredPercentileNames.getResponseTimePercentileNames()[i])) {
                eumPerfData.setResponseTimeDataPercentile(i, metricData);
                return;
            }
        }

        // Reached only when the name matched no response-time percentile name.
        for (int i = 0; i < configuredPercentileNames.getFirstByteTimePercentileName().length; i++) {
            if (metricName.equals(configuredPercentileNames.getFirstByteTimePercentileName()[i])) {
                eumPerfData.setFirstByteTimeDataPercentile(i, metricData);
                return;
            }
        }

        for (int i = 0; i < configuredPercentileNames.getPageReadyTimePercentileName().length; i++) {
            if (metricName.equals(configuredPercentileNames.getPageReadyTimePercentileName()[i])) {
                eumPerfData.setPageReadyTimeDataPercentile(i, metricData);
                return;
            }
        }

        for (int i = 0; i < configuredPercentileNames.getStartRenderTimePercentileNames().length; i++) {
            if (metricName.equals(configuredPercentileNames.getStartRenderTimePercentileNames()[i])) {
                eumPerfData.setStartPageRenderTimeDataPercentile(i, metricData);
                return;
            }
        }

        for (int i = 0; i < configuredPercentileNames.getVisuallyCompleteTimePercentileNames().length; i++) {
            if (metricName.equals(configuredPercentileNames.getVisuallyCompleteTimePercentileNames()[i])) {
                eumPerfData.setVisuallyCompleteTimeDataPercentile(i, metricData);
                return;
            }
        }

        for (int i = 0; i < configuredPercentileNames.getTimeToFullyLoadTimePercentileNames().length; i++) {
            if (metricName.equals(configuredPercentileNames.getTimeToFullyLoadTimePercentileNames()[i])) {
                eumPerfData.setFullyLoadedTimeDataPercentile(i, metricData);
                return;
            }
        }

    }

    /**
     * We treat the percentile metrics as standard metrics and simply switch them into
     * EUMPerformanceDataPercentiles in the EUMPerformanceDataAveraged.  Which percentile it depends on which
     * objects is passed in.
     *
     * @param metricFullName
     * @param eumPerfData
     * @param metricData     - set into correct metric in EUMPerformanceDataAveraged
     */
    public static void setupMobilePercentileEUMPerformanceData(String metricFullName,
                                                               EUMPerformanceData eumPerfData,
                                                               MetricData metricData,
                                                               EUMMobileConfiguredPercentileNames configuredPercentileNames) {

        // Mobile counterpart with a single series: only network request time percentile names are
        // recognized, and any other name returns without touching eumPerfData.
        String metricName = UIUtil.getRightOfDelimeter("|", metricFullName);
        metricName = EUMCloudMetricNames.mapFromSyntheticLongMetricName(metricName);

        for (int i = 0; i < configuredPercentileNames.getNetworkRequestTimePercentileNames().length; i++) {
            if (metricName.equals(configuredPercentileNames.getNetworkRequestTimePercentileNames()[i])) {
                eumPerfData.setNetworkRequestTimeDataPercentile(i, metricData);
                return;
            }
        }
    }

    // Mobile metric queries

    public static String getMobileApplicationsContainerPath(String platform) {
        // Platform "P" gives "Mobile|P|Apps"; the per-app query builders below append the app name
        // and a category to this prefix.
        return "Mobile|" + platform + "|" + "Apps";
    }

    /*****************
     * Entire Page Metric Queries
     */

    public static String getEntirePagePrefix(long addId) {
        // Prefix for the metrics of one diagnostic data entry. Id 42 gives the monitor name
        // followed by "|Application Diagnostic Data|Base Page:42"; the id is joined with a colon,
        // not a pipe.
        return BusinessTransactionMetrics.MONITOR_NAME + "|" +
                "Application Diagnostic Data" + "|" +
                "Base Page" + ":" + String.valueOf(addId);
    }

    /*****************
     * Page Metric Queries
     */

    public static String getAllPagesMetricQueryPath() {
        // The single trailing wildcard matches every direct child under Base Pages, not the
        // metrics of one page.
        return "End User Experience|Base Pages|*";
    }

    public static String getPageMetricQueryPath(String pageName) {
        // The page name goes in as is, so a name that contains "|" adds extra path segments.
        return "End User Experience|Base Pages|" + pageName + "|*";
    }

    public static String getMobileNetworkRequestMetricQueryPath(String mobilePlatform, String mobileApplicationName, String pageName) {
        // Platform "P", app "A" and request "R" give "Mobile|P|Apps|A|Requests|R|*".
        return getMobileApplicationsContainerPath(mobilePlatform) + "|" + mobileApplicationName + "|" +
                      "Requests" + "|" + pageName + "|*";
    }

    public static String getAJAXRequestMetricQueryPath(String pageName) {
        return "End User Experience|AJAX Requests|" + pageName + "|*";
    }

    public static String getIframeMetricQueryPath(String pageName) {
        return "End User Experience|Iframes|" + pageName + "|*";
    }
    public static String getVirtualPageQueryPath(String pageName) {
        return "End User Experience|Virtual Pages|" + pageName + "|*";
    }
    /*****************
     * Breakdown Charts
     */
    // Browser
    public static String getBrowsersQueryPath() {
        // Two wildcard levels: the first matches any browser and the second any metric under it.
        // The version variants below add one level between them.
        return "End User Experience|Browser|*|*";
    }

    public static String getBrowsersQueryPathForMetric(String metricName) {
        return "End User Experience|Browser|*|" + metricName;
    }

    public static String getBrowserVersionsQueryPath() {
        return "End User Experience|Browser|*|*|*";
    }

    public static String getBrowserVersionsQueryPathForMetric(String metricName) {
        return "End User Experience|Browser|*|*|" + metricName;
    }


    // Device
    public static String getDevicesQueryPath() {
        return "End User Experience|Device|*|*";
    }

    public static String getDevicesQueryPathForMetric(String metricName) {
        return "End User Experience|Device|*|" + metricName;
    }

    /**
     * OS metrics sit one level below the device entries, hence one more "*" than in
     * getDevicesQueryPathForMetric.
     */
    public static String getOSQueryPathForMetric(String metricName) {
        return "End User Experience|Device|*|*|" + metricName;
    }

    public static String getOSQueryPath() {
        return "End User Experience|Device|*|*|*";
    }

    // GEO
    public static String getGeoCountriesQueryPath() {
        return "End User Experience|Geo|*|*";
    }

    /**
     * Platform-wide geo path. The two-argument overload below narrows it to one app and takes the
     * app name first, then the platform.
     */
    public static String getGeoCountriesQueryPath(String platform) {
        return "Mobile|" + platform + "|" + "Geo" + "|*|*";
    }
    public static String getGeoCountriesQueryPath(String mobileApplicationName, String platform) {
        return "Mobile|" + platform + "|" + "Apps" + "|" + mobileApplicationName + "|" + "Geo" + "|*|*";
    }

    public static String getBrowsersByCountryPath() {
        // Country, then browser, then metric, each as a wildcard.
        return "End User Experience|Geo|*|Browser|*|*";
    }

    public static String getDevicesByCountryPath() {
        // One more wildcard level than the browser-by-country path.
        return "End User Experience|Geo|*|Device|*|*|*";
    }

    // Carrier
    public static String getMobileCarriersQueryPath(String platform) {
        // Carrier breakdown across all apps of the platform; the overload with an app inserts
        // "Apps|<name>" so only that app's carriers match.
        return "Mobile|" + platform + "|" + "Carrier" + "|*|*";
    }
    public static String getMobileCarriersQueryPath(String platform, MobileApplication mobileApplication) {
        // The MobileApplication must be non-null. Only its name is used, never its own platform,
        // so the platform argument decides the prefix.
        String result = getMobileApplicationsContainerPath(platform) + "|" + mobileApplication.getName() + "|" + "Carrier" + "|*|*";
        return result;
    }

    public static String getMobileCarriersQueryPathForMetric(String platform, MobileApplication mobileApplication, String metricName) {
        return getMobileApplicationsContainerPath(platform) + "|" + mobileApplication.getName() + "|" + "Carrier" + "|*|" + metricName;
    }


    // Device
    public static String getMobileDevicesQueryPath(String platform) {
        return "Mobile|" + platform + "|" + "Device" + "|*|*";
    }
    public static String getMobileDevicesQueryPath(String platform, MobileApplication mobileApplication) {
        // Like the other per-app breakdowns, this joins the container prefix, the app name, a
        // category segment and wildcards for the entry and the metric.
        return getMobileApplicationsContainerPath(platform) + "|" +
                       mobileApplication.getName() + "|" + "Device" + "|*|*";
    }
    public static String getMobileDevicesQueryPathForMetric(String platform, MobileApplication mobileApplication, String metricName) {
        return getMobileApplicationsContainerPath(platform) + "|" + mobileApplication.getName() + "|" +
                       "Device" + "|*|" + metricName;
    }

    // Connection Type
    public static String getMobileConnectionTypesQueryPath(String platform) {
        return "Mobile|" + platform + "|" + "Connection Type" + "|*|*";
    }
    public static String getMobileConnectionTypesQueryPath(String platform, MobileApplication mobileApplication) {
        return getMobileApplicationsContainerPath(platform) + "|" + mobileApplication.getName() + "|" +
                       "Connection Type" + "|*|*";
    }
    public static String getMobileConnectionTypesQueryPathForMetric(String platform, MobileApplication mobileApplication, String metricName) {
        return getMobileApplicationsContainerPath(platform) + "|" + mobileApplication.getName() + "|" +
                       "Connection Type" + "|*|" + metricName;
    }


    // OS Version
    public static String getMobileOSVersionsQueryPath(String platform) {
        return "Mobile|" + platform + "|" + "OS Version" + "|*|*";
    }
    public static String getMobileOSVersionsQueryPath(String platform, MobileApplication mobileApplication) {
        return getMobileApplicationsContainerPath(platform) + "|" + mobileApplication.getName() + "|" + "OS Version" + "|*|*";
    }
    public static String getMobileOSVersionsQueryPathForMetric(String platform, MobileApplication mobileApplication, String metricName) {
        return getMobileApplicationsContainerPath(platform) + "|" + mobileApplication.getName() + "|" +
                       "OS Version" + "|*|" + metricName;
    }

    // Mobile App Versions
    public static String getMobileVersionsQueryPath(String platform) {
        return "Mobile|" + platform + "|" + "Version" + "|*|*";
    }
    public static String getMobileVersionsQueryPath(String platform, MobileApplication mobileApplication) {
        return getMobileApplicationsContainerPath(platform) + "|" + mobileApplication.getName() + "|" +
                       "Version" + "|*|*";
    }
    public static String getMobileAppVersionsQueryPathForMetric(String platform, MobileApplication mobileApplication, String metricName) {
        return getMobileApplicationsContainerPath(platform) + "|" + mobileApplication.getName() + "|" +
                       "Version" + "|*|" + metricName;
    }

    /**
     * Apps
     */
    public static String getMobileAppsQueryPath(String platform) {
        // Wildcards both the app and the metric across every app of the platform. The overload
        // below fixes the app name and keeps one wildcard for its metrics.
        return getMobileApplicationsContainerPath(platform) + "|*|*";
    }

    public static String getMobileAppsQueryPath(String platform, MobileApplication mobileApplication) {
        return getMobileApplicationsContainerPath(platform) + "|" + mobileApplication.getName() + "|*";
    }

    public static String getCrashTrendsByMobileAppQuery(String platform) {
        // Produces the same string as getMobileAppsQueryPath(platform).
        return "Mobile|" + platform + "|" +
                   "Apps" + "|*|*";
    }

    public static String getCrashTrendsBySubtypeForPlatformQuery(String platform, String subprefix) {
        // subprefix becomes one segment directly under the platform; "Carrier" gives
        // "Mobile|P|Carrier|*|*".
        return "Mobile|" + platform + "|" + subprefix + "|*|*";
    }

    public static String getCrashTrendsBySubtypeForMobileAppQuery(MobileApplication mobileApplication, String subprefix) {
        // Takes the platform from the application object itself, unlike the breakdown overloads
        // above that take it as a separate argument.
        return "Mobile|" + mobileApplication.getPlatform() + "|" +
                   "Apps" + "|" + mobileApplication.getName() + "|" +
                   subprefix + "|*|*";
    }

    // Custom Metrics
    public static String getMobileCustomMetricForPlatformQuery(String platform) {
        // The "*" after Apps matches every app, so results cover custom metrics of all apps on the
        // platform; the per-app variant puts the app name there.
        return "Mobile|" + platform + "|" +
                   "Apps" + "|*|" + "Custom Metrics" + "|*|*";
    }

    public static String getMobileCustomTimerForMobileAppQuery(MobileApplication mobileApplication) {
        return "Mobile|" + mobileApplication.getPlatform() + "|" +
                   "Apps" + "|" + mobileApplication.getName() + "|" +
                   "Custom Timers" + "|*|*";
    }

    public static String getMobileCustomTimerForPlatformQuery(String platform) {
        return "Mobile|" + platform + "|" +
                   "Apps" + "|*|" + "Custom Timers" + "|*|*";
    }

    public static String getMobileCustomMetricForMobileAppQuery(MobileApplication mobileApplication) {
        return "Mobile|" + mobileApplication.getPlatform() + "|" +
                   "Apps" + "|" + mobileApplication.getName() + "|" +
                   "Custom Metrics" + "|*|*";
    }

    // Info Points
    public static String getMobileInfoPointForPlatformQuery(String platform) {
        // Same shape as the custom metric and timer paths, with "Info Points" as the category
        // segment.
        return "Mobile|" + platform + "|" +
                   "Apps" + "|*|" + "Info Points" + "|*|*";
    }

    public static String getMobileInfoPointForMobileAppQuery(MobileApplication mobileApplication) {
        return "Mobile|" + mobileApplication.getPlatform() + "|" +
                   "Apps" + "|" + mobileApplication.getName() + "|" +
                   "Info Points" + "|*|*";
    }

    /**
     * Get application ID from relevant application related data, such as User session data
     *
     * @return Application Id, or -1 if not found
     */
    private static long getApplicationId(EventSummary event) {
        // Returns the id of the first non-null affected entity whose type is APPLICATION, and
        // later application entities are ignored. A null list, no such entity, or only null
        // entries all give -1, which getEUMSnapshotData stores unchanged.
        if (event.getAffectedEntities() == null) {
            return -1;
        }

        for (EntityDefinition affectedEntity : event.getAffectedEntities()) {
            if (affectedEntity != null && EntityType.APPLICATION.equals(affectedEntity.getEntityType())) {
                return affectedEntity.getEntityId();
            }
        }

        return -1;
    }

    public static EUMSnapshotData getEUMSnapshotData(EventSummary event) throws IOException {
        // Starts as null, so a failure while constructing returns null. Any exception after
        // construction is logged and the partly filled snapshot is returned, so callers can see
        // some fields unset.
        EUMSnapshotData eumSnapshotData = null;
        try {
            eumSnapshotData = new EUMSnapshotData();
            eumSnapshotData.setApplicationId(getApplicationId(event));
            // Each getStringValue call looks its key up in the event's property array. The
            // metrics, BT data, page error and AJAX error values are stored here as raw text and
            // parsed again further down.
            eumSnapshotData.setGeoCountry(TypedNameValuePair.getStringValue(EUMCloudEventConstants.GEO_COUNTRY, event.getProperties()));
            eumSnapshotData.setGeoRegion(TypedNameValuePair.getStringValue(EUMCloudEventConstants.GEO_REGION, event.getProperties()));
            eumSnapshotData.setGeoCity(TypedNameValuePair.getStringValue(EUMCloudEventConstants.GEO_CITY, event.getProperties()));
            eumSnapshotData.setIp(TypedNameValuePair.getStringValue("ip", event.getProperties()));
            eumSnapshotData.setPageName(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.PAGE_NAME, event.getProperties()));
            eumSnapshotData.setPageType(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.PAGE_TYPE, event.getProperties()));
            eumSnapshotData.setMetrics(TypedNameValuePair.getStringValue(EUMCloudEventConstants.METRICS, event.getProperties()));
            eumSnapshotData.setBrowser(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.BROWSER, event.getProperties()));
            eumSnapshotData.setBrowserVersion(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.BROWSER_VERSION, event.getProperties()));
            eumSnapshotData.setDevice(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.DEVICE, event.getProperties()));
            eumSnapshotData.setDeviceOS(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.DEVICE_OS, event.getProperties()));
            eumSnapshotData.setBtData(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.BT_DATA, event.getProperties()));
            eumSnapshotData.setAjaxErrorCode(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.AJAX_ERROR_CODE, event.getProperties()));
            eumSnapshotData.setXhrStatus(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.XHR_STATUS, event.getProperties()));
            eumSnapshotData.setPageError(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.PAGE_ERROR, event.getProperties()));
            eumSnapshotData.setPageTitle(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.PAGE_TITLE, event.getProperties()));
            eumSnapshotData.setPageUrl(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.PAGE_URL, event.getProperties()));
            eumSnapshotData.setPageReferrer(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.PAGE_REFERRER, event.getProperties()));
            eumSnapshotData.setPageRedirects(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.REDIRECT, event.getProperties()));
            eumSnapshotData.setUserData(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.USER_DATA, event.getProperties()));
            eumSnapshotData.setClientRequestGuid(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.CLIENT_REQUEST_GUID, event.getProperties()));
            eumSnapshotData.setOtherClientRequestGuids(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.OTHER_CLIENT_REQUEST_GUIDS, event.getProperties()));
            eumSnapshotData.setServerSnapshotCg(TypedNameValuePair.getStringValue(EUMCloudEventConstants.SERVER_SNAPSHOT_CG, event.getProperties()));
            eumSnapshotData.setServerSnapshotError(TypedNameValuePair.getStringValue(EUMCloudEventConstants.SERVER_SNAPSHOT_ERROR, event.getProperties()));
            eumSnapshotData.setServerSnapshotIds(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.SERVER_SNAPSHOT_IDS, event.getProperties()));
            eumSnapshotData.setBasePageGuid(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.BASE_PAGE_GUID, event.getProperties()));
            eumSnapshotData.setParentGuid(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.PARENT_GUID, event.getProperties()));
            eumSnapshotData.setParentPageName(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.PARENT_PAGE_NAME, event.getProperties()));
            eumSnapshotData.setParentPageType(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.PARENT_PAGE_TYPE, event.getProperties()));
            eumSnapshotData.setParentPageUrl(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.PARENT_PAGE_URL, event.getProperties()));
            eumSnapshotData.setTruncationMessages(TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.TRUNCATION_MESSAGES, event.getProperties()));
            eumSnapshotData.setEventPeriod(TypedNameValuePair.getStringValue("event.period", event.getProperties()));
            // Timing properties default to -1 when absent, which tells a missing value apart from
            // a real 0 ms.
            eumSnapshotData.setEndUserTime(TypedNameValuePair.getLongValue(EUMCloudBrowserEventConstants.END_USER_TIME, event.getProperties(), -1L));
            eumSnapshotData.setFirstByteTime(TypedNameValuePair.getLongValue(EUMCloudBrowserEventConstants.FIRST_BYTE_TIME, event.getProperties(), -1L));
            eumSnapshotData.setVisuallyCompleteTime(TypedNameValuePair.getLongValue(EUMCloudBrowserEventConstants.VISUALLY_COMPLETE_TIME, event.getProperties(), -1L));
            eumSnapshotData.setPageCompleteTime(TypedNameValuePair.getLongValue(EUMCloudBrowserEventConstants.PAGE_COMPLETE_TIME, event.getProperties(), -1L));
            eumSnapshotData.setFrontEndTime(TypedNameValuePair.getLongValue(EUMCloudBrowserEventConstants.FRONT_END_TIME, event.getProperties(), -1L));
            eumSnapshotData.setDocumentReadyTime(TypedNameValuePair.getLongValue(EUMCloudBrowserEventConstants.DOCUMENT_READY_TIME, event.getProperties(), -1L));
            eumSnapshotData.setPageRenderTime(TypedNameValuePair.getLongValue(EUMCloudBrowserEventConstants.PAGE_RENDER_TIME, event.getProperties(), -1L));
            eumSnapshotData.setPageReadyTime(TypedNameValuePair.getLongValue(EUMCloudBrowserEventConstants.PAGE_READY_TIME, event.getProperties(), -1L));
            // The raw event is kept next to the extracted fields.
            eumSnapshotData.setEventSummary(event);

            // The digest cycle count also defaults to -1 when absent.
            eumSnapshotData.setVirtualPageDigestCycles(TypedNameValuePair.getLongValue(EUMCloudBrowserEventConstants.DIGEST_CYCLES, event.getProperties(), -1L));

            // Build the view data
            // metrics
            String metricsJSON = TypedNameValuePair.getStringValue(EUMCloudEventConstants.METRICS, event.getProperties());
            // Only non-empty metric JSON is parsed. Otherwise neither the metric array nor the
            // averaged performance data is set here.
            if ((metricsJSON != null) && (metricsJSON.length() > 0)) {
                EUMCloudEventMetricData[] eumCloudEventMetricDatas = getEUMCloudEventMetricDataFromMetricJSON(metricsJSON);
                eumSnapshotData.setMetricData(eumCloudEventMetricDatas);
                // The averaged data is built from the same parsed array that was just stored, so
                // both views agree.
                eumSnapshotData.setEumPerformanceDataAveraged(getEUMPerfDataAvgFromSnapshotEvent(eumCloudEventMetricDatas));
            }
            // Copies three averaged values into flat fields, each only when both the metric data
            // and its value are present; a metric absent from the JSON leaves its field at the
            // snapshot's default.
            if (eumSnapshotData.getEumPerformanceDataAveraged() != null) {
                if ( (eumSnapshotData.getEumPerformanceDataAveraged().getAjaxCallbackExecutionTime() != null) &&
                        (eumSnapshotData.getEumPerformanceDataAveraged().getAjaxCallbackExecutionTime().getMetricValue() != null)) {
                    eumSnapshotData.setAjaxCallbackExecutionTime(eumSnapshotData.getEumPerformanceDataAveraged().getAjaxCallbackExecutionTime().getMetricValue().getValue());
                }
                if ( (eumSnapshotData.getEumPerformanceDataAveraged().getAjaxResponseDownloadTime() != null) &&
                        (eumSnapshotData.getEumPerformanceDataAveraged().getAjaxResponseDownloadTime().getMetricValue() != null)) {
                    eumSnapshotData.setAjaxResponseDownloadTime(eumSnapshotData.getEumPerformanceDataAveraged().getAjaxResponseDownloadTime().getMetricValue().getValue());
                }
                if ( (eumSnapshotData.getEumPerformanceDataAveraged().getResponseTime() != null) &&
                        (eumSnapshotData.getEumPerformanceDataAveraged().getResponseTime().getMetricValue() != null)) {
                    eumSnapshotData.setResponseTime(eumSnapshotData.getEumPerformanceDataAveraged().getResponseTime().getMetricValue().getValue());
                }
            }

            
            // BTs
            String btDataJSON = TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.BT_DATA, event.getProperties());
            if ((btDataJSON != null) && (btDataJSON.length() > 0)) {
                // BT data is a JSON array; parseArrayRequest turns each element into one
                // EUMCloudEventBTData bean.
                EUMCloudEventBTData[] btEventData = parseArrayRequest(EUMCloudEventBTData.class, btDataJSON);
                eumSnapshotData.setBtEventData(btEventData);
            }
            
            // Page errors
            String errorJSON = TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.PAGE_ERROR, event.getProperties());
            if ((errorJSON != null) && (errorJSON.length() > 0)) {
                EUMCloudEventError[] errorEventData = parseArrayRequest(EUMCloudEventError.class, errorJSON);
                eumSnapshotData.setErrorEventData(errorEventData);
            }

            // Ajax errors
            String ajaxErrorJSON = TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.AJAX_ERROR_CODE, event.getProperties());
            if ((ajaxErrorJSON != null) && (ajaxErrorJSON.length() > 0)) {
                // The AJAX error text is a single JSON object rather than an array, so
                // parseRequest is used here.
                EUMCloudEventAJAXError ajaxError = parseRequest(EUMCloudEventAJAXError.class, ajaxErrorJSON);
                eumSnapshotData.setAjaxError(ajaxError);
            }

            // Gathers typed user data from five separate properties; the value stored is null when
            // none of them yield any entry.
            eumSnapshotData.setCustomUserData(
                    new CustomUserDataBuilder<>(EUMCloudEventCustomUserData.class, event.getProperties()).build());
            
            // ResourceTiming data
            String resourceTimingJSON = TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.RESOURCE_TIMING, event.getProperties());
            if ((resourceTimingJSON != null) && (resourceTimingJSON.length() > 0)) {
              EUMCloudEventResTimeDescriptor descriptor = parseRequest(EUMCloudEventResTimeDescriptor.class, resourceTimingJSON);
              eumSnapshotData.setResourceTimingSnapshotDescriptor(descriptor);
            }
            
            // SyntheticMeasurements
            String synthMeasurementId = TypedNameValuePair.getStringValue(EUMCloudEventConstants.SYNTH_MEASUREMENT_ID, event.getProperties());
            // The synthetic flag is true exactly when a non-empty measurement id is present. The
            // schedule id is read only in that case and stays unset if empty.
            if ((synthMeasurementId != null) && (synthMeasurementId.length() > 0)) {
              eumSnapshotData.setSynthMeasurementId(synthMeasurementId);
              eumSnapshotData.setSynthetic(true);
              String synthScheduleId = TypedNameValuePair.getStringValue(EUMCloudEventConstants.SYNTH_SCHEDULE_ID, event.getProperties());
              if ((synthScheduleId != null) && (synthScheduleId.length() > 0)) {
                eumSnapshotData.setSynthScheduleId(synthScheduleId);
              }
            } else {
              eumSnapshotData.setSynthetic(false);
            }

        } catch (Exception ex) {
            // Logged and swallowed. Because the catch covers every Exception, the declared
            // IOException cannot escape from this method.
            logger.log(Level.SEVERE, "Failed to getEUMSnapshotData", ex);
        }

        return eumSnapshotData;

    }

    public static EUMMobileSnapshotData getEUMMobileSnapshotData(EventSummary event) throws IOException {
        EUMMobileSnapshotData eumMobileSnapshotData = null;
        try {
            // Same pattern as the web snapshot: build the object first, then fill it field by
            // field, so a failure part way keeps the fields set before it.
            eumMobileSnapshotData = new EUMMobileSnapshotData();
            eumMobileSnapshotData.setEventSummary(event);

            // event.summary and event.severity are read as properties, separate from the
            // EventSummary object stored just above.
            eumMobileSnapshotData.setStrEventSummary(
                TypedNameValuePair.getStringValue("event.summary", event.getProperties()));
            
            eumMobileSnapshotData.setStrEventSeverity(
                TypedNameValuePair.getStringValue("event.severity", event.getProperties()));

            eumMobileSnapshotData.setAppKey(
                TypedNameValuePair.getStringValue(EUMCloudEventConstants.APP_KEY, event.getProperties()));
            eumMobileSnapshotData.setNetworkRequestName(
                TypedNameValuePair.getStringValue("Network Request Name", event.getProperties()));
            eumMobileSnapshotData.setNetworkRequestUrl(
                TypedNameValuePair.getStringValue("Network Request URL", event.getProperties()));
            // Uses the two-argument getLongValue overload, without the -1 default the web snapshot
            // passes.
            eumMobileSnapshotData.setNetworkRequestId(
                TypedNameValuePair.getLongValue(EUMCloudMobileEventConstants.NETWORK_REQUEST_ID, event.getProperties()));
            eumMobileSnapshotData.setMobileAppName(
                TypedNameValuePair.getStringValue(EUMCloudMobileEventConstants.MOBILE_APP_NAME, event.getProperties()));
            eumMobileSnapshotData.setMobileAppId(
                TypedNameValuePair.getLongValue(EUMCloudMobileEventConstants.MOBILE_APP_ID, event.getProperties()));
            eumMobileSnapshotData.setHttpStatusCode(
                TypedNameValuePair.getLongValue(EUMCloudMobileEventConstants.HTTP_STATUS_CODE, event.getProperties()));
            eumMobileSnapshotData.setConnectionType(
                TypedNameValuePair.getStringValue(EUMCloudMobileEventConstants.CONNECTION_TYPE, event.getProperties()));
            eumMobileSnapshotData.setMobileAppVersion(
                TypedNameValuePair.getStringValue(EUMCloudMobileEventConstants.MOBILE_APP_VERSION, event.getProperties()));
            eumMobileSnapshotData.setCarrier(
                TypedNameValuePair.getStringValue(EUMCloudMobileEventConstants.CARRIER, event.getProperties()));
            eumMobileSnapshotData.setResponseContentLength(
                TypedNameValuePair.getLongValue("responseContentLength", event.getProperties()));
            eumMobileSnapshotData.setRequestContentLength(
                TypedNameValuePair.getLongValue("requestContentLength", event.getProperties()));
            eumMobileSnapshotData.setOsVersion(
                TypedNameValuePair.getStringValue(EUMCloudMobileEventConstants.OS_VERSION, event.getProperties()));
            eumMobileSnapshotData.setDeviceName(
                TypedNameValuePair.getStringValue(EUMCloudMobileEventConstants.DEVICE_NAME, event.getProperties()));
            eumMobileSnapshotData.setDeviceModel(
                TypedNameValuePair.getStringValue(EUMCloudMobileEventConstants.DEVICE_MODEL, event.getProperties()));
            eumMobileSnapshotData.setPlatform(
                TypedNameValuePair.getStringValue("platform", event.getProperties()));
            eumMobileSnapshotData.setNetworkError(
                TypedNameValuePair.getStringValue(EUMCloudMobileEventConstants.NETWORK_ERROR, event.getProperties()));
            eumMobileSnapshotData.setNetworkRequestExperience(
                TypedNameValuePair.getStringValue(EUMCloudMobileEventConstants.NETWORK_REQUEST_EXPERIENCE, event.getProperties()));
            eumMobileSnapshotData.setServerSnapshotCallGraph(
                TypedNameValuePair.getStringValue(EUMCloudEventConstants.SERVER_SNAPSHOT_CG, event.getProperties()));
            eumMobileSnapshotData.setGeoCountry(
                TypedNameValuePair.getStringValue(EUMCloudEventConstants.GEO_COUNTRY, event.getProperties()));
            eumMobileSnapshotData.setGeoRegion(
                TypedNameValuePair.getStringValue(EUMCloudEventConstants.GEO_REGION, event.getProperties()));
            eumMobileSnapshotData.setGeoCity(
                TypedNameValuePair.getStringValue(EUMCloudEventConstants.GEO_CITY, event.getProperties()));
            eumMobileSnapshotData.setIp(
                TypedNameValuePair.getStringValue("ip", event.getProperties()));
            eumMobileSnapshotData.setNetworkRequestTime(
                TypedNameValuePair.getLongValue(EUMCloudMobileEventConstants.NETWORK_REQUEST_TIME, event.getProperties()));
            eumMobileSnapshotData.setRequestGUID(
                TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.CLIENT_REQUEST_GUID, event.getProperties()));
            eumMobileSnapshotData.setServerSnapshotIds(
                TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.SERVER_SNAPSHOT_IDS, event.getProperties()));
            // Dereferences the event time. A null time throws, the catch below logs it, and
            // timestamp, archived flag and custom user data stay unset.
            eumMobileSnapshotData.setTimestamp(event.getEventTime().getTime());
            eumMobileSnapshotData.setArchived(event.isArchived());
            // Mobile snapshots build user data as EUMEventUserData, the web snapshot as
            // EUMCloudEventCustomUserData; both need a constructor taking two Strings.
            eumMobileSnapshotData.setCustomUserData(
                    new CustomUserDataBuilder<>(EUMEventUserData.class, event.getProperties()).build());

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Failed to getEUMMobileSnapshotData", ex);
        }

        return eumMobileSnapshotData;
    }

    /**
     * Unlike the two snapshot builders, any failure here returns null instead of a partly filled
     * object.
     */
    public static EUMMobileCodeEventSummaryData getEUMMobileCrashSummaryData(EventSummary event) {
        try {
            EUMMobileCodeEventSummaryData data = new EUMMobileCodeEventSummaryData();

            data.setEventSummary(event);

            // crashId|String
            data.setEventId(TypedNameValuePair.getStringValue("crashId", event.getProperties()));

            // mobileAppName|String
            data.setMobileAppName(TypedNameValuePair.getStringValue(EUMCloudMobileEventConstants.MOBILE_APP_NAME, event.getProperties()));

            // mobileAppId|Long
            data.setMobileAppId(TypedNameValuePair.getLongValue(EUMCloudMobileEventConstants.MOBILE_APP_ID, event.getProperties()));

            // platform|String
            data.setPlatform(TypedNameValuePair.getStringValue("platform", event.getProperties()));

            // mobileAppVersion|String
            data.setMobileAppVersion(TypedNameValuePair.getStringValue(EUMCloudMobileEventConstants.MOBILE_APP_VERSION, event.getProperties()));

            // appCrashTimestamp|Long
            data.setEventTimestamp(TypedNameValuePair.getLongValue("appCrashTimestamp", event.getProperties()));

            // deviceName|String
            data.setDeviceName(TypedNameValuePair.getStringValue(EUMCloudMobileEventConstants.DEVICE_NAME, event.getProperties()));

            // osversion|String
            data.setOsVersion(TypedNameValuePair.getStringValue(EUMCloudMobileEventConstants.OS_VERSION, event.getProperties()));

            // geocountry|String
            data.setGeoCountry(TypedNameValuePair.getStringValue(EUMCloudEventConstants.GEO_COUNTRY, event.getProperties()));

            // ip|String
            data.setIp(TypedNameValuePair.getStringValue("ip", event.getProperties()));

            // carrier|String
            data.setCarrier(TypedNameValuePair.getStringValue(EUMCloudMobileEventConstants.CARRIER, event.getProperties()));

            // connectionType|String
            data.setConnectionType(TypedNameValuePair.getStringValue(EUMCloudMobileEventConstants.CONNECTION_TYPE, event.getProperties()));

            // exceptionName|String
            data.setExceptionName(TypedNameValuePair.getStringValue("exceptionName", event.getProperties()));

            // crashedFunction|String
            data.setFunctionName(TypedNameValuePair.getStringValue("crashedFunction", event.getProperties()));

            // crashedFile|String
            data.setFileName(TypedNameValuePair.getStringValue("crashedFile", event.getProperties()));

            // crashedLineNumber|Long
            data.setLineNumber(TypedNameValuePair.getLongValue("crashedLineNumber", event.getProperties()));

            // Called only after the file name and the line number of this event have both been
            // stored, so it works from current values.
            data.setupFileLineNumber();

            // crashedThreadStackFrames|String
            data.setThreadStackFrames(TypedNameValuePair.getStringValue("crashedThreadStackFrames", event.getProperties()));

            // symbolicated|Long
            data.setSymbolicated(Long.valueOf(1).equals(TypedNameValuePair.getLongValue("symbolicated", event.getProperties())));


            // deobfuscated|Long
            data.setDeobfuscated(Long.valueOf(1).equals(TypedNameValuePair.getLongValue("deobfuscated", event.getProperties())));


            // The event time must be non-null; a NullPointerException here is caught and the whole
            // result becomes null.
            data.setTimestamp(event.getEventTime().getTime());
            data.setArchived(event.isArchived());

            return data;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Failed to getEUMMobileCrashDetailsData", ex);
            return null;
        }
    }

    /**
     * This method converts event data into metric data format, as used in other areas of the production product
     *
     * @return
     */
    public static EUMPerformanceDataAveraged getEUMPerfDataAvgFromSnapshotEvent(EUMCloudEventMetricData[] cloudEventMetricDatas) {
        String metricName = "";

        // A new averaged object is built per call, so the result holds only the metrics of the
        // given array.
        EUMPerformanceDataAveraged eumPerfDataAvg = new EUMPerformanceDataAveraged();

        // Each element is matched by its normalized name, and unknown names are skipped. A null
        // array throws NullPointerException, while an empty one returns averaged data with no slot
        // set.
        for (EUMCloudEventMetricData cloudEventMetricData : cloudEventMetricDatas) {
            metricName = cloudEventMetricData.getMetricName();
            metricName = EUMCloudMetricNames.mapFromSyntheticLongMetricName(metricName);

            if (metricName.equals("Requests per Minute")) {
                // generateMetricData wraps the element's single aggregated value in one timeslice.
                // A value that is not a whole number gives an empty MetricData, which is still
                // stored in the slot.
                eumPerfDataAvg.setRequestsPerMinuteData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("Page Requests per Minute")) {
                eumPerfDataAvg.setPageRequestsCountData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("AJAX Requests per Minute")) {
                eumPerfDataAvg.setAjaxRequestsCountData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("IFrame Requests per Minute")) {
                eumPerfDataAvg.setIFrameRequestsCountData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("End User Response Time (ms)")) {
                eumPerfDataAvg.setResponseTimeData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("Front End Time (ms)")) {
                eumPerfDataAvg.setFrontEndTimeData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("First Byte Time (ms)")) {
                // Two spellings share the document-ready slot and, in the next branch, two share
                // the page-render slot. If both spellings occur, the later element in the array
                // wins.
                eumPerfDataAvg.setFirstByteTimeData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("HTML Download and DOM Building Time (ms)") ||
                // alternative name for the same metric
                metricName.equals("Document Ready Time (ms)")) {
                eumPerfDataAvg.setDocumentReadyTimeData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("Resource Fetch Time (ms)") ||
                metricName.equals("Page Render Time (ms)")) {
                eumPerfDataAvg.setPageRenderTimeData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("Server Connection Time (ms)")) {
                eumPerfDataAvg.setServerConnectionTimeData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("Redirect Time")) {
                eumPerfDataAvg.setRedirectTimeData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("Domain Lookup Time (ms)")) {
                eumPerfDataAvg.setDomainLookupTimeData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("TCP Connect Time (ms)")) {
                eumPerfDataAvg.setTcpConnectionTimeData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("SSL Handshake Time (ms)")) {
                eumPerfDataAvg.setSslHandshakeTimeData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("Response Available Time (ms)")) {
                eumPerfDataAvg.setResponseAvailableTimeData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("HTML Download Time (ms)")) {
                eumPerfDataAvg.setPageDownloadTimeData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("AJAX Response Download Time (ms)")) {
                eumPerfDataAvg.setAjaxResponseDownloadTimeData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("DOM Building Time (ms)")) {
                eumPerfDataAvg.setDocumentProcessingData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("AJAX Callback Execution Time (ms)")) {
                eumPerfDataAvg.setAjaxCallbackExecutionTimeData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("Page views with JavaScript Errors per Minute")) {
                eumPerfDataAvg.setErrorsPerMinuteData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("AJAX Request Errors per Minute")) {
                eumPerfDataAvg.setAjaxRequestErrorData(generateMetricData(cloudEventMetricData));

            } else if (metricName.equals("Application Server Time (ms)")) {
                eumPerfDataAvg.setApplicationServerTimeData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("Application Server Calls per Minute")) {
                eumPerfDataAvg.setApplicationServerCallsData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("DOM Ready Time (ms)")) {
                eumPerfDataAvg.setPageReadyTimeData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("Start Render Time (ms)")) {
                eumPerfDataAvg.setStartPageRenderTimeData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("Visually Complete Time (ms)")) {
                eumPerfDataAvg.setVisuallyCompleteTimeData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("Page Complete Time (ms)")) {
                eumPerfDataAvg.setPageCompleteTimeData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("Speed Index (ms)")) {
                eumPerfDataAvg.setSpeedIndexData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("DOM Elements per Pageview")) {
                eumPerfDataAvg.setNumberOfDOMElementsData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("Number of Resources Before Onload")) {
                eumPerfDataAvg.setNumberOfRequestsByOnLoadData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("Number of Resources Before Fully Loaded")) {
                eumPerfDataAvg.setNumberOfResourcesPerPageviewData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("Data Downloaded Before Onload (bytes)")) {
                eumPerfDataAvg.setNumberOfBytesByOnloadData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("Data Downloaded Before Fully Loaded (bytes)")) {
                eumPerfDataAvg.setNumberOfBytesPerPageviewData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("Fully Loaded Time (ms)")) {
                eumPerfDataAvg.setFullyLoadedTimeData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("5xx - Server Error")) {
                eumPerfDataAvg.setPageLoadErrorCountData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("4xx - Client Error")) {
                eumPerfDataAvg.setPageClientErrorCountData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("Digest Cycles")) {
                eumPerfDataAvg.setVirtualPageDigestCyclesData(generateMetricData(cloudEventMetricData));
            } else if (metricName.equals("Outlier Requests")) {
                eumPerfDataAvg.setOutlierRequestsData(generateMetricData(cloudEventMetricData));
            }
            // Runs after every element rather than once after the loop, so the averaged view is
            // recomputed from the slots filled so far and the final call sees all of them.
            eumPerfDataAvg.setupAverageData();
        }

        return eumPerfDataAvg;
    }

    /**
     * We looop through the web percentiles we have setup and see which metrics in the array match
     *
     * @param percentileInformation
     * @return
     */
    public static EUMConfiguredPercentileNames getConfiguredWebPercentileNames(EUMPercentileInformation percentileInformation) {
        // All six arrays start empty, so null or empty percentile information still yields a valid
        // names object, and the loops in setupWebPercentileEUMPerformanceData then do nothing.
        String[] responseTimeMetricNames = new String[0];

        String[] firstByteTimeMetricNames = new String[0];

        String[] pageReadyTimeMetricNames = new String[0];
        String[] startRenderTimeMetricNames = new String[0];
        String[] visuallyCompleteTimeMetricNames = new String[0];
        String[] timeToFullyLoadTimeMetricNames = new String[0];

        if (percentileInformation != null && percentileInformation.getPercentiles().length > 0) {
            responseTimeMetricNames = new String[percentileInformation.getPercentiles().length];

            firstByteTimeMetricNames = new String[percentileInformation.getPercentiles().length];

            pageReadyTimeMetricNames = new String[percentileInformation.getPercentiles().length];
            startRenderTimeMetricNames = new String[percentileInformation.getPercentiles().length];
            visuallyCompleteTimeMetricNames = new String[percentileInformation.getPercentiles().length];
            timeToFullyLoadTimeMetricNames = new String[percentileInformation.getPercentiles().length];

            // Index i of every array refers to the same configured percentile, which lets the
            // setup method pass the array index straight through as the percentile slot. With two
            // configured percentiles, each array gets two names built from its series base name.
            for (int i = 0; i < percentileInformation.getPercentiles().length; i++) {
                responseTimeMetricNames[i] = EUMCloudMetricNames.getPercentileMetricLongNamePerBaseName("End User Response Time (ms)", percentileInformation.getPercentiles()[i]);

                firstByteTimeMetricNames[i] = EUMCloudMetricNames.getPercentileMetricLongNamePerBaseName("First Byte Time (ms)", percentileInformation.getPercentiles()[i]);

                pageReadyTimeMetricNames[i] = EUMCloudMetricNames.getPercentileMetricLongNamePerBaseName("DOM Ready Time (ms)", percentileInformation.getPercentiles()[i]);
                startRenderTimeMetricNames[i] = EUMCloudMetricNames.getPercentileMetricLongNamePerBaseName("Start Render Time (ms)", percentileInformation.getPercentiles()[i]);
                visuallyCompleteTimeMetricNames[i] = EUMCloudMetricNames.getPercentileMetricLongNamePerBaseName("Visually Complete Time (ms)", percentileInformation.getPercentiles()[i]);
                timeToFullyLoadTimeMetricNames[i] = EUMCloudMetricNames.getPercentileMetricLongNamePerBaseName("Fully Loaded Time (ms)", percentileInformation.getPercentiles()[i]);

            }
        }
        // Constructor argument order must match the series: response time, first byte, DOM ready,
        // start render, visually complete, fully loaded.
        return new EUMConfiguredPercentileNames(responseTimeMetricNames,
            firstByteTimeMetricNames,
            pageReadyTimeMetricNames,
            startRenderTimeMetricNames,
            visuallyCompleteTimeMetricNames,
            timeToFullyLoadTimeMetricNames);
    }

    /**
     * We looop through the mobile percentiles we have setup and see which metrics in the array match
     *
     * @param percentileInformation
     * @return
     */
    public static EUMMobileConfiguredPercentileNames getConfiguredMobilePercentileNames(EUMPercentileInformation percentileInformation) {
        String[] networkRequestTimeMetricNames = new String[0];

        // Null or empty information leaves a zero-length array, so
        // setupMobilePercentileEUMPerformanceData matches nothing.
        if (percentileInformation != null && percentileInformation.getPercentiles().length > 0) {
            networkRequestTimeMetricNames = new String[percentileInformation.getPercentiles().length];

            for (int i = 0; i < percentileInformation.getPercentiles().length; i++) {
                networkRequestTimeMetricNames[i] = EUMCloudMetricNames.getPercentileMetricLongNamePerBaseName("Network Request Time (ms)", percentileInformation.getPercentiles()[i]);
            }
        }
        return new EUMMobileConfiguredPercentileNames(networkRequestTimeMetricNames);
    }

    /**
     * We looop through the mobile custom percentiles we have setup and see which metrics in the array match
     *
     * @param percentileInformation
     * @return
     */
    public static EUMMobileCustomDataConfiguredPercentileNames getConfiguredMobileCustomDataPercentileNames(EUMPercentileInformation percentileInformation) {

        // Unlike the web and mobile variants, this one needs non-null information; a null argument
        // throws NullPointerException here. An empty percentile list gives three empty arrays.
        int percentilesLength = percentileInformation.getPercentiles().length;

        String[] responseTimePercentileNames = new String[percentilesLength];
        String[] customTimerPercentileNames = new String[percentilesLength];
        String[] averagePercentileNames = new String[percentilesLength];

        // The three arrays share length and indexes. setupEUMMobileCustomPerformancePercentileData
        // relies on this when it indexes all of them using the timer array's bound.
        for (int i = 0; i < percentilesLength; i++) {
            responseTimePercentileNames[i] = EUMCloudMetricNames.getPercentileMetricLongNamePerBaseName("Response Time (ms)", percentileInformation.getPercentiles()[i]);
            customTimerPercentileNames[i] = EUMCloudMetricNames.getPercentileMetricLongNamePerBaseName("Timer Duration (ms)", percentileInformation.getPercentiles()[i]);
            averagePercentileNames[i] = EUMCloudMetricNames.getPercentileMetricLongNamePerBaseName("Average", percentileInformation.getPercentiles()[i]);
        }

        return new EUMMobileCustomDataConfiguredPercentileNames(responseTimePercentileNames, customTimerPercentileNames, averagePercentileNames);
    }

    /**
     * Generate metric data given metric event data
     *
     * @param metricEventData
     * @return
     */
    public static MetricData generateMetricData(EUMCloudEventMetricData metricEventData) {
        // Created before parsing, so a parse failure still returns a non-null but empty
        // MetricData.
        MetricData metricData = new MetricData();

        try {
            // The value must be a decimal whole number, so "12" becomes 12. "12.5", text or null
            // throws NumberFormatException, which is logged below and leaves the MetricData
            // without id, name or timeslice.
            Long valueLong = Long.parseLong(metricEventData.getValue());
            if (valueLong != null) {

                // Create a time slice
                MetricDataTimeslice timeSlice = new MetricDataTimeslice();

                MetricValue metricValue = new MetricValue();
                metricValue.setValue(valueLong);
                timeSlice.setMetricValue(metricValue);

                // Generate a metric ID, since the data is already aggregated, we just need some value for ID
                metricData.setMetricId(GENERATED_METRIC_ID);
                // Keeps the metric name as it arrived in the event, not the normalized name the
                // caller used for matching.
                metricData.setMetricName(metricEventData.getMetricName());
                // Exactly one timeslice is attached, and it holds the value that was already
                // aggregated.
                metricData.setDataTimeslices(timeSlice);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Failed to generateMetricData", ex);
        }

        return metricData;
    }

    public static EUMCloudEventMetricData[] getEUMCloudEventMetricDataFromMetricJSON(String json) throws IOException {

        // Expects a JSON array of objects. Each element is cast to JSONObject and mapped by
        // json-lib's toBean onto EUMCloudEventMetricData by property name. A non-object element
        // throws ClassCastException and malformed text throws from fromObject; both reach the
        // caller.
        JSONArray fromObject = JSONArray.fromObject(json);
        // The result has the JSON array's size, so "[]" gives an empty array.
        EUMCloudEventMetricData[] typeObjects = new EUMCloudEventMetricData[fromObject.size()];

        for (int i = 0; i < fromObject.size(); i++) {
            Object item = fromObject.get(i);
            typeObjects[i] = (EUMCloudEventMetricData) JSONObject.toBean((JSONObject) item, EUMCloudEventMetricData.class);
        }

        return typeObjects;

    }

    @SuppressWarnings("unchecked")
    public static <T> T[] parseArrayRequest(Class<T> type, String request) throws IOException {
        // Generic form of the metric parser. The result array is created reflectively with the
        // given element type, so callers get a typed T[] of the JSON array's length.
        JSONArray fromObject = JSONArray.fromObject(request);
        T[] typeObjects = (T[]) Array.newInstance(type, fromObject.size());

        for (int i = 0; i < fromObject.size(); i++) {
            JSONObject item = (JSONObject) fromObject.get(i);

            // check for JSON in any of the fields
            for (Object key : item.keySet()) {
                // A top-level field whose value is itself a JSON object is replaced by that
                // object's JSON text wrapped in double quote characters, so toBean sees text
                // rather than a nested object; for {"k":{"a":1}} field k becomes "{"a":1}"
                // including the quotes. Arrays and deeper levels are left unchanged.
                if (item.get(key) instanceof JSONObject) {
                    String value = item.get(key).toString();
                    item.put(key, "\"" + value + "\"");
                }
            }

            // Runs after the nested objects have been rewritten, so the bean receives text for
            // those fields.
            typeObjects[i] = (T) JSONObject.toBean(item, type);
        }

        return typeObjects;
    }

    @SuppressWarnings("unchecked")
    public static <T> T parseRequest(Class<T> type, String request) throws IOException {
        // Single-object form: the text must be one JSON object, which is mapped by property name
        // onto a new instance of type.
        return (T) JSONObject.toBean(JSONObject.fromObject(request), type);
    }


    /**
     * Only names starting with "+" or "-" change: the part up to and including the first space is
     * kept, and underscores after it become colons, so "+ doThing_with_" becomes "+
     * doThing:with:". Without a space indexOf gives -1, the first part is empty and every
     * underscore is replaced. A null name throws NullPointerException.
     */
    public static String fixIOSMethodName(String name) {

        if ((!name.startsWith("+")) && (!name.startsWith("-"))) {
            return name;
        }

        // The first part includes the space itself, so the separator is kept unchanged in the
        // result.
        String firstPart = name.substring(0, name.indexOf(" ") + 1);
        String lastPart = name.substring(name.indexOf(" ") + 1, name.length());

        String newName = firstPart.concat(lastPart.replace("_", ":"));
        return newName;

    }

    /**
     * Builder object for extracting custom user data from EUM events
     *
     * @param <T> - The object which will be used to create the array
     */
    private static class CustomUserDataBuilder<T> {

        /**
         * Element type of the array that build returns. It must declare a constructor taking
         * (String key, String value), which addFromProperty looks up reflectively.
         */
        final Class<T> retType;
        /**
         * Entries build up across the five properties in the order build reads them, and the
         * LinkedList keeps that insertion order.
         */
        final Collection<T> customUserData = new LinkedList<>();
        /**
         * The event's property array, read once for each typed user data key.
         */
        private final TypedNameValuePair[] properties;

        public CustomUserDataBuilder(Class<T> retType, TypedNameValuePair[] properties) {
            this.retType = retType;
            this.properties = properties;
        }

        /**
         * Reads one property that holds a JSON array of typed user data entries and appends one
         * retType instance per entry. Any failure, such as a missing constructor, bad JSON or an
         * unknown entry type, is logged and ends this property only. Entries already appended from
         * it stay, and build goes on to the next property.
         */
        private <U extends EUMCloudEventCustomUserDataGeneric> void addFromProperty(String name, Class<U> serializedType) throws IOException {
            try {
                String json = TypedNameValuePair.getStringValue(name, properties);
                // A missing or empty property adds nothing; StringUtils.isNotEmpty treats null and
                // "" alike.
                if (StringUtils.isNotEmpty(json)) {
                    Constructor<T> constructor = retType.getDeclaredConstructor(String.class, String.class);
                    for (U data : EUMUtil.parseArrayRequest(serializedType, json)) {
                        // The key is tagged with its type, so an entry from the Long property with
                        // key "plan" and value 3 becomes key "plan<Long>" and value "3".
                        String formattedKey = data.getKey() + "<" + getFormattedKeySuffix(data) + ">";
                        String formattedValue = getFormattedValue(data);
                        customUserData.add(constructor.newInstance(formattedKey, formattedValue));
                    }
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Cannot read user data from property", e);
            }
        }

        /**
         * Date entries carry epoch milliseconds and are shown through Date.toString, which uses
         * the JVM's default time zone; other types use their value's own toString. A null value
         * throws NullPointerException, which addFromProperty catches.
         */
        private static String getFormattedValue(EUMCloudEventCustomUserDataGeneric data) {
            if (data instanceof EUMCloudEventCustomUserDataDate) {
                Long epochTime = ((EUMCloudEventCustomUserDataDate) data).getValue();
                return new Date(epochTime).toString();
            } else {
                return data.getValue().toString();
            }
        }

        /**
         * The first matching instanceof picks the suffix. Any other type throws
         * IllegalArgumentException, which addFromProperty catches and logs.
         */
        private static String getFormattedKeySuffix(EUMCloudEventCustomUserDataGeneric data) {
            if (data instanceof EUMCloudEventCustomUserData) {
                return "String";
            } else if (data instanceof EUMCloudEventCustomUserDataLong) {
                return "Long";
            } else if (data instanceof EUMCloudEventCustomUserDataBoolean) {
                return "Boolean";
            } else if (data instanceof EUMCloudEventCustomUserDataDouble) {
                return "Double";
            } else if (data instanceof EUMCloudEventCustomUserDataDate) {
                return "Date";
            } else {
                throw new IllegalArgumentException("Unexpected data: " + data);
            }
        }

        @SuppressWarnings("unchecked")
        public T[] build() throws IOException {
            // The five typed properties are read in this fixed order, so string entries come first
            // and date entries last. Each call appends to the same collection, so build is meant
            // to be called once per builder; a second call would add every entry again.
            addFromProperty(EUMCloudBrowserEventConstants.USER_DATA, EUMCloudEventCustomUserData.class);
            addFromProperty(EUMCloudBrowserEventConstants.USER_DATA_LONG, EUMCloudEventCustomUserDataLong.class);
            addFromProperty(EUMCloudBrowserEventConstants.USER_DATA_BOOLEAN, EUMCloudEventCustomUserDataBoolean.class);
            addFromProperty(EUMCloudBrowserEventConstants.USER_DATA_DOUBLE, EUMCloudEventCustomUserDataDouble.class);
            addFromProperty(EUMCloudBrowserEventConstants.USER_DATA_DATE, EUMCloudEventCustomUserDataDate.class);

            // Returns null rather than an empty array when nothing was found; otherwise it returns
            // an array of exactly retType created reflectively.
            return customUserData.isEmpty() ? null : customUserData.toArray(
                (T[]) Array.newInstance(retType, customUserData.size()));
        }
    }

    /**
     * Builds the property map used to fill placeholders for a new crash event: every event
     * property by name, plus mobileAppShortName, crashSessionUrl and crashDetailUrl. The two URLs
     * need the app container id, the mobile app id, platform, group id and last-seen time; if any
     * of these is missing, both are stored as null.
     */
    public static Map<String, String> getMobileNewCrashEventProperties(EventSummary eventSummary, String controllerURL) {
        // Used as values for generating placeholder variables.
        String mobileAppName = null;
        String platform = null;
        String appKey = null;
        String groupId = null;
        String crashSessionUrl = null;
        String crashDetailUrl = null;
        Long lastSeenTime = null;

        // Populate a map of property names -> values.
        Map<String, String> propertyMap = new HashMap<>();
        // Non-string pairs are stored as the text of their long value. When two pairs share a
        // name, the later one wins in the map. The tracked variables read the string value, except
        // lastSeenTime, which reads the long value.
        for (TypedNameValuePair pair : eventSummary.getProperties()) {
            String value = NameValuePairType.STRING.equals(pair.getType()) ? pair.getStringValue() : String.valueOf(pair.getLongValue());
            propertyMap.put(pair.getName(), value);

            if (pair.getName().equals(EUMCloudMobileEventConstants.MOBILE_APP_NAME)) {
                mobileAppName = pair.getStringValue();
            } else if (pair.getName().equals("platform")) {
                platform = pair.getStringValue();
            } else if (pair.getName().equals(EUMCloudEventConstants.APP_KEY)) {
                appKey = pair.getStringValue();
            } else if (pair.getName().equals("groupID")) {
                groupId = pair.getStringValue();
            } else if (pair.getName().equals("lastSeenTime")) {
                lastSeenTime = pair.getLongValue();
            }
        }

        // mobileAppName placeholder is the part of the bundle identifier after the last period.
        String mobileAppShortName = mobileAppName;
        // Keeps the text after the last dot, so "com.example.app" gives "app". A name without a
        // dot is kept whole, and a null name stays null.
        if (mobileAppName != null) {
            int index = mobileAppName.lastIndexOf(".");
            if (index != -1) {
                mobileAppShortName = mobileAppName.substring(index + 1);
            }
        }

        // Both managers are fetched from the global bean context on every call; nothing is cached
        // here.
        IMobileApplicationManagerInternal mobileAppManager = ContextImpl.getInstance()
            .getGlobalBeanInstance(IMobileApplicationManagerInternal.class);
        IApplicationManagerInternal applicationManager = ContextImpl.getInstance()
            .getGlobalBeanInstance(IApplicationManagerInternal.class);
        Long appId = null;
        // The application key maps to a list of applications, and its first entry supplies the
        // container id. An absent Optional or a null first entry leaves appId null, so no URLs are
        // built.
        Optional<List<ApplicationEntity>> applicationEntityList = applicationManager.getApplicationsForEumCloudApplicationKey(appKey);
        if (applicationEntityList.isPresent() && applicationEntityList.get().get(0) != null) {
            appId = applicationEntityList.get().get(0).getId();
        }

        Long mobileAppId = null;
        if (appId != null) {
            // A ServerException during the mobile app lookup is logged and leaves mobileAppId
            // null, which skips the URLs instead of failing the whole map.
            try {
                MobileApplication mobileApp = mobileAppManager.getMobileApplicationByInternals(appId, platform, mobileAppName);
                if (mobileApp != null) {
                    mobileAppId = mobileApp.getId();
                }
            } catch (ServerException e) {
                logger.log(Level.SEVERE, "Cannot get mobile app id for " + mobileAppName + ". App container id is " +
                    appId + ". Platform is " + platform + ".", e);
            }
        }


        // All five values must be non-null; any missing one skips URL construction.
        if (groupId != null && appId != null && mobileAppId != null && platform != null && lastSeenTime != null) {
            Date now = new Date();
            // The custom time range puts the current time first, then one minute before
            // lastSeenTime, both in epoch milliseconds, followed by ".0". With lastSeenTime
            // 1,000,000 the second value is 940,000.
            String urlParams = "&timeRange=Custom_Time_Range.BETWEEN_TIMES." + now.getTime() + "." + (lastSeenTime - TimeUnit.MINUTES.toMillis(1)) + ".0" +
                "&application=" + appId +
                "&platform=" + platform +
                "&mobileApp=" + mobileAppId;

            // Both URLs share the same parameters. They differ only in location and in how the
            // group id is passed: as a grid filter for sessions, and as the crash group id for
            // details.
            crashSessionUrl = controllerURL + "/#/location=EUM_MOBILE_SESSION_ANALYTICS" + urlParams + "&gridFilters=groupid:" + groupId;
            crashDetailUrl = controllerURL + "/#/location=EUM_CRASH_GROUP_DETAILS" + urlParams + "&crashGroupId=" + groupId;
        }

        // Put after the loop, so these three keys replace any event property of the same name.
        // HashMap accepts the null values stored when the URLs could not be built.
        propertyMap.put("mobileAppShortName", mobileAppShortName);
        propertyMap.put("crashSessionUrl", crashSessionUrl);
        propertyMap.put("crashDetailUrl", crashDetailUrl);

        return propertyMap;
    }

    /**
     * Looks up the ApplicationDiagnosticData for a given mobile network request snapshot.
     *
     * @param snapshotData
     * @param addMgr
     * @return
     */
    public static long findMobileRequestAddId(EUMMobileSnapshotData snapshotData, IApplicationDiagnosticDataManagerInternal addMgr) {
        // Stays -1 when the snapshot lacks a mobile app id or a request name, or when no cached
        // entry exists for that pair.
        long addId = -1;

        if (snapshotData.getMobileAppId() != null && snapshotData.getNetworkRequestName() != null) {
            // Looks up the cached diagnostic data of type MOBILE_REQUEST for this mobile
            // application id and network request name.
            ApplicationDiagnosticData add = addMgr.getCachedADD(EntityType.MOBILE_APPLICATION, snapshotData.getMobileAppId(),
                ApplicationDiagnosticDataType.MOBILE_REQUEST, snapshotData.getNetworkRequestName());

            if (add != null) {
                addId = add.getId();
            }
        }

        return addId;
    }
}
