/*
 * Holds, for one EUM entry, a MetricData reference per metric plus an identifier, written through
 * setters and read back through getters. No computation happens here beyond the slot check in the
 * percentile setters. Scalar metrics are plain fields. Each of the seven percentile metrics owns a
 * fixed array of PERCENTILE_SLOTS entries, written by an index-taking setter and read by four
 * fixed getters P0 to P3. Every field starts null and every array starts with all slots null, so
 * readers must treat null as no data. The averaged subclass reads these getters in
 * setupAverageData, so data must be stored here before that call for its values to reflect it.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;

/**
 * The metric data of one EUM entry (a page, a browser, a device, a mobile app and so on), one
 * field per EUM metric. The identifier tells which entry and which metric folder the data came from.
 * Percentile metrics are kept in four slots per metric, filled by index.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMPerformanceData {

    /**
     * Number of percentile slots per percentile metric.
     */
    public static final int PERCENTILE_SLOTS = 4;

    /**
     * Null until setIdentifier is called; the class stores and returns the same reference and
     * never compares it with the metric fields, so keeping the two matching is up to the caller.
     */
    private EUMIdentifer identifier;
    /**
     * Each scalar metric field holds the reference last passed to its setter, or null; the
     * averaged subclass reads this one twice, once for requestsPerMinute and once, through
     * getTotal, for totalRequests.
     */
    private MetricData requestsPerMinuteData;
    private MetricData pageRequestsCountData;
    /**
     * Ajax count, iframe count and redirect time data get no derived value in the averaged
     * subclass; they are exposed only through their own getters.
     */
    private MetricData ajaxRequestsCountData;
    private MetricData iFrameRequestsCountData;
    /**
     * Kept apart from responseTimeDataPercentiles; setting this field and setting a percentile
     * slot never affect each other.
     */
    private MetricData responseTimeData;
    private MetricData frontEndTimeData;
    private MetricData firstByteTimeData;
    private MetricData documentReadyTimeData;
    private MetricData pageRenderTimeData;
    private MetricData serverConnectionTimeData;
    private MetricData redirectTimeData;
    private MetricData domainLookupTimeData;
    private MetricData tcpConnectionTimeData;
    private MetricData sslHandshakeTimeData;
    private MetricData responseAvailableTimeData;
    private MetricData pageDownloadTimeData;
    private MetricData ajaxResponseDownloadTimeData;
    private MetricData documentProcessingData;
    private MetricData ajaxCallbackExecutionTimeData;
    /**
     * Read by the averaged subclass both for errorsPerMinute and, as the sum of its first
     * timeslice, for totalNumErrors.
     */
    private MetricData errorsPerMinuteData;
    private MetricData ajaxRequestErrorData;
    private MetricData httpErrorsData;
    private MetricData networkErrorsData;
    /**
     * The four network request buckets (slow, very slow, stall, normal) get no derived value in
     * the averaged subclass.
     */
    private MetricData slowNetworkRequestsData;
    private MetricData verySlowNetworkRequestsData;
    private MetricData stallNetworkRequestsData;
    private MetricData normalNetworkRequestsData;
    private MetricData networkRequestTimeData;
    private MetricData applicationServerTimeData;
    /**
     * The averaged subclass derives only totalCrashes from this; it has no per-minute crash value.
     */
    private MetricData crashesPerMinuteData;
    /**
     * Read by the averaged subclass for both startsPerMinute and totalStarts.
     */
    private MetricData startsPerMinuteData;
    private MetricData applicationServerCallsData;
    private MetricData pageReadyTimeData;
    private MetricData startPageRenderTimeData;
    private MetricData visuallyCompleteTimeData;
    private MetricData pageCompleteTimeData;
    private MetricData speedIndexData;
    private MetricData numberOfDOMElementsData;
    private MetricData numberOfRequestsByOnLoadData;
    private MetricData numberOfResourcesPerPageviewData;
    private MetricData numberOfBytesByOnloadData;
    private MetricData numberOfBytesPerPageviewData;
    private MetricData fullyLoadedTimeData;
    /**
     * Page load and client error counts get no derived value in the averaged subclass.
     */
    private MetricData pageLoadErrorCountData;
    private MetricData pageClientErrorCountData;
    private MetricData virtualPageDigestCyclesData;
    private MetricData outlierRequestsData;
    /**
     * Each percentile array is created once per instance with PERCENTILE_SLOTS null entries and is
     * never replaced, because no setter takes a whole array; only single slots change, through the
     * matching Percentile setter.
     */
    private MetricData[] responseTimeDataPercentiles = new MetricData[PERCENTILE_SLOTS];
    private MetricData[] firstByteTimeDataPercentiles = new MetricData[PERCENTILE_SLOTS];
    private MetricData[] pageReadyTimeDataPercentiles = new MetricData[PERCENTILE_SLOTS];
    /**
     * Start page render, visually complete and fully loaded percentiles are stored and exposed
     * here, but the averaged subclass turns none of their slots into values.
     */
    private MetricData[] startPageRenderTimeDataPercentiles = new MetricData[PERCENTILE_SLOTS];
    private MetricData[] visuallyCompleteTimeDataPercentiles = new MetricData[PERCENTILE_SLOTS];
    private MetricData[] fullyLoadedTimeDataPercentiles = new MetricData[PERCENTILE_SLOTS];
    /**
     * Network request time percentiles are one of the four groups the averaged subclass reads,
     * slot by slot, into networkRequestTimeP0 to P3.
     */
    private MetricData[] networkRequestTimeDataPercentiles = new MetricData[PERCENTILE_SLOTS];

    public EUMIdentifer getIdentifier() {
        return identifier;
    }

    /**
     * Stores the reference without copying, so later changes made to the passed object show
     * through getIdentifier.
     */
    public void setIdentifier(EUMIdentifer identifier) {
        this.identifier = identifier;
    }

    public MetricData getRequestsPerMinuteData() {
        return requestsPerMinuteData;
    }

    /**
     * Like every setter here, it stores the reference as given and passing null clears the metric.
     * Setting data after setupAverageData has run in the averaged subclass leaves that subclass's
     * derived values as they were until it runs again.
     */
    public void setRequestsPerMinuteData(MetricData requestsPerMinuteData) {
        this.requestsPerMinuteData = requestsPerMinuteData;
    }

    public MetricData getPageRequestsCountData() {
        return pageRequestsCountData;
    }

    public void setPageRequestsCountData(MetricData pageRequestsCountData) {
        this.pageRequestsCountData = pageRequestsCountData;
    }

    public MetricData getAjaxRequestsCountData() {
        return ajaxRequestsCountData;
    }

    public void setAjaxRequestsCountData(MetricData ajaxRequestsCountData) {
        this.ajaxRequestsCountData = ajaxRequestsCountData;
    }

    public MetricData getIFrameRequestsCountData() {
        return iFrameRequestsCountData;
    }

    public void setIFrameRequestsCountData(MetricData iFrameRequestsCountData) {
        this.iFrameRequestsCountData = iFrameRequestsCountData;
    }

    public MetricData getResponseTimeData() {
        return responseTimeData;
    }

    public void setResponseTimeData(MetricData responseTimeData) {
        this.responseTimeData = responseTimeData;
    }

    public MetricData getFrontEndTimeData() {
        return frontEndTimeData;
    }

    public void setFrontEndTimeData(MetricData frontEndTimeData) {
        this.frontEndTimeData = frontEndTimeData;
    }

    public MetricData getFirstByteTimeData() {
        return firstByteTimeData;
    }

    public void setFirstByteTimeData(MetricData firstByteTimeData) {
        this.firstByteTimeData = firstByteTimeData;
    }

    public MetricData getDocumentReadyTimeData() {
        return documentReadyTimeData;
    }

    public void setDocumentReadyTimeData(MetricData documentReadyTimeData) {
        this.documentReadyTimeData = documentReadyTimeData;
    }

    public MetricData getPageRenderTimeData() {
        return pageRenderTimeData;
    }

    public void setPageRenderTimeData(MetricData pageRenderTimeData) {
        this.pageRenderTimeData = pageRenderTimeData;
    }

    public MetricData getServerConnectionTimeData() {
        return serverConnectionTimeData;
    }

    public void setServerConnectionTimeData(MetricData serverConnectionTimeData) {
        this.serverConnectionTimeData = serverConnectionTimeData;
    }

    public MetricData getRedirectTimeData() {
        return redirectTimeData;
    }

    public void setRedirectTimeData(MetricData redirectTimeData) {
        this.redirectTimeData = redirectTimeData;
    }

    public MetricData getDomainLookupTimeData() {
        return domainLookupTimeData;
    }

    public void setDomainLookupTimeData(MetricData domainLookupTimeData) {
        this.domainLookupTimeData = domainLookupTimeData;
    }

    public MetricData getTcpConnectionTimeData() {
        return tcpConnectionTimeData;
    }

    public void setTcpConnectionTimeData(MetricData tcpConnectionTimeData) {
        this.tcpConnectionTimeData = tcpConnectionTimeData;
    }

    public MetricData getSslHandshakeTimeData() {
        return sslHandshakeTimeData;
    }

    public void setSslHandshakeTimeData(MetricData sslHandshakeTimeData) {
        this.sslHandshakeTimeData = sslHandshakeTimeData;
    }

    public MetricData getResponseAvailableTimeData() {
        return responseAvailableTimeData;
    }

    public void setResponseAvailableTimeData(MetricData responseAvailableTimeData) {
        this.responseAvailableTimeData = responseAvailableTimeData;
    }

    public MetricData getPageDownloadTimeData() {
        return pageDownloadTimeData;
    }

    public void setPageDownloadTimeData(MetricData pageDownloadTimeData) {
        this.pageDownloadTimeData = pageDownloadTimeData;
    }

    public MetricData getAjaxResponseDownloadTimeData() {
        return ajaxResponseDownloadTimeData;
    }

    public void setAjaxResponseDownloadTimeData(MetricData ajaxResponseDownloadTimeData) {
        this.ajaxResponseDownloadTimeData = ajaxResponseDownloadTimeData;
    }

    /**
     * The averaged subclass stores the value from this data under documentProcessingTime.
     */
    public MetricData getDocumentProcessingData() {
        return documentProcessingData;
    }

    public void setDocumentProcessingData(MetricData documentProcessingData) {
        this.documentProcessingData = documentProcessingData;
    }

    public MetricData getAjaxCallbackExecutionTimeData() {
        return ajaxCallbackExecutionTimeData;
    }

    public void setAjaxCallbackExecutionTimeData(MetricData ajaxCallbackExecutionTimeData) {
        this.ajaxCallbackExecutionTimeData = ajaxCallbackExecutionTimeData;
    }

    public MetricData getErrorsPerMinuteData() {
        return errorsPerMinuteData;
    }

    public void setErrorsPerMinuteData(MetricData errorsPerMinuteData) {
        this.errorsPerMinuteData = errorsPerMinuteData;
    }

    public MetricData getAjaxRequestErrorData() {
        return ajaxRequestErrorData;
    }

    public void setAjaxRequestErrorData(MetricData ajaxRequestErrorData) {
        this.ajaxRequestErrorData = ajaxRequestErrorData;
    }

    public MetricData getHttpErrorsData() {
        return httpErrorsData;
    }

    public void setHttpErrorsData(MetricData httpErrorsData) {
        this.httpErrorsData = httpErrorsData;
    }

    public MetricData getNetworkErrorsData() {
        return networkErrorsData;
    }

    public void setNetworkErrorsData(MetricData networkErrorsData) {
        this.networkErrorsData = networkErrorsData;
    }

    public MetricData getSlowNetworkRequestsData() {
        return slowNetworkRequestsData;
    }

    public void setSlowNetworkRequestsData(MetricData slowNetworkRequestsData) {
        this.slowNetworkRequestsData = slowNetworkRequestsData;
    }

    public MetricData getVerySlowNetworkRequestsData() {
        return verySlowNetworkRequestsData;
    }

    public void setVerySlowNetworkRequestsData(MetricData verySlowNetworkRequestsData) {
        this.verySlowNetworkRequestsData = verySlowNetworkRequestsData;
    }

    public MetricData getStallNetworkRequestsData() {
        return stallNetworkRequestsData;
    }

    public void setStallNetworkRequestsData(MetricData stallNetworkRequestsData) {
        this.stallNetworkRequestsData = stallNetworkRequestsData;
    }

    public MetricData getNormalNetworkRequestsData() {
        return normalNetworkRequestsData;
    }

    public void setNormalNetworkRequestsData(MetricData normalNetworkRequestsData) {
        this.normalNetworkRequestsData = normalNetworkRequestsData;
    }

    /**
     * Separate from networkRequestTimeDataPercentiles; the averaged subclass derives
     * networkRequestTime from this and the P0 to P3 values from the array.
     */
    public MetricData getNetworkRequestTimeData() {
        return networkRequestTimeData;
    }

    public void setNetworkRequestTimeData(MetricData networkRequestTimeData) {
        this.networkRequestTimeData = networkRequestTimeData;
    }

    public MetricData getApplicationServerTimeData() {
        return applicationServerTimeData;
    }

    public void setApplicationServerTimeData(MetricData applicationServerTimeData) {
        this.applicationServerTimeData = applicationServerTimeData;
    }

    public MetricData getCrashesPerMinuteData() {
        return crashesPerMinuteData;
    }

    public void setCrashesPerMinuteData(MetricData crashesPerMinuteData) {
        this.crashesPerMinuteData = crashesPerMinuteData;
    }

    public MetricData getStartsPerMinuteData() {
        return startsPerMinuteData;
    }

    public void setStartsPerMinuteData(MetricData startsPerMinuteData) {
        this.startsPerMinuteData = startsPerMinuteData;
    }

    public MetricData getApplicationServerCallsData() {
        return applicationServerCallsData;
    }

    public void setApplicationServerCallsData(MetricData applicationServerCallsData) {
        this.applicationServerCallsData = applicationServerCallsData;
    }

    public MetricData getPageReadyTimeData() {
        return pageReadyTimeData;
    }

    public void setPageReadyTimeData(MetricData pageReadyTimeData) {
        this.pageReadyTimeData = pageReadyTimeData;
    }

    public MetricData getStartPageRenderTimeData() {
        return startPageRenderTimeData;
    }

    public void setStartPageRenderTimeData(MetricData startPageRenderTimeData) {
        this.startPageRenderTimeData = startPageRenderTimeData;
    }

    public MetricData getVisuallyCompleteTimeData() {
        return visuallyCompleteTimeData;
    }

    public void setVisuallyCompleteTimeData(MetricData visuallyCompleteTimeData) {
        this.visuallyCompleteTimeData = visuallyCompleteTimeData;
    }

    public MetricData getPageCompleteTimeData() {
        return pageCompleteTimeData;
    }

    public void setPageCompleteTimeData(MetricData pageCompleteTimeData) {
        this.pageCompleteTimeData = pageCompleteTimeData;
    }

    public MetricData getSpeedIndexData() {
        return speedIndexData;
    }

    public void setSpeedIndexData(MetricData speedIndexData) {
        this.speedIndexData = speedIndexData;
    }

    public MetricData getNumberOfDOMElementsData() {
        return numberOfDOMElementsData;
    }

    public void setNumberOfDOMElementsData(MetricData numberOfDOMElementsData) {
        this.numberOfDOMElementsData = numberOfDOMElementsData;
    }

    public MetricData getNumberOfRequestsByOnLoadData() {
        return numberOfRequestsByOnLoadData;
    }

    public void setNumberOfRequestsByOnLoadData(MetricData numberOfRequestsByOnLoadData) {
        this.numberOfRequestsByOnLoadData = numberOfRequestsByOnLoadData;
    }

    public MetricData getNumberOfResourcesPerPageviewData() {
        return numberOfResourcesPerPageviewData;
    }

    public void setNumberOfResourcesPerPageviewData(MetricData numberOfResourcesPerPageviewData) {
        this.numberOfResourcesPerPageviewData = numberOfResourcesPerPageviewData;
    }

    public MetricData getNumberOfBytesByOnloadData() {
        return numberOfBytesByOnloadData;
    }

    public void setNumberOfBytesByOnloadData(MetricData numberOfBytesByOnloadData) {
        this.numberOfBytesByOnloadData = numberOfBytesByOnloadData;
    }

    public MetricData getNumberOfBytesPerPageviewData() {
        return numberOfBytesPerPageviewData;
    }

    public void setNumberOfBytesPerPageviewData(MetricData numberOfBytesPerPageviewData) {
        this.numberOfBytesPerPageviewData = numberOfBytesPerPageviewData;
    }

    /**
     * The averaged subclass derives fullyLoadedTime from this scalar, though it ignores the fully
     * loaded percentile slots.
     */
    public MetricData getFullyLoadedTimeData() {
        return fullyLoadedTimeData;
    }

    public void setFullyLoadedTimeData(MetricData fullyLoadedTimeData) {
        this.fullyLoadedTimeData = fullyLoadedTimeData;
    }

    public MetricData getPageLoadErrorCountData() {
        return pageLoadErrorCountData;
    }

    public void setPageLoadErrorCountData(MetricData pageLoadErrorCountData) {
        this.pageLoadErrorCountData = pageLoadErrorCountData;
    }

    public MetricData getPageClientErrorCountData() {
        return pageClientErrorCountData;
    }

    public void setPageClientErrorCountData(MetricData pageClientErrorCountData) {
        this.pageClientErrorCountData = pageClientErrorCountData;
    }

    public MetricData getVirtualPageDigestCyclesData() {
        return virtualPageDigestCyclesData;
    }

    public void setVirtualPageDigestCyclesData(MetricData virtualPageDigestCyclesData) {
        this.virtualPageDigestCyclesData = virtualPageDigestCyclesData;
    }

    public MetricData getOutlierRequestsData() {
        return outlierRequestsData;
    }

    public void setOutlierRequestsData(MetricData outlierRequestsData) {
        this.outlierRequestsData = outlierRequestsData;
    }

    /**
     * Slots 0 to 3 are kept; any other slot is ignored.
     */
    public void setResponseTimeDataPercentile(int slot, MetricData data) {
        // The range test uses PERCENTILE_SLOTS rather than a literal, so it matches the array
        // length and no index can throw; the same test guards all seven percentile setters. For
        // example, slot 2 with data d makes getResponseTimeDataP2 return d, while slot 4 or -1
        // leaves all slots unchanged. Passing null data empties a slot.
        if (slot >= 0 && slot < PERCENTILE_SLOTS) {
            responseTimeDataPercentiles[slot] = data;
        }
    }

    /**
     * The getters use fixed indices 0 to 3, so they rely on PERCENTILE_SLOTS being at least 4. A
     * smaller value would make the P3 getter throw ArrayIndexOutOfBoundsException, and a larger
     * one would leave extra slots that only the setter can reach.
     */
    public MetricData getResponseTimeDataP0() {
        return responseTimeDataPercentiles[0];
    }

    /**
     * Returns whatever the caller stored under index 1; this class attaches no meaning to a slot
     * number, so callers writing and reading must agree on it.
     */
    public MetricData getResponseTimeDataP1() {
        return responseTimeDataPercentiles[1];
    }

    public MetricData getResponseTimeDataP2() {
        return responseTimeDataPercentiles[2];
    }

    public MetricData getResponseTimeDataP3() {
        return responseTimeDataPercentiles[3];
    }

    /**
     * Slots 0 to 3 are kept; any other slot is ignored.
     */
    public void setFirstByteTimeDataPercentile(int slot, MetricData data) {
        if (slot >= 0 && slot < PERCENTILE_SLOTS) {
            firstByteTimeDataPercentiles[slot] = data;
        }
    }

    /**
     * Returns null until setFirstByteTimeDataPercentile(0, ...) stores data; the averaged subclass
     * reads it into firstByteTimeP0.
     */
    public MetricData getFirstByteTimeDataP0() {
        return firstByteTimeDataPercentiles[0];
    }

    public MetricData getFirstByteTimeDataP1() {
        return firstByteTimeDataPercentiles[1];
    }

    public MetricData getFirstByteTimeDataP2() {
        return firstByteTimeDataPercentiles[2];
    }

    public MetricData getFirstByteTimeDataP3() {
        return firstByteTimeDataPercentiles[3];
    }

    /**
     * Slots 0 to 3 are kept; any other slot is ignored.
     */
    public void setPageReadyTimeDataPercentile(int slot, MetricData data) {
        if (slot >= 0 && slot < PERCENTILE_SLOTS) {
            pageReadyTimeDataPercentiles[slot] = data;
        }
    }

    /**
     * Read by the averaged subclass into pageReadyTimeP0, as are slots 1 to 3 through the getters
     * below.
     */
    public MetricData getPageReadyTimeDataP0() {
        return pageReadyTimeDataPercentiles[0];
    }

    public MetricData getPageReadyTimeDataP1() {
        return pageReadyTimeDataPercentiles[1];
    }

    public MetricData getPageReadyTimeDataP2() {
        return pageReadyTimeDataPercentiles[2];
    }

    public MetricData getPageReadyTimeDataP3() {
        return pageReadyTimeDataPercentiles[3];
    }

    /**
     * Slots 0 to 3 are kept; any other slot is ignored.
     */
    public void setStartPageRenderTimeDataPercentile(int slot, MetricData data) {
        if (slot >= 0 && slot < PERCENTILE_SLOTS) {
            startPageRenderTimeDataPercentiles[slot] = data;
        }
    }

    /**
     * Nothing in the averaged subclass reads the start page render slots; they reach a consumer
     * only through these four getters.
     */
    public MetricData getStartPageRenderTimeDataP0() {
        return startPageRenderTimeDataPercentiles[0];
    }

    public MetricData getStartPageRenderTimeDataP1() {
        return startPageRenderTimeDataPercentiles[1];
    }

    public MetricData getStartPageRenderTimeDataP2() {
        return startPageRenderTimeDataPercentiles[2];
    }

    public MetricData getStartPageRenderTimeDataP3() {
        return startPageRenderTimeDataPercentiles[3];
    }

    /**
     * Slots 0 to 3 are kept; any other slot is ignored.
     */
    public void setVisuallyCompleteTimeDataPercentile(int slot, MetricData data) {
        if (slot >= 0 && slot < PERCENTILE_SLOTS) {
            visuallyCompleteTimeDataPercentiles[slot] = data;
        }
    }

    /**
     * As with start page render, these visually complete slots get no derived value in the
     * averaged subclass.
     */
    public MetricData getVisuallyCompleteTimeDataP0() {
        return visuallyCompleteTimeDataPercentiles[0];
    }

    public MetricData getVisuallyCompleteTimeDataP1() {
        return visuallyCompleteTimeDataPercentiles[1];
    }

    public MetricData getVisuallyCompleteTimeDataP2() {
        return visuallyCompleteTimeDataPercentiles[2];
    }

    public MetricData getVisuallyCompleteTimeDataP3() {
        return visuallyCompleteTimeDataPercentiles[3];
    }

    /**
     * Slots 0 to 3 are kept; any other slot is ignored.
     */
    public void setFullyLoadedTimeDataPercentile(int slot, MetricData data) {
        if (slot >= 0 && slot < PERCENTILE_SLOTS) {
            fullyLoadedTimeDataPercentiles[slot] = data;
        }
    }

    /**
     * Fully loaded slot 0, readable only here; the averaged subclass derives nothing from these
     * four slots.
     */
    public MetricData getFullyLoadedTimeDataP0() {
        return fullyLoadedTimeDataPercentiles[0];
    }

    public MetricData getFullyLoadedTimeDataP1() {
        return fullyLoadedTimeDataPercentiles[1];
    }

    public MetricData getFullyLoadedTimeDataP2() {
        return fullyLoadedTimeDataPercentiles[2];
    }

    public MetricData getFullyLoadedTimeDataP3() {
        return fullyLoadedTimeDataPercentiles[3];
    }

    /**
     * Slots 0 to 3 are kept; any other slot is ignored.
     */
    public void setNetworkRequestTimeDataPercentile(int slot, MetricData data) {
        if (slot >= 0 && slot < PERCENTILE_SLOTS) {
            networkRequestTimeDataPercentiles[slot] = data;
        }
    }

    /**
     * Slot 0 of network request time, read by the averaged subclass into networkRequestTimeP0.
     */
    public MetricData getNetworkRequestTimeDataP0() {
        return networkRequestTimeDataPercentiles[0];
    }

    public MetricData getNetworkRequestTimeDataP1() {
        return networkRequestTimeDataPercentiles[1];
    }

    public MetricData getNetworkRequestTimeDataP2() {
        return networkRequestTimeDataPercentiles[2];
    }

    public MetricData getNetworkRequestTimeDataP3() {
        // Slot 3 is the last index the getters cover, matching PERCENTILE_SLOTS of 4.
        return networkRequestTimeDataPercentiles[3];
    }
}
