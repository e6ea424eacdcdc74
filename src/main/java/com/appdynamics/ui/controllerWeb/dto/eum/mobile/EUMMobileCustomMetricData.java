/*
 * Holds one custom metric's summary for a mobile application: average, data points per minute, sum
 * and four percentile slots, each value paired with a long metric id. It is a plain bean with
 * getters and setters and no logic. Every numeric field is a primitive long, so an unset value
 * reads as 0 and cannot be told apart from a real 0.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileCustomMetricData {
    /**
     * Name of the custom metric; a null String until set.
     */
    private String name;
    /**
     * Name of the mobile application the metric belongs to, also null until set.
     */
    private String mobileApplicationName;

    /**
     * Metric value - average of the data points for this event.
     */
    private long average;
    /**
     * Id of the metric whose value is stored in average; each value field has a matching MetricId
     * field beside it, and the two are set separately, so nothing keeps them consistent.
     */
    private long averageMetricId;

    /**
     * Metric value - data points per minute counted for this event.
     */
    private long dataPointsPerMinute;
    private long dataPointsPerMinuteMetricId;

    /**
     * Metric value - sum of data point values for this event.
     */
    private long sum;
    private long sumMetricId;

    /**
     * Four percentile slots numbered 0 to 3; this class does not fix which percentile each index
     * stands for, only whoever fills it does.
     */
    private long percentile0;
    /**
     * Like the other MetricId fields, this is a primitive long that reads 0 until
     * setPercentile0MetricId is called.
     */
    private long percentile0MetricId;

    private long percentile1;
    private long percentile1MetricId;

    private long percentile2;
    private long percentile2MetricId;

    private long percentile3;
    private long percentile3MetricId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileApplicationName() {
        return mobileApplicationName;
    }

    public void setMobileApplicationName(String mobileApplicationName) {
        this.mobileApplicationName = mobileApplicationName;
    }

    /**
     * Returns the stored average as is; the class computes nothing, so the caller must have set it
     * from the metric data.
     */
    public long getAverage() {
        return average;
    }

    public void setAverage(long average) {
        this.average = average;
    }

    public long getAverageMetricId() {
        return averageMetricId;
    }

    public void setAverageMetricId(long averageMetricId) {
        this.averageMetricId = averageMetricId;
    }

    public long getDataPointsPerMinute() {
        return dataPointsPerMinute;
    }

    public void setDataPointsPerMinute(long dataPointsPerMinute) {
        this.dataPointsPerMinute = dataPointsPerMinute;
    }

    public long getDataPointsPerMinuteMetricId() {
        return dataPointsPerMinuteMetricId;
    }

    public void setDataPointsPerMinuteMetricId(long dataPointsPerMinuteMetricId) {
        this.dataPointsPerMinuteMetricId = dataPointsPerMinuteMetricId;
    }

    public long getSum() {
        return sum;
    }

    public void setSum(long sum) {
        this.sum = sum;
    }

    public long getSumMetricId() {
        return sumMetricId;
    }

    public void setSumMetricId(long sumMetricId) {
        this.sumMetricId = sumMetricId;
    }

    public long getPercentile0() {
        return percentile0;
    }

    public void setPercentile0(long percentile0) {
        this.percentile0 = percentile0;
    }

    public long getPercentile0MetricId() {
        return percentile0MetricId;
    }

    public void setPercentile0MetricId(long percentile0MetricId) {
        this.percentile0MetricId = percentile0MetricId;
    }

    public long getPercentile1() {
        return percentile1;
    }

    public void setPercentile1(long percentile1) {
        this.percentile1 = percentile1;
    }

    public long getPercentile1MetricId() {
        return percentile1MetricId;
    }

    public void setPercentile1MetricId(long percentile1MetricId) {
        this.percentile1MetricId = percentile1MetricId;
    }

    public long getPercentile2() {
        return percentile2;
    }

    public void setPercentile2(long percentile2) {
        this.percentile2 = percentile2;
    }

    public long getPercentile2MetricId() {
        return percentile2MetricId;
    }

    public void setPercentile2MetricId(long percentile2MetricId) {
        this.percentile2MetricId = percentile2MetricId;
    }

    public long getPercentile3() {
        return percentile3;
    }

    public void setPercentile3(long percentile3) {
        this.percentile3 = percentile3;
    }

    public long getPercentile3MetricId() {
        return percentile3MetricId;
    }

    public void setPercentile3MetricId(long percentile3MetricId) {
        this.percentile3MetricId = percentile3MetricId;
    }
}
