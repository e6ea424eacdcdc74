package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class DashboardGraphData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private MetricData averageResponseTimeBaselineData;
    private MetricData averageResponseTimeData;
    private MetricData callsPerMinuteBaselineData;
    private MetricData callsPerMinuteData;
    private boolean dataAvailable;
    private DashboardGraphData emptyData;
    private MetricData endToEndLatencyData;
    private MetricData errorsPerMinuteData;
    private MetricData numOfSlowCallsData;
    private MetricData numOfStallsData;
    private MetricData numOfVerySlowCallsData;

    public MetricData getAverageResponseTimeBaselineData()
    {
        return averageResponseTimeBaselineData;
    }

    public void setAverageResponseTimeBaselineData(MetricData averageResponseTimeBaselineData)
    {
        this.averageResponseTimeBaselineData = averageResponseTimeBaselineData;
    }

    public MetricData getAverageResponseTimeData()
    {
        return averageResponseTimeData;
    }

    public void setAverageResponseTimeData(MetricData averageResponseTimeData)
    {
        this.averageResponseTimeData = averageResponseTimeData;
    }

    public MetricData getCallsPerMinuteBaselineData()
    {
        return callsPerMinuteBaselineData;
    }

    public void setCallsPerMinuteBaselineData(MetricData callsPerMinuteBaselineData)
    {
        this.callsPerMinuteBaselineData = callsPerMinuteBaselineData;
    }

    public MetricData getCallsPerMinuteData()
    {
        return callsPerMinuteData;
    }

    public void setCallsPerMinuteData(MetricData callsPerMinuteData)
    {
        this.callsPerMinuteData = callsPerMinuteData;
    }

    public boolean getDataAvailable()
    {
        return dataAvailable;
    }

    public void setDataAvailable(boolean dataAvailable)
    {
        this.dataAvailable = dataAvailable;
    }

    public DashboardGraphData getEmptyData()
    {
        return emptyData;
    }

    public void setEmptyData(DashboardGraphData emptyData)
    {
        this.emptyData = emptyData;
    }

    public MetricData getEndToEndLatencyData()
    {
        return endToEndLatencyData;
    }

    public void setEndToEndLatencyData(MetricData endToEndLatencyData)
    {
        this.endToEndLatencyData = endToEndLatencyData;
    }

    public MetricData getErrorsPerMinuteData()
    {
        return errorsPerMinuteData;
    }

    public void setErrorsPerMinuteData(MetricData errorsPerMinuteData)
    {
        this.errorsPerMinuteData = errorsPerMinuteData;
    }

    public MetricData getNumOfSlowCallsData()
    {
        return numOfSlowCallsData;
    }

    public void setNumOfSlowCallsData(MetricData numOfSlowCallsData)
    {
        this.numOfSlowCallsData = numOfSlowCallsData;
    }

    public MetricData getNumOfStallsData()
    {
        return numOfStallsData;
    }

    public void setNumOfStallsData(MetricData numOfStallsData)
    {
        this.numOfStallsData = numOfStallsData;
    }

    public MetricData getNumOfVerySlowCallsData()
    {
        return numOfVerySlowCallsData;
    }

    public void setNumOfVerySlowCallsData(MetricData numOfVerySlowCallsData)
    {
        this.numOfVerySlowCallsData = numOfVerySlowCallsData;
    }
}
