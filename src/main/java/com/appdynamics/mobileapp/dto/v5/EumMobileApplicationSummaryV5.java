/*
 * Summarizes one mobile application inside its container: the two names, the two ids, the platform
 * string, a health-rule violation status and a map of metrics. All fields are written through
 * setters; only the metrics map has a getter, and it returns the same map instance that was set.
 */
package com.appdynamics.mobileapp.dto.v5;

import java.io.Serializable;

public class EumMobileApplicationSummaryV5 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appContainerName;
    private String mobileAppName;
    private long mobileAppId;
    private long appContainerId;
    /**
     * Held by reference, because setMetrics does not copy, so a caller that keeps the map can
     * still change what this summary holds.
     */
    private java.util.Map<String, MetricViewDataV5> metrics;
    private String platform;
    private EumMobileHealthRuleViolationStatusV5 healthRuleViolationStatus;

    public void setAppContainerName(String appContainerName) {
        this.appContainerName = appContainerName;
    }

    public void setMobileAppName(String mobileAppName) {
        this.mobileAppName = mobileAppName;
    }

    public void setMobileAppId(long mobileAppId) {
        this.mobileAppId = mobileAppId;
    }

    public void setAppContainerId(long appContainerId) {
        this.appContainerId = appContainerId;
    }

    public java.util.Map<String, MetricViewDataV5> getMetrics() {
        return metrics;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setHealthRuleViolationStatus(EumMobileHealthRuleViolationStatusV5 healthRuleViolationStatus) {
        this.healthRuleViolationStatus = healthRuleViolationStatus;
    }

    public void setMetrics(java.util.Map<String, MetricViewDataV5> metrics) {
        this.metrics = metrics;
    }
}
