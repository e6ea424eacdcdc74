/*
 * Extends the per-metric data with PerformanceValue fields derived from it. setupAverageData reads
 * the base getters and turns most scalar metrics, and the P0 to P3 slots of four of the seven
 * percentile metrics, into one value each through
 * PerformanceValue.getPerformanceValueForFirstTimeslice. It also builds five totals through
 * getTotal from the sum of the first timeslice. The derived fields are a snapshot: setting metric
 * data afterward changes none of them until setupAverageData runs again, and their getters only
 * read. getTotal is static and works on any MetricData.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;

/**
 * EUM metric data rolled up over the time range, together with one value per metric taken from
 * the rolled-up timeslice. The values are (re)computed by setupAverageData from the metric data;
 * until then they are null. The totals hold the sum of the rolled-up timeslice, and stay null when
 * that metric has no data.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMPerformanceDataAveraged extends EUMPerformanceData {

    /**
     * Each value field mirrors one base metric and is written only by setupAverageData; none has a
     * setter, so the metric data plus that call is the only way to fill them.
     */
    private PerformanceValue requestsPerMinute;
    private PerformanceValue pageRequestsCount;
    private PerformanceValue responseTime;
    private PerformanceValue frontEndTime;
    private PerformanceValue firstByteTime;
    private PerformanceValue documentReadyTime;
    private PerformanceValue pageRenderTime;
    private PerformanceValue serverConnectionTime;
    private PerformanceValue domainLookupTime;
    private PerformanceValue tcpConnectionTime;
    private PerformanceValue sslHandshakeTime;
    private PerformanceValue responseAvailableTime;
    private PerformanceValue pageDownloadTime;
    private PerformanceValue ajaxResponseDownloadTime;
    /**
     * Holds the value derived from getDocumentProcessingData, under a name that adds Time.
     */
    private PerformanceValue documentProcessingTime;
    private PerformanceValue ajaxCallbackExecutionTime;
    private PerformanceValue errorsPerMinute;
    private PerformanceValue ajaxRequestErrors;
    private PerformanceValue httpErrors;
    private PerformanceValue networkErrors;
    private PerformanceValue networkRequestTime;
    private PerformanceValue applicationServerTime;
    private PerformanceValue applicationServerCalls;
    private PerformanceValue startsPerMinute;
    private PerformanceValue pageReadyTime;
    private PerformanceValue startPageRenderTime;
    private PerformanceValue visuallyCompleteTime;
    private PerformanceValue pageCompleteTime;
    private PerformanceValue virtualPageDigestCycles;
    private PerformanceValue outlierRequests;
    private PerformanceValue speedIndex;
    private PerformanceValue numberOfDOMElements;
    private PerformanceValue numberOfRequestsByOnLoad;
    private PerformanceValue numberOfResourcesPerPageview;
    private PerformanceValue numberOfBytesByOnload;
    private PerformanceValue numberOfBytesPerPageview;
    private PerformanceValue fullyLoadedTime;
    /**
     * Percentile values exist only for response time, first byte time, page ready time and network
     * request time, four each. Each is taken from the base P0 to P3 getter with the same slot
     * number.
     */
    private PerformanceValue responseTimeP0;
    private PerformanceValue responseTimeP1;
    private PerformanceValue responseTimeP2;
    private PerformanceValue responseTimeP3;
    private PerformanceValue firstByteTimeP0;
    private PerformanceValue firstByteTimeP1;
    private PerformanceValue firstByteTimeP2;
    private PerformanceValue firstByteTimeP3;
    private PerformanceValue pageReadyTimeP0;
    private PerformanceValue pageReadyTimeP1;
    private PerformanceValue pageReadyTimeP2;
    private PerformanceValue pageReadyTimeP3;
    private PerformanceValue networkRequestTimeP0;
    private PerformanceValue networkRequestTimeP1;
    private PerformanceValue networkRequestTimeP2;
    private PerformanceValue networkRequestTimeP3;
    /**
     * Each total comes from getTotal on a source metric: totalRequests from requestsPerMinuteData,
     * totalPageRequests from pageRequestsCountData, totalNumErrors from errorsPerMinuteData,
     * totalStarts from startsPerMinuteData and totalCrashes from crashesPerMinuteData.
     */
    private PerformanceValue totalRequests;
    private PerformanceValue totalPageRequests;
    private PerformanceValue totalNumErrors;
    private PerformanceValue totalStarts;
    /**
     * The only field tied to crashes; no crashes-per-minute value is kept.
     */
    private PerformanceValue totalCrashes;

    /**
     * Recomputes every value and total from the current metric data.
     */
    public void setupAverageData() {
        // Each assignment replaces its field outright, so a second call after the metric data
        // changes overwrites every value. A metric whose data was cleared gets whatever the helper
        // returns for null input.
        requestsPerMinute = PerformanceValue.getPerformanceValueForFirstTimeslice(getRequestsPerMinuteData());
        pageRequestsCount = PerformanceValue.getPerformanceValueForFirstTimeslice(getPageRequestsCountData());
        responseTime = PerformanceValue.getPerformanceValueForFirstTimeslice(getResponseTimeData());
        frontEndTime = PerformanceValue.getPerformanceValueForFirstTimeslice(getFrontEndTimeData());
        firstByteTime = PerformanceValue.getPerformanceValueForFirstTimeslice(getFirstByteTimeData());
        documentReadyTime = PerformanceValue.getPerformanceValueForFirstTimeslice(getDocumentReadyTimeData());
        pageRenderTime = PerformanceValue.getPerformanceValueForFirstTimeslice(getPageRenderTimeData());
        serverConnectionTime = PerformanceValue.getPerformanceValueForFirstTimeslice(getServerConnectionTimeData());
        domainLookupTime = PerformanceValue.getPerformanceValueForFirstTimeslice(getDomainLookupTimeData());
        tcpConnectionTime = PerformanceValue.getPerformanceValueForFirstTimeslice(getTcpConnectionTimeData());
        sslHandshakeTime = PerformanceValue.getPerformanceValueForFirstTimeslice(getSslHandshakeTimeData());
        responseAvailableTime = PerformanceValue.getPerformanceValueForFirstTimeslice(getResponseAvailableTimeData());
        pageDownloadTime = PerformanceValue.getPerformanceValueForFirstTimeslice(getPageDownloadTimeData());
        ajaxResponseDownloadTime = PerformanceValue.getPerformanceValueForFirstTimeslice(getAjaxResponseDownloadTimeData());
        // Reads getDocumentProcessingData, the base name without Time, into
        // documentProcessingTime.
        documentProcessingTime = PerformanceValue.getPerformanceValueForFirstTimeslice(getDocumentProcessingData());
        ajaxCallbackExecutionTime = PerformanceValue.getPerformanceValueForFirstTimeslice(getAjaxCallbackExecutionTimeData());
        errorsPerMinute = PerformanceValue.getPerformanceValueForFirstTimeslice(getErrorsPerMinuteData());
        ajaxRequestErrors = PerformanceValue.getPerformanceValueForFirstTimeslice(getAjaxRequestErrorData());
        httpErrors = PerformanceValue.getPerformanceValueForFirstTimeslice(getHttpErrorsData());
        networkErrors = PerformanceValue.getPerformanceValueForFirstTimeslice(getNetworkErrorsData());
        networkRequestTime = PerformanceValue.getPerformanceValueForFirstTimeslice(getNetworkRequestTimeData());
        applicationServerTime = PerformanceValue.getPerformanceValueForFirstTimeslice(getApplicationServerTimeData());
        applicationServerCalls = PerformanceValue.getPerformanceValueForFirstTimeslice(getApplicationServerCallsData());
        // Starts per minute gets a value here and a total below; crashes per minute gets only the
        // total.
        startsPerMinute = PerformanceValue.getPerformanceValueForFirstTimeslice(getStartsPerMinuteData());
        pageReadyTime = PerformanceValue.getPerformanceValueForFirstTimeslice(getPageReadyTimeData());
        startPageRenderTime = PerformanceValue.getPerformanceValueForFirstTimeslice(getStartPageRenderTimeData());
        visuallyCompleteTime = PerformanceValue.getPerformanceValueForFirstTimeslice(getVisuallyCompleteTimeData());
        pageCompleteTime = PerformanceValue.getPerformanceValueForFirstTimeslice(getPageCompleteTimeData());
        virtualPageDigestCycles = PerformanceValue.getPerformanceValueForFirstTimeslice(getVirtualPageDigestCyclesData());
        outlierRequests = PerformanceValue.getPerformanceValueForFirstTimeslice(getOutlierRequestsData());
        speedIndex = PerformanceValue.getPerformanceValueForFirstTimeslice(getSpeedIndexData());
        numberOfDOMElements = PerformanceValue.getPerformanceValueForFirstTimeslice(getNumberOfDOMElementsData());
        numberOfRequestsByOnLoad = PerformanceValue.getPerformanceValueForFirstTimeslice(getNumberOfRequestsByOnLoadData());
        numberOfResourcesPerPageview = PerformanceValue.getPerformanceValueForFirstTimeslice(getNumberOfResourcesPerPageviewData());
        numberOfBytesByOnload = PerformanceValue.getPerformanceValueForFirstTimeslice(getNumberOfBytesByOnloadData());
        numberOfBytesPerPageview = PerformanceValue.getPerformanceValueForFirstTimeslice(getNumberOfBytesPerPageviewData());
        fullyLoadedTime = PerformanceValue.getPerformanceValueForFirstTimeslice(getFullyLoadedTimeData());
        // Percentile data is read through the base P0 to P3 getters, so a slot that was never set,
        // or was dropped by the range check, is passed in as null.
        responseTimeP0 = PerformanceValue.getPerformanceValueForFirstTimeslice(getResponseTimeDataP0());
        responseTimeP1 = PerformanceValue.getPerformanceValueForFirstTimeslice(getResponseTimeDataP1());
        responseTimeP2 = PerformanceValue.getPerformanceValueForFirstTimeslice(getResponseTimeDataP2());
        responseTimeP3 = PerformanceValue.getPerformanceValueForFirstTimeslice(getResponseTimeDataP3());
        firstByteTimeP0 = PerformanceValue.getPerformanceValueForFirstTimeslice(getFirstByteTimeDataP0());
        firstByteTimeP1 = PerformanceValue.getPerformanceValueForFirstTimeslice(getFirstByteTimeDataP1());
        firstByteTimeP2 = PerformanceValue.getPerformanceValueForFirstTimeslice(getFirstByteTimeDataP2());
        firstByteTimeP3 = PerformanceValue.getPerformanceValueForFirstTimeslice(getFirstByteTimeDataP3());
        pageReadyTimeP0 = PerformanceValue.getPerformanceValueForFirstTimeslice(getPageReadyTimeDataP0());
        pageReadyTimeP1 = PerformanceValue.getPerformanceValueForFirstTimeslice(getPageReadyTimeDataP1());
        pageReadyTimeP2 = PerformanceValue.getPerformanceValueForFirstTimeslice(getPageReadyTimeDataP2());
        pageReadyTimeP3 = PerformanceValue.getPerformanceValueForFirstTimeslice(getPageReadyTimeDataP3());
        networkRequestTimeP0 = PerformanceValue.getPerformanceValueForFirstTimeslice(getNetworkRequestTimeDataP0());
        networkRequestTimeP1 = PerformanceValue.getPerformanceValueForFirstTimeslice(getNetworkRequestTimeDataP1());
        networkRequestTimeP2 = PerformanceValue.getPerformanceValueForFirstTimeslice(getNetworkRequestTimeDataP2());
        networkRequestTimeP3 = PerformanceValue.getPerformanceValueForFirstTimeslice(getNetworkRequestTimeDataP3());
        // The totals read only the metric data and none of the values assigned above, so moving
        // this group before them would not change any result.
        totalRequests = getTotal(getRequestsPerMinuteData());
        totalPageRequests = getTotal(getPageRequestsCountData());
        // Sums errorsPerMinuteData, the same data that errorsPerMinute is derived from above.
        totalNumErrors = getTotal(getErrorsPerMinuteData());
        totalStarts = getTotal(getStartsPerMinuteData());
        // Crash data is totalled even though no per-minute crash value is derived.
        totalCrashes = getTotal(getCrashesPerMinuteData());
    }

    /**
     * Builds a value from the sum of the first timeslice, tagged with the source metric's id. If
     * that timeslice sums to 1200 under metric id 42, the result carries 42 and 1200.
     */
    public static PerformanceValue getTotal(MetricData metricData) {
        MetricValue value = MetricData.getMetricValueForFirstTimeslice(metricData);
        // No first-timeslice value yields null rather than a zero PerformanceValue, so a caller
        // can tell missing data from a zero sum.
        if (value == null) {
            return null;
        }
        // The id is taken from metricData itself, so the total reports the same metric id as its
        // source.
        return new PerformanceValue(metricData.getMetricId(), value.getSum());
    }

    /**
     * Returns the value as of the last setupAverageData call; it does not look at the current
     * requestsPerMinuteData.
     */
    public PerformanceValue getRequestsPerMinute() {
        return requestsPerMinute;
    }

    public PerformanceValue getPageRequestsCount() {
        return pageRequestsCount;
    }

    public PerformanceValue getResponseTime() {
        return responseTime;
    }

    public PerformanceValue getFrontEndTime() {
        return frontEndTime;
    }

    public PerformanceValue getFirstByteTime() {
        return firstByteTime;
    }

    public PerformanceValue getDocumentReadyTime() {
        return documentReadyTime;
    }

    public PerformanceValue getPageRenderTime() {
        return pageRenderTime;
    }

    public PerformanceValue getServerConnectionTime() {
        return serverConnectionTime;
    }

    public PerformanceValue getDomainLookupTime() {
        return domainLookupTime;
    }

    public PerformanceValue getTcpConnectionTime() {
        return tcpConnectionTime;
    }

    public PerformanceValue getSslHandshakeTime() {
        return sslHandshakeTime;
    }

    public PerformanceValue getResponseAvailableTime() {
        return responseAvailableTime;
    }

    public PerformanceValue getPageDownloadTime() {
        return pageDownloadTime;
    }

    public PerformanceValue getAjaxResponseDownloadTime() {
        return ajaxResponseDownloadTime;
    }

    /**
     * Derived from getDocumentProcessingData, despite the differing name.
     */
    public PerformanceValue getDocumentProcessingTime() {
        return documentProcessingTime;
    }

    public PerformanceValue getAjaxCallbackExecutionTime() {
        return ajaxCallbackExecutionTime;
    }

    public PerformanceValue getErrorsPerMinute() {
        return errorsPerMinute;
    }

    public PerformanceValue getAjaxRequestErrors() {
        return ajaxRequestErrors;
    }

    public PerformanceValue getHttpErrors() {
        return httpErrors;
    }

    public PerformanceValue getNetworkErrors() {
        return networkErrors;
    }

    public PerformanceValue getNetworkRequestTime() {
        return networkRequestTime;
    }

    public PerformanceValue getApplicationServerTime() {
        return applicationServerTime;
    }

    public PerformanceValue getApplicationServerCalls() {
        return applicationServerCalls;
    }

    public PerformanceValue getStartsPerMinute() {
        return startsPerMinute;
    }

    public PerformanceValue getPageReadyTime() {
        return pageReadyTime;
    }

    public PerformanceValue getStartPageRenderTime() {
        return startPageRenderTime;
    }

    public PerformanceValue getVisuallyCompleteTime() {
        return visuallyCompleteTime;
    }

    public PerformanceValue getPageCompleteTime() {
        return pageCompleteTime;
    }

    public PerformanceValue getVirtualPageDigestCycles() {
        return virtualPageDigestCycles;
    }

    public PerformanceValue getOutlierRequests() {
        return outlierRequests;
    }

    public PerformanceValue getSpeedIndex() {
        return speedIndex;
    }

    public PerformanceValue getNumberOfDOMElements() {
        return numberOfDOMElements;
    }

    public PerformanceValue getNumberOfRequestsByOnLoad() {
        return numberOfRequestsByOnLoad;
    }

    public PerformanceValue getNumberOfResourcesPerPageview() {
        return numberOfResourcesPerPageview;
    }

    public PerformanceValue getNumberOfBytesByOnload() {
        return numberOfBytesByOnload;
    }

    public PerformanceValue getNumberOfBytesPerPageview() {
        return numberOfBytesPerPageview;
    }

    public PerformanceValue getFullyLoadedTime() {
        return fullyLoadedTime;
    }

    /**
     * Distinct from the base getResponseTimeDataP0: that returns the stored MetricData for slot 0,
     * while this returns the value derived from it.
     */
    public PerformanceValue getResponseTimeP0() {
        return responseTimeP0;
    }

    public PerformanceValue getResponseTimeP1() {
        return responseTimeP1;
    }

    public PerformanceValue getResponseTimeP2() {
        return responseTimeP2;
    }

    public PerformanceValue getResponseTimeP3() {
        return responseTimeP3;
    }

    public PerformanceValue getFirstByteTimeP0() {
        return firstByteTimeP0;
    }

    public PerformanceValue getFirstByteTimeP1() {
        return firstByteTimeP1;
    }

    public PerformanceValue getFirstByteTimeP2() {
        return firstByteTimeP2;
    }

    public PerformanceValue getFirstByteTimeP3() {
        return firstByteTimeP3;
    }

    public PerformanceValue getPageReadyTimeP0() {
        return pageReadyTimeP0;
    }

    public PerformanceValue getPageReadyTimeP1() {
        return pageReadyTimeP1;
    }

    public PerformanceValue getPageReadyTimeP2() {
        return pageReadyTimeP2;
    }

    public PerformanceValue getPageReadyTimeP3() {
        return pageReadyTimeP3;
    }

    /**
     * Derived from slot 0 of the base network request time percentiles at the last
     * setupAverageData call.
     */
    public PerformanceValue getNetworkRequestTimeP0() {
        return networkRequestTimeP0;
    }

    public PerformanceValue getNetworkRequestTimeP1() {
        return networkRequestTimeP1;
    }

    public PerformanceValue getNetworkRequestTimeP2() {
        return networkRequestTimeP2;
    }

    public PerformanceValue getNetworkRequestTimeP3() {
        return networkRequestTimeP3;
    }

    /**
     * Shares its source data with getRequestsPerMinute but is built by getTotal, so it carries the
     * first timeslice's sum together with that metric's id.
     */
    public PerformanceValue getTotalRequests() {
        return totalRequests;
    }

    public PerformanceValue getTotalPageRequests() {
        return totalPageRequests;
    }

    /**
     * The sum of errorsPerMinuteData's first timeslice, or null when that metric had no value.
     */
    public PerformanceValue getTotalNumErrors() {
        return totalNumErrors;
    }

    public PerformanceValue getTotalStarts() {
        return totalStarts;
    }

    /**
     * Built by getTotal from crashesPerMinuteData; null when that metric has no first-timeslice
     * value or setupAverageData has not run.
     */
    public PerformanceValue getTotalCrashes() {
        return totalCrashes;
    }
}
