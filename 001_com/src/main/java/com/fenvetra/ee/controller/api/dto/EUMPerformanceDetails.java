package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceData;

public class EUMPerformanceDetails extends EUMPerformanceData
{
    private static final long serialVersionUID = 1L;

    private Object httpErrorsData;
    private Object networkErrorsData;
    private Object networkRequestTimeData;
    private Object pageRequestsCountData;
    private EUMPerformanceSummary performanceSummary;
    private Object requestsPerMinuteData;
    private Object responseTimeData;
    private Object startsPerMinuteData;
    private Object visuallyCompleteTimeData;

    public Object getHttpErrorsData()
    {
        return httpErrorsData;
    }

    public void setHttpErrorsData(Object httpErrorsData)
    {
        this.httpErrorsData = httpErrorsData;
    }

    public Object getNetworkErrorsData()
    {
        return networkErrorsData;
    }

    public void setNetworkErrorsData(Object networkErrorsData)
    {
        this.networkErrorsData = networkErrorsData;
    }

    public Object getNetworkRequestTimeData()
    {
        return networkRequestTimeData;
    }

    public void setNetworkRequestTimeData(Object networkRequestTimeData)
    {
        this.networkRequestTimeData = networkRequestTimeData;
    }

    public Object getPageRequestsCountData()
    {
        return pageRequestsCountData;
    }

    public void setPageRequestsCountData(Object pageRequestsCountData)
    {
        this.pageRequestsCountData = pageRequestsCountData;
    }

    public EUMPerformanceSummary getPerformanceSummary()
    {
        return performanceSummary;
    }

    public void setPerformanceSummary(EUMPerformanceSummary performanceSummary)
    {
        this.performanceSummary = performanceSummary;
    }

    public Object getRequestsPerMinuteData()
    {
        return requestsPerMinuteData;
    }

    public void setRequestsPerMinuteData(Object requestsPerMinuteData)
    {
        this.requestsPerMinuteData = requestsPerMinuteData;
    }

    public Object getResponseTimeData()
    {
        return responseTimeData;
    }

    public void setResponseTimeData(Object responseTimeData)
    {
        this.responseTimeData = responseTimeData;
    }

    public Object getStartsPerMinuteData()
    {
        return startsPerMinuteData;
    }

    public void setStartsPerMinuteData(Object startsPerMinuteData)
    {
        this.startsPerMinuteData = startsPerMinuteData;
    }

    public Object getVisuallyCompleteTimeData()
    {
        return visuallyCompleteTimeData;
    }

    public void setVisuallyCompleteTimeData(Object visuallyCompleteTimeData)
    {
        this.visuallyCompleteTimeData = visuallyCompleteTimeData;
    }
}
