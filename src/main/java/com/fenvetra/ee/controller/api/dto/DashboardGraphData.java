/*
 * Serializable bundle of the metric series one dashboard graph shows. It covers response time,
 * calls per minute, errors per minute, end-to-end latency, and slow, very slow and stalled call
 * counts, with baselines for response time and calls per minute. A flag records whether data was
 * found. The static factory builds a placeholder whose series slots are all filled from
 * MetricData.getEmptyMetricData() rather than left unset.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class DashboardGraphData implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * On an instance made with the constructor, every series field starts null until a setter or
     * getEmptyData fills it.
     */
    private MetricData averageResponseTimeBaselineData;
    private MetricData averageResponseTimeData;
    private MetricData callsPerMinuteBaselineData;
    private MetricData callsPerMinuteData;
    /**
     * Primitive boolean, so it is already false on a new instance; getEmptyData still sets false
     * explicitly.
     */
    private boolean dataAvailable;
    private MetricData endToEndLatencyData;
    private MetricData errorsPerMinuteData;
    private MetricData numOfSlowCallsData;
    private MetricData numOfStallsData;
    private MetricData numOfVerySlowCallsData;

    /**
     * Graph data marked as unavailable, with an empty series in every slot.
     */
    public static DashboardGraphData getEmptyData()
    {
        // A new object is built on every call, so using the setters on one result does not change
        // any other placeholder.
        DashboardGraphData data = new DashboardGraphData();
        // The flag, not the contents of the series, is what marks this result as holding no data.
        data.setDataAvailable(false);
        // Each of the nine series slots, baselines included, gets its own getEmptyMetricData()
        // call; together these lines cover every MetricData field of the class.
        data.setAverageResponseTimeData(MetricData.getEmptyMetricData());
        data.setAverageResponseTimeBaselineData(MetricData.getEmptyMetricData());
        data.setCallsPerMinuteData(MetricData.getEmptyMetricData());
        data.setCallsPerMinuteBaselineData(MetricData.getEmptyMetricData());
        data.setErrorsPerMinuteData(MetricData.getEmptyMetricData());
        data.setEndToEndLatencyData(MetricData.getEmptyMetricData());
        data.setNumOfSlowCallsData(MetricData.getEmptyMetricData());
        data.setNumOfVerySlowCallsData(MetricData.getEmptyMetricData());
        data.setNumOfStallsData(MetricData.getEmptyMetricData());
        return data;
    }

    /**
     * The baseline getters and setters pair with the matching actual-data ones, such as
     * callsPerMinuteBaselineData beside callsPerMinuteData; nothing here links or checks the two.
     */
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

    /**
     * getEmptyData returns false here, and a bare new instance also reads false, so true appears
     * only after setDataAvailable(true).
     */
    public boolean isDataAvailable()
    {
        return dataAvailable;
    }

    public void setDataAvailable(boolean dataAvailable)
    {
        this.dataAvailable = dataAvailable;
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
