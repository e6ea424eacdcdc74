/*
 * Collects one item's metrics as PerformanceValue references, with identifying fields and a health
 * state, and derives five totals on request. Callers fill the metric fields through setters and
 * afterwards call the setupTotal methods; each reads one source field at that moment and stores a
 * new PerformanceValue with the source's metric id and the sum from its metric value, built by the
 * shared getTotal helper. Totals have no setters and are not refreshed when a source setter runs
 * later, so call order decides whether they match. synthetic is fixed at construction.
 */
package com.fenvetra.ee.controller.api.dto.eumcloud;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;

import java.io.Serializable;

/**
 * Performance of one EUM page, AJAX request, iframe or mobile network request over a time range: one value per metric, the totals derived from them, and its health. Values are null for metrics that were not fetched; totals are null until computed, or when their per-minute value has no data.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class PagePerformanceSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primitive long, so an unset addId reads as 0.
     */
    private long addId;
    private String name;
    private String internalName;
    /**
     * Null until set; nothing here ties it to the mobile fields, which may be filled or left null
     * for any type.
     */
    private ApplicationDiagnosticDataType type;
    /**
     * A stored flag only; an excluded summary still computes its totals like any other.
     */
    private boolean excluded;
    /**
     * Has no setter; in this class it is assigned only by the one-argument constructor, so after
     * the no-arg constructor it stays false.
     */
    private boolean synthetic;
    /**
     * Null until set; not derived from the metric values anywhere in this class.
     */
    private PerformanceState performanceState;
    private String mobilePlatform;
    /**
     * Boxed Long, so null stands apart from an id of 0 and must be checked before unboxing.
     */
    private Long mobileApplicationId;
    private String mobileApplicationDisplayName;
    /**
     * Source for totalRequests; setting it later does not update the total until
     * setupTotalRequests runs again.
     */
    private PerformanceValue requestsPerMinute;
    /**
     * Source for totalPageRequests even though it is a count rather than a per-minute field;
     * getTotal treats both alike.
     */
    private PerformanceValue pageRequestsCount;
    private PerformanceValue ajaxRequestsCount;
    private PerformanceValue iFrameRequestsCount;
    /**
     * From here to virtualPageDigestCycles, fields other than errorsPerMinute and crashesPerMinute
     * are stored and returned as set, with nothing in this class deriving or reading them.
     */
    private PerformanceValue responseTime;
    private PerformanceValue frontEndTime;
    private PerformanceValue firstByteTime;
    private PerformanceValue documentReadyTime;
    private PerformanceValue pageReadyTime;
    private PerformanceValue pageRenderTime;
    private PerformanceValue serverConnectionTime;
    private PerformanceValue redirectTime;
    private PerformanceValue domainLookupTime;
    private PerformanceValue sslHandshakeTime;
    private PerformanceValue responseAvailableTime;
    private PerformanceValue pageDownloadTime;
    private PerformanceValue ajaxResponseDownloadTime;
    private PerformanceValue documentProcessingTime;
    private PerformanceValue ajaxCallbackExecutionTime;
    /**
     * Source for totalNumErrors through setupTotalErrors.
     */
    private PerformanceValue errorsPerMinute;
    private PerformanceValue ajaxRequestErrors;
    private PerformanceValue httpErrors;
    private PerformanceValue networkRequestTime;
    private PerformanceValue networkErrors;
    /**
     * Source for totalCrashes.
     */
    private PerformanceValue crashesPerMinute;
    private PerformanceValue startPageRenderTime;
    private PerformanceValue numberOfDOMElements;
    private PerformanceValue numberOfRequestsByOnLoad;
    private PerformanceValue numberOfResourcesPerPageview;
    private PerformanceValue numberOfBytesByOnload;
    private PerformanceValue numberOfBytesPerPageview;
    private PerformanceValue pageErrorCount;
    private PerformanceValue pageClientErrorCount;
    private PerformanceValue virtualPageDigestCycles;
    /**
     * Source for totalOutlierRequests through setupTotalOutlierRequests.
     */
    private PerformanceValue outlierRequests;
    /**
     * The five totals have no setters; within this class each is written only by its setupTotal
     * method and stays null until that runs.
     */
    private PerformanceValue totalRequests;
    private PerformanceValue totalNumErrors;
    private PerformanceValue totalPageRequests;
    private PerformanceValue totalCrashes;
    private PerformanceValue totalOutlierRequests;

    public long getAddId() {
        return addId;
    }

    public void setAddId(long addId) {
        this.addId = addId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInternalName() {
        return internalName;
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    public ApplicationDiagnosticDataType getType() {
        return type;
    }

    public void setType(ApplicationDiagnosticDataType type) {
        this.type = type;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    /**
     * Has no matching setter; the flag is chosen at construction.
     */
    public boolean isSynthetic() {
        return synthetic;
    }

    public PerformanceState getPerformanceState() {
        return performanceState;
    }

    public void setPerformanceState(PerformanceState performanceState) {
        this.performanceState = performanceState;
    }

    public String getMobilePlatform() {
        return mobilePlatform;
    }

    public void setMobilePlatform(String mobilePlatform) {
        this.mobilePlatform = mobilePlatform;
    }

    public Long getMobileApplicationId() {
        return mobileApplicationId;
    }

    public void setMobileApplicationId(Long mobileApplicationId) {
        this.mobileApplicationId = mobileApplicationId;
    }

    public String getMobileApplicationDisplayName() {
        return mobileApplicationDisplayName;
    }

    public void setMobileApplicationDisplayName(String mobileApplicationDisplayName) {
        this.mobileApplicationDisplayName = mobileApplicationDisplayName;
    }

    /**
     * Returns the stored reference; changing that object does not refresh totalRequests, which
     * holds a separate object built by getTotal.
     */
    public PerformanceValue getRequestsPerMinute() {
        return requestsPerMinute;
    }

    public void setRequestsPerMinute(PerformanceValue requestsPerMinute) {
        this.requestsPerMinute = requestsPerMinute;
    }

    public PerformanceValue getPageRequestsCount() {
        return pageRequestsCount;
    }

    public void setPageRequestsCount(PerformanceValue pageRequestsCount) {
        this.pageRequestsCount = pageRequestsCount;
    }

    public PerformanceValue getAjaxRequestsCount() {
        return ajaxRequestsCount;
    }

    public void setAjaxRequestsCount(PerformanceValue ajaxRequestsCount) {
        this.ajaxRequestsCount = ajaxRequestsCount;
    }

    public PerformanceValue getIFrameRequestsCount() {
        return iFrameRequestsCount;
    }

    public void setIFrameRequestsCount(PerformanceValue iFrameRequestsCount) {
        this.iFrameRequestsCount = iFrameRequestsCount;
    }

    public PerformanceValue getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(PerformanceValue responseTime) {
        this.responseTime = responseTime;
    }

    public PerformanceValue getFrontEndTime() {
        return frontEndTime;
    }

    public void setFrontEndTime(PerformanceValue frontEndTime) {
        this.frontEndTime = frontEndTime;
    }

    public PerformanceValue getFirstByteTime() {
        return firstByteTime;
    }

    public void setFirstByteTime(PerformanceValue firstByteTime) {
        this.firstByteTime = firstByteTime;
    }

    public PerformanceValue getDocumentReadyTime() {
        return documentReadyTime;
    }

    public void setDocumentReadyTime(PerformanceValue documentReadyTime) {
        this.documentReadyTime = documentReadyTime;
    }

    public PerformanceValue getPageReadyTime() {
        return pageReadyTime;
    }

    public void setPageReadyTime(PerformanceValue pageReadyTime) {
        this.pageReadyTime = pageReadyTime;
    }

    public PerformanceValue getPageRenderTime() {
        return pageRenderTime;
    }

    public void setPageRenderTime(PerformanceValue pageRenderTime) {
        this.pageRenderTime = pageRenderTime;
    }

    public PerformanceValue getServerConnectionTime() {
        return serverConnectionTime;
    }

    public void setServerConnectionTime(PerformanceValue serverConnectionTime) {
        this.serverConnectionTime = serverConnectionTime;
    }

    public PerformanceValue getRedirectTime() {
        return redirectTime;
    }

    public void setRedirectTime(PerformanceValue redirectTime) {
        this.redirectTime = redirectTime;
    }

    public PerformanceValue getDomainLookupTime() {
        return domainLookupTime;
    }

    public void setDomainLookupTime(PerformanceValue domainLookupTime) {
        this.domainLookupTime = domainLookupTime;
    }

    public PerformanceValue getSslHandshakeTime() {
        return sslHandshakeTime;
    }

    public void setSslHandshakeTime(PerformanceValue sslHandshakeTime) {
        this.sslHandshakeTime = sslHandshakeTime;
    }

    public PerformanceValue getResponseAvailableTime() {
        return responseAvailableTime;
    }

    public void setResponseAvailableTime(PerformanceValue responseAvailableTime) {
        this.responseAvailableTime = responseAvailableTime;
    }

    public PerformanceValue getPageDownloadTime() {
        return pageDownloadTime;
    }

    public void setPageDownloadTime(PerformanceValue pageDownloadTime) {
        this.pageDownloadTime = pageDownloadTime;
    }

    public PerformanceValue getAjaxResponseDownloadTime() {
        return ajaxResponseDownloadTime;
    }

    public void setAjaxResponseDownloadTime(PerformanceValue ajaxResponseDownloadTime) {
        this.ajaxResponseDownloadTime = ajaxResponseDownloadTime;
    }

    public PerformanceValue getDocumentProcessingTime() {
        return documentProcessingTime;
    }

    public void setDocumentProcessingTime(PerformanceValue documentProcessingTime) {
        this.documentProcessingTime = documentProcessingTime;
    }

    public PerformanceValue getAjaxCallbackExecutionTime() {
        return ajaxCallbackExecutionTime;
    }

    public void setAjaxCallbackExecutionTime(PerformanceValue ajaxCallbackExecutionTime) {
        this.ajaxCallbackExecutionTime = ajaxCallbackExecutionTime;
    }

    public PerformanceValue getErrorsPerMinute() {
        return errorsPerMinute;
    }

    public void setErrorsPerMinute(PerformanceValue errorsPerMinute) {
        this.errorsPerMinute = errorsPerMinute;
    }

    public PerformanceValue getAjaxRequestErrors() {
        return ajaxRequestErrors;
    }

    public void setAjaxRequestErrors(PerformanceValue ajaxRequestErrors) {
        this.ajaxRequestErrors = ajaxRequestErrors;
    }

    public PerformanceValue getHttpErrors() {
        return httpErrors;
    }

    public void setHttpErrors(PerformanceValue httpErrors) {
        this.httpErrors = httpErrors;
    }

    public PerformanceValue getNetworkRequestTime() {
        return networkRequestTime;
    }

    public void setNetworkRequestTime(PerformanceValue networkRequestTime) {
        this.networkRequestTime = networkRequestTime;
    }

    public PerformanceValue getNetworkErrors() {
        return networkErrors;
    }

    public void setNetworkErrors(PerformanceValue networkErrors) {
        this.networkErrors = networkErrors;
    }

    public PerformanceValue getCrashesPerMinute() {
        return crashesPerMinute;
    }

    public void setCrashesPerMinute(PerformanceValue crashesPerMinute) {
        this.crashesPerMinute = crashesPerMinute;
    }

    public PerformanceValue getStartPageRenderTime() {
        return startPageRenderTime;
    }

    public void setStartPageRenderTime(PerformanceValue startPageRenderTime) {
        this.startPageRenderTime = startPageRenderTime;
    }

    public PerformanceValue getNumberOfDOMElements() {
        return numberOfDOMElements;
    }

    public void setNumberOfDOMElements(PerformanceValue numberOfDOMElements) {
        this.numberOfDOMElements = numberOfDOMElements;
    }

    public PerformanceValue getNumberOfRequestsByOnLoad() {
        return numberOfRequestsByOnLoad;
    }

    public void setNumberOfRequestsByOnLoad(PerformanceValue numberOfRequestsByOnLoad) {
        this.numberOfRequestsByOnLoad = numberOfRequestsByOnLoad;
    }

    public PerformanceValue getNumberOfResourcesPerPageview() {
        return numberOfResourcesPerPageview;
    }

    public void setNumberOfResourcesPerPageview(PerformanceValue numberOfResourcesPerPageview) {
        this.numberOfResourcesPerPageview = numberOfResourcesPerPageview;
    }

    public PerformanceValue getNumberOfBytesByOnload() {
        return numberOfBytesByOnload;
    }

    public void setNumberOfBytesByOnload(PerformanceValue numberOfBytesByOnload) {
        this.numberOfBytesByOnload = numberOfBytesByOnload;
    }

    public PerformanceValue getNumberOfBytesPerPageview() {
        return numberOfBytesPerPageview;
    }

    public void setNumberOfBytesPerPageview(PerformanceValue numberOfBytesPerPageview) {
        this.numberOfBytesPerPageview = numberOfBytesPerPageview;
    }

    public PerformanceValue getPageErrorCount() {
        return pageErrorCount;
    }

    public void setPageErrorCount(PerformanceValue pageErrorCount) {
        this.pageErrorCount = pageErrorCount;
    }

    public PerformanceValue getPageClientErrorCount() {
        return pageClientErrorCount;
    }

    public void setPageClientErrorCount(PerformanceValue pageClientErrorCount) {
        this.pageClientErrorCount = pageClientErrorCount;
    }

    public PerformanceValue getVirtualPageDigestCycles() {
        return virtualPageDigestCycles;
    }

    public void setVirtualPageDigestCycles(PerformanceValue virtualPageDigestCycles) {
        this.virtualPageDigestCycles = virtualPageDigestCycles;
    }

    public PerformanceValue getOutlierRequests() {
        return outlierRequests;
    }

    public void setOutlierRequests(PerformanceValue outlierRequests) {
        this.outlierRequests = outlierRequests;
    }

    /**
     * Returns null before setupTotalRequests runs, and also after it when requestsPerMinute or its
     * metric value was null.
     */
    public PerformanceValue getTotalRequests() {
        return totalRequests;
    }

    /**
     * Filled by setupTotalErrors, whose name differs from the field; null until that runs or when
     * errorsPerMinute has no metric value.
     */
    public PerformanceValue getTotalNumErrors() {
        return totalNumErrors;
    }

    /**
     * Summed from pageRequestsCount; null until setupTotalPageRequests runs.
     */
    public PerformanceValue getTotalPageRequests() {
        return totalPageRequests;
    }

    /**
     * Null until setupTotalCrashes runs, or after it when crashesPerMinute lacked a metric value.
     */
    public PerformanceValue getTotalCrashes() {
        return totalCrashes;
    }

    /**
     * Null until setupTotalOutlierRequests runs with an outlierRequests that has a metric value.
     */
    public PerformanceValue getTotalOutlierRequests() {
        return totalOutlierRequests;
    }

    /**
     * Leaves synthetic false and every metric and total null; addId reads 0 and excluded false.
     */
    public PagePerformanceSummary() {
    }

    /**
     * synthetic tells whether the values come from synthetic measurements rather than real users.
     */
    public PagePerformanceSummary(boolean synthetic) {
        this.synthetic = synthetic;
    }

    /**
     * Sets totalRequests to the sum of requestsPerMinute over the time range.
     */
    public void setupTotalRequests() {
        // Reads requestsPerMinute at call time, so set it first; calling again after a new value
        // is set replaces the earlier total rather than adding to it.
        totalRequests = getTotal(requestsPerMinute);
    }

    /**
     * Sets totalNumErrors to the sum of errorsPerMinute over the time range.
     */
    public void setupTotalErrors() {
        // Same pattern for errors; a null errorsPerMinute at this point replaces any total
        // computed before with null.
        totalNumErrors = getTotal(errorsPerMinute);
    }

    /**
     * Sets totalPageRequests to the sum of pageRequestsCount over the time range.
     */
    public void setupTotalPageRequests() {
        // pageRequestsCount must be set before this call; otherwise totalPageRequests becomes
        // null.
        totalPageRequests = getTotal(pageRequestsCount);
    }

    /**
     * Sets totalCrashes to the sum of crashesPerMinute over the time range.
     */
    public void setupTotalCrashes() {
        // Depends only on crashesPerMinute; the other totals are unaffected and can be computed in
        // any order relative to this one.
        totalCrashes = getTotal(crashesPerMinute);
    }

    /**
     * Sets totalOutlierRequests to the sum of outlierRequests over the time range.
     */
    public void setupTotalOutlierRequests() {
        // Sums outlierRequests itself, independent of totalRequests; the two totals are not
        // checked against each other.
        totalOutlierRequests = getTotal(outlierRequests);
    }

    /**
     * Builds a total from a source value: for example a source with metric id 42 whose metric
     * value reports a sum of 600 yields a new PerformanceValue built from id 42 and 600.
     */
    private static PerformanceValue getTotal(PerformanceValue perMinute) {
        // Either level may be missing, no source at all or a source without a metric value; both
        // give null, so the total reads as no data instead of failing with a NullPointerException
        // on getSum.
        if (perMinute == null || perMinute.getMetricValue() == null) {
            return null;
        }
        // Keeps the source's metric id so the total stays tied to the metric it came from; a fresh
        // object is returned each call, never the source itself.
        return new PerformanceValue(perMinute.getMetricId(), perMinute.getMetricValue().getSum());
    }
}
