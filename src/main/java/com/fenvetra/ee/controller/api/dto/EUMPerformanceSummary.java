/*
 * Carries one end-user performance summary: the raw per-metric data inherited from
 * EUMPerformanceData, and a flat set of PerformanceValue fields derived from that data.
 * setupAverageData reads each inherited data getter and fills the matching field, plus five totals
 * produced by EUMPerformanceDataAveraged.getTotal. The metric data must be loaded into the
 * superclass before setupAverageData is called. That call must come before the getters are read,
 * or they return null. The synthetic flag changes only through its setter.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceDataAveraged;

public class EUMPerformanceSummary extends EUMPerformanceData
{
    private static final long serialVersionUID = 1L;

    /**
     * Each field from here to visuallyCompleteTime, apart from synthetic and the five totals, is
     * filled only by its own setter or from one metric data getter in setupAverageData. A fresh
     * object holds null in all of them.
     */
    private PerformanceValue ajaxCallbackExecutionTime;
    private PerformanceValue ajaxRequestErrors;
    private PerformanceValue ajaxResponseDownloadTime;
    private PerformanceValue documentProcessingTime;
    private PerformanceValue documentReadyTime;
    private PerformanceValue errorsPerMinute;
    private PerformanceValue firstByteTime;
    private PerformanceValue frontEndTime;
    private PerformanceValue httpErrors;
    private PerformanceValue networkErrors;
    private PerformanceValue networkRequestTime;
    private PerformanceValue pageDownloadTime;
    private PerformanceValue pageReadyTime;
    private PerformanceValue pageRenderTime;
    private PerformanceValue pageRequestsCount;
    private PerformanceValue requestsPerMinute;
    private PerformanceValue responseAvailableTime;
    private PerformanceValue responseTime;
    private PerformanceValue serverConnectionTime;
    private PerformanceValue startsPerMinute;
    /**
     * Not touched by setupAverageData; it stays false unless setSynthetic is called.
     */
    private boolean synthetic;
    /**
     * The five total fields are rewritten on every setupAverageData call, even when their source
     * data is null. Unlike the other values, they are always replaced by whatever getTotal
     * returns.
     */
    private PerformanceValue totalCrashes;
    private PerformanceValue totalNumErrors;
    private PerformanceValue totalPageRequests;
    private PerformanceValue totalRequests;
    private PerformanceValue totalStarts;
    private PerformanceValue visuallyCompleteTime;

    /**
     * Sets each performance value from the first timeslice of its metric data, for every metric
     * that has data, and each total from the sum of that timeslice (null without data).
     */
    public void setupAverageData()
    {
        // Each metric line is guarded by a null check on its data, so a missing metric leaves its
        // field unchanged rather than cleared. On a fresh object responseTime stays null. If an
        // earlier call filled it and the response time data has since become null, the old value
        // remains. getPerformanceValueForFirstTimeslice is only called here with non-null data.
        if (getAjaxCallbackExecutionTimeData() != null) setAjaxCallbackExecutionTime(PerformanceValue.getPerformanceValueForFirstTimeslice(getAjaxCallbackExecutionTimeData()));
        if (getAjaxRequestErrorData() != null) setAjaxRequestErrors(PerformanceValue.getPerformanceValueForFirstTimeslice(getAjaxRequestErrorData()));
        if (getAjaxResponseDownloadTimeData() != null) setAjaxResponseDownloadTime(PerformanceValue.getPerformanceValueForFirstTimeslice(getAjaxResponseDownloadTimeData()));
        // The document processing value is read from getDocumentProcessingData, and the ajax
        // request error value two lines above from getAjaxRequestErrorData. These getter names
        // differ from the field names, so keep the pairings intact when renaming.
        if (getDocumentProcessingData() != null) setDocumentProcessingTime(PerformanceValue.getPerformanceValueForFirstTimeslice(getDocumentProcessingData()));
        if (getDocumentReadyTimeData() != null) setDocumentReadyTime(PerformanceValue.getPerformanceValueForFirstTimeslice(getDocumentReadyTimeData()));
        // Errors per minute data feeds two fields: errorsPerMinute from its first timeslice here,
        // and totalNumErrors through getTotal below.
        if (getErrorsPerMinuteData() != null) setErrorsPerMinute(PerformanceValue.getPerformanceValueForFirstTimeslice(getErrorsPerMinuteData()));
        if (getFirstByteTimeData() != null) setFirstByteTime(PerformanceValue.getPerformanceValueForFirstTimeslice(getFirstByteTimeData()));
        if (getFrontEndTimeData() != null) setFrontEndTime(PerformanceValue.getPerformanceValueForFirstTimeslice(getFrontEndTimeData()));
        if (getHttpErrorsData() != null) setHttpErrors(PerformanceValue.getPerformanceValueForFirstTimeslice(getHttpErrorsData()));
        if (getNetworkErrorsData() != null) setNetworkErrors(PerformanceValue.getPerformanceValueForFirstTimeslice(getNetworkErrorsData()));
        if (getNetworkRequestTimeData() != null) setNetworkRequestTime(PerformanceValue.getPerformanceValueForFirstTimeslice(getNetworkRequestTimeData()));
        if (getPageDownloadTimeData() != null) setPageDownloadTime(PerformanceValue.getPerformanceValueForFirstTimeslice(getPageDownloadTimeData()));
        if (getPageReadyTimeData() != null) setPageReadyTime(PerformanceValue.getPerformanceValueForFirstTimeslice(getPageReadyTimeData()));
        if (getPageRenderTimeData() != null) setPageRenderTime(PerformanceValue.getPerformanceValueForFirstTimeslice(getPageRenderTimeData()));
        // Page request count data and requests per minute data are each used twice. Each fills its
        // own field here and again below for totalPageRequests and totalRequests.
        if (getPageRequestsCountData() != null) setPageRequestsCount(PerformanceValue.getPerformanceValueForFirstTimeslice(getPageRequestsCountData()));
        if (getRequestsPerMinuteData() != null) setRequestsPerMinute(PerformanceValue.getPerformanceValueForFirstTimeslice(getRequestsPerMinuteData()));
        if (getResponseAvailableTimeData() != null) setResponseAvailableTime(PerformanceValue.getPerformanceValueForFirstTimeslice(getResponseAvailableTimeData()));
        if (getResponseTimeData() != null) setResponseTime(PerformanceValue.getPerformanceValueForFirstTimeslice(getResponseTimeData()));
        if (getServerConnectionTimeData() != null) setServerConnectionTime(PerformanceValue.getPerformanceValueForFirstTimeslice(getServerConnectionTimeData()));
        // Starts per minute data likewise also feeds totalStarts below.
        if (getStartsPerMinuteData() != null) setStartsPerMinute(PerformanceValue.getPerformanceValueForFirstTimeslice(getStartsPerMinuteData()));
        if (getVisuallyCompleteTimeData() != null) setVisuallyCompleteTime(PerformanceValue.getPerformanceValueForFirstTimeslice(getVisuallyCompleteTimeData()));
        // The totals are set without a null check, so getTotal receives null whenever a metric has
        // no data. Its result, whatever that is, replaces the previous total.
        setTotalRequests(EUMPerformanceDataAveraged.getTotal(getRequestsPerMinuteData()));
        setTotalPageRequests(EUMPerformanceDataAveraged.getTotal(getPageRequestsCountData()));
        setTotalNumErrors(EUMPerformanceDataAveraged.getTotal(getErrorsPerMinuteData()));
        setTotalStarts(EUMPerformanceDataAveraged.getTotal(getStartsPerMinuteData()));
        // Crashes per minute data has no per-minute field of its own in this class; it only
        // produces totalCrashes.
        setTotalCrashes(EUMPerformanceDataAveraged.getTotal(getCrashesPerMinuteData()));
    }

    /**
     * Returns the stored value as is. It is null until setupAverageData finds ajax callback data
     * or the setter is called.
     */
    public PerformanceValue getAjaxCallbackExecutionTime()
    {
        return ajaxCallbackExecutionTime;
    }

    /**
     * Setters store the reference without any check, so passing null clears the field. A later
     * setupAverageData call refills it only when the matching data is non-null.
     */
    public void setAjaxCallbackExecutionTime(PerformanceValue ajaxCallbackExecutionTime)
    {
        this.ajaxCallbackExecutionTime = ajaxCallbackExecutionTime;
    }

    public PerformanceValue getAjaxRequestErrors()
    {
        return ajaxRequestErrors;
    }

    public void setAjaxRequestErrors(PerformanceValue ajaxRequestErrors)
    {
        this.ajaxRequestErrors = ajaxRequestErrors;
    }

    public PerformanceValue getAjaxResponseDownloadTime()
    {
        return ajaxResponseDownloadTime;
    }

    public void setAjaxResponseDownloadTime(PerformanceValue ajaxResponseDownloadTime)
    {
        this.ajaxResponseDownloadTime = ajaxResponseDownloadTime;
    }

    public PerformanceValue getDocumentProcessingTime()
    {
        return documentProcessingTime;
    }

    public void setDocumentProcessingTime(PerformanceValue documentProcessingTime)
    {
        this.documentProcessingTime = documentProcessingTime;
    }

    public PerformanceValue getDocumentReadyTime()
    {
        return documentReadyTime;
    }

    public void setDocumentReadyTime(PerformanceValue documentReadyTime)
    {
        this.documentReadyTime = documentReadyTime;
    }

    public PerformanceValue getErrorsPerMinute()
    {
        return errorsPerMinute;
    }

    public void setErrorsPerMinute(PerformanceValue errorsPerMinute)
    {
        this.errorsPerMinute = errorsPerMinute;
    }

    public PerformanceValue getFirstByteTime()
    {
        return firstByteTime;
    }

    public void setFirstByteTime(PerformanceValue firstByteTime)
    {
        this.firstByteTime = firstByteTime;
    }

    public PerformanceValue getFrontEndTime()
    {
        return frontEndTime;
    }

    public void setFrontEndTime(PerformanceValue frontEndTime)
    {
        this.frontEndTime = frontEndTime;
    }

    public PerformanceValue getHttpErrors()
    {
        return httpErrors;
    }

    public void setHttpErrors(PerformanceValue httpErrors)
    {
        this.httpErrors = httpErrors;
    }

    public PerformanceValue getNetworkErrors()
    {
        return networkErrors;
    }

    public void setNetworkErrors(PerformanceValue networkErrors)
    {
        this.networkErrors = networkErrors;
    }

    public PerformanceValue getNetworkRequestTime()
    {
        return networkRequestTime;
    }

    public void setNetworkRequestTime(PerformanceValue networkRequestTime)
    {
        this.networkRequestTime = networkRequestTime;
    }

    public PerformanceValue getPageDownloadTime()
    {
        return pageDownloadTime;
    }

    public void setPageDownloadTime(PerformanceValue pageDownloadTime)
    {
        this.pageDownloadTime = pageDownloadTime;
    }

    public PerformanceValue getPageReadyTime()
    {
        return pageReadyTime;
    }

    public void setPageReadyTime(PerformanceValue pageReadyTime)
    {
        this.pageReadyTime = pageReadyTime;
    }

    public PerformanceValue getPageRenderTime()
    {
        return pageRenderTime;
    }

    public void setPageRenderTime(PerformanceValue pageRenderTime)
    {
        this.pageRenderTime = pageRenderTime;
    }

    public PerformanceValue getPageRequestsCount()
    {
        return pageRequestsCount;
    }

    public void setPageRequestsCount(PerformanceValue pageRequestsCount)
    {
        this.pageRequestsCount = pageRequestsCount;
    }

    public PerformanceValue getRequestsPerMinute()
    {
        return requestsPerMinute;
    }

    public void setRequestsPerMinute(PerformanceValue requestsPerMinute)
    {
        this.requestsPerMinute = requestsPerMinute;
    }

    public PerformanceValue getResponseAvailableTime()
    {
        return responseAvailableTime;
    }

    public void setResponseAvailableTime(PerformanceValue responseAvailableTime)
    {
        this.responseAvailableTime = responseAvailableTime;
    }

    public PerformanceValue getResponseTime()
    {
        return responseTime;
    }

    public void setResponseTime(PerformanceValue responseTime)
    {
        this.responseTime = responseTime;
    }

    public PerformanceValue getServerConnectionTime()
    {
        return serverConnectionTime;
    }

    public void setServerConnectionTime(PerformanceValue serverConnectionTime)
    {
        this.serverConnectionTime = serverConnectionTime;
    }

    public PerformanceValue getStartsPerMinute()
    {
        return startsPerMinute;
    }

    public void setStartsPerMinute(PerformanceValue startsPerMinute)
    {
        this.startsPerMinute = startsPerMinute;
    }

    public boolean isSynthetic()
    {
        return synthetic;
    }

    public void setSynthetic(boolean synthetic)
    {
        this.synthetic = synthetic;
    }

    /**
     * Holds getTotal's result for crashes per minute data after setupAverageData; null before the
     * first call unless set directly.
     */
    public PerformanceValue getTotalCrashes()
    {
        return totalCrashes;
    }

    public void setTotalCrashes(PerformanceValue totalCrashes)
    {
        this.totalCrashes = totalCrashes;
    }

    /**
     * Derived from the errors per minute data by getTotal, not from the errorsPerMinute field, so
     * the two can be read side by side.
     */
    public PerformanceValue getTotalNumErrors()
    {
        return totalNumErrors;
    }

    public void setTotalNumErrors(PerformanceValue totalNumErrors)
    {
        this.totalNumErrors = totalNumErrors;
    }

    /**
     * Derived from the page request count data by getTotal in setupAverageData.
     */
    public PerformanceValue getTotalPageRequests()
    {
        return totalPageRequests;
    }

    public void setTotalPageRequests(PerformanceValue totalPageRequests)
    {
        this.totalPageRequests = totalPageRequests;
    }

    /**
     * Derived from the requests per minute data by getTotal, so it pairs with requestsPerMinute,
     * not with pageRequestsCount.
     */
    public PerformanceValue getTotalRequests()
    {
        return totalRequests;
    }

    public void setTotalRequests(PerformanceValue totalRequests)
    {
        this.totalRequests = totalRequests;
    }

    /**
     * Derived from the starts per minute data by getTotal in setupAverageData.
     */
    public PerformanceValue getTotalStarts()
    {
        return totalStarts;
    }

    public void setTotalStarts(PerformanceValue totalStarts)
    {
        this.totalStarts = totalStarts;
    }

    /**
     * Last of the first-timeslice values; like the others, it keeps its old value when visually
     * complete time data is null.
     */
    public PerformanceValue getVisuallyCompleteTime()
    {
        return visuallyCompleteTime;
    }

    public void setVisuallyCompleteTime(PerformanceValue visuallyCompleteTime)
    {
        this.visuallyCompleteTime = visuallyCompleteTime;
    }
}
