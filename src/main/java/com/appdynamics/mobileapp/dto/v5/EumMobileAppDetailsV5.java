/*
 * Gathers the figures of one mobile application's detail view into one serializable object: a
 * name, event counts, request health, impacted-user and crash-group counts, per-minute metric
 * series, a crash trend and three metric maps. Callers fill it through setters. Only the three
 * maps can be read back, and their getters return the stored map itself, so changing a returned
 * map changes this object. Every field is null or zero until its setter runs.
 */
package com.appdynamics.mobileapp.dto.v5;

import com.appdynamics.mobileapp.dto.v1.PerformanceStateSummaryV1;
import java.io.Serializable;

public class EumMobileAppDetailsV5 implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The String keys are whatever the caller puts in; the setter keeps the map it is given
     * without copying, so later changes by the caller show up here.
     */
    private java.util.Map<String, MetricViewDataV5> crashMetrics;
    private java.util.Map<String, MetricViewDataV5> httpErrorMetrics;
    private java.util.Map<String, MetricViewDataV5> networkScorecardMetrics;

    private String mobileAppName;
    private MobileEventCountsV5 mobileEventCountsV5;
    private PerformanceStateSummaryV1 networkReqHealthBarData;
    /**
     * Primitive counts default to zero, so an unset count cannot be told apart from a real zero.
     */
    private long numberOfImpactedUsers;
    private long numberOfCrashGroups;
    private MetricViewDataV5 appStartsPerMinuteData;
    private MetricViewDataV5 reqPerMinuteData;
    /**
     * The setter keeps this array as given, not copied. If it comes from
     * MetricViewDataV5.convertArray, it may be null or hold null slots.
     */
    private MetricViewDataV5[] httpAndNetworkErrorPerMinData;
    private GraphDataV5 crashTrendData;
    private MetricViewDataV5 networkRequestTimeTrend;

    public void setMobileAppName(String mobileAppName) {
        this.mobileAppName = mobileAppName;
    }

    public void setMobileEventCountsV5(MobileEventCountsV5 mobileEventCountsV5) {
        this.mobileEventCountsV5 = mobileEventCountsV5;
    }

    public void setNetworkReqHealthBarData(PerformanceStateSummaryV1 networkReqHealthBarData) {
        this.networkReqHealthBarData = networkReqHealthBarData;
    }

    public void setNumberOfImpactedUsers(long numberOfImpactedUsers) {
        this.numberOfImpactedUsers = numberOfImpactedUsers;
    }

    public void setNumberOfCrashGroups(long numberOfCrashGroups) {
        this.numberOfCrashGroups = numberOfCrashGroups;
    }

    public void setAppStartsPerMinuteData(MetricViewDataV5 appStartsPerMinuteData) {
        this.appStartsPerMinuteData = appStartsPerMinuteData;
    }

    public void setReqPerMinuteData(MetricViewDataV5 reqPerMinuteData) {
        this.reqPerMinuteData = reqPerMinuteData;
    }

    public void setHttpAndNetworkErrorPerMinData(MetricViewDataV5[] httpAndNetworkErrorPerMinData) {
        this.httpAndNetworkErrorPerMinData = httpAndNetworkErrorPerMinData;
    }

    public void setCrashTrendData(GraphDataV5 crashTrendData) {
        this.crashTrendData = crashTrendData;
    }

    public void setNetworkRequestTimeTrend(MetricViewDataV5 networkRequestTimeTrend) {
        this.networkRequestTimeTrend = networkRequestTimeTrend;
    }

    public java.util.Map<String, MetricViewDataV5> getCrashMetrics() {
        return crashMetrics;
    }

    public void setCrashMetrics(java.util.Map<String, MetricViewDataV5> crashMetrics) {
        this.crashMetrics = crashMetrics;
    }

    public java.util.Map<String, MetricViewDataV5> getHttpErrorMetrics() {
        return httpErrorMetrics;
    }

    public void setHttpErrorMetrics(java.util.Map<String, MetricViewDataV5> httpErrorMetrics) {
        this.httpErrorMetrics = httpErrorMetrics;
    }

    public java.util.Map<String, MetricViewDataV5> getNetworkScorecardMetrics() {
        return networkScorecardMetrics;
    }

    public void setNetworkScorecardMetrics(java.util.Map<String, MetricViewDataV5> networkScorecardMetrics) {
        this.networkScorecardMetrics = networkScorecardMetrics;
    }
}
