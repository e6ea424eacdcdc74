/*
 * Row data for one mobile application in the EUM app list. It is filled from a MobileApplication
 * and optionally from its container application, app key, monitoring flag and metrics map. The
 * constructors chain: the five-argument one calls the one-argument one for the base fields, and
 * the four-argument one passes a new empty HashMap to the five-argument one. Because of that,
 * metrics is non-null after either of the longer constructors. totalSessions starts at -1, while
 * totalCrashes and healthRuleViolationStatus stay null until their setters run.
 */
package com.appdynamics.ui.api.eum.mobile;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileHealthRuleViolationStatus;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;

import java.util.HashMap;
import java.util.Map;

/**
 * EumMobileAppDashboardItem contains the basic metadata that need to display in the EUM app list,
 * plus an optional map of metrics.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EumMobileAppDashboardItem {
    // base EUM metadata
    private String name;
    private String internalName;
    /**
     * Copied from MobileApplication.getApplicationId(), whereas mobileAppId comes from getId().
     * Keep the two apart.
     */
    private long applicationId;
    private long mobileAppId;
    private String platform;
    private boolean monitoringEnabled;
    private String appContainerName;
    private String appKey;
    /**
     * Every constructor sets this to EntityType.MOBILE_APPLICATION, and only setEntityType changes
     * it afterwards.
     */
    private com.fenvetra.ee.controller.api.constants.EntityType entityType;
    /**
     * This is a primitive long that the constructor starts at -1 rather than 0. totalCrashes, by
     * contrast, is a Long left null.
     */
    private long totalSessions;
    private Long totalCrashes;
    private EUMMobileHealthRuleViolationStatus healthRuleViolationStatus;

    // optional opaque metadata map
    Map<String, MetricViewData> metrics;

    /**
     * Fills only the base fields from mobileApplication, which must be non-null because its
     * getters are called directly. monitoringEnabled stays false, and appContainerName, appKey and
     * metrics stay null.
     */
    public EumMobileAppDashboardItem(MobileApplication mobileApplication) {
        setEntityType(EntityType.MOBILE_APPLICATION);
        setName(mobileApplication.getName());
        setInternalName(mobileApplication.getInternalName());
        setMobileAppId(mobileApplication.getId());
        setPlatform(mobileApplication.getPlatform());
        setApplicationId(mobileApplication.getApplicationId());
        setTotalSessions(-1l);
    }

    /**
     * Passes a fresh empty HashMap, so an item built this way has a non-null, mutable metrics map
     * that callers can fill in place.
     */
    public EumMobileAppDashboardItem(MobileApplication mobileApplication, Application appContainer, String appKey, boolean eumMobileEnabled) {
        this(mobileApplication, appContainer, appKey, eumMobileEnabled, new HashMap<String, MetricViewData>());
    }

    /**
     * Runs the one-argument constructor first, then adds the container name, key and monitoring
     * flag. appContainer must be non-null because getName() is called on it. The metrics map is
     * stored by reference, so later changes by the caller show through getMetrics.
     */
    public EumMobileAppDashboardItem(MobileApplication mobileApplication, Application appContainer, String appKey, boolean eumMobileEnabled, Map<String, MetricViewData> metrics) {
        this(mobileApplication);
        this.setMonitoringEnabled(eumMobileEnabled);
        this.setAppContainerName(appContainer.getName());
        this.setAppKey(appKey);
        this.setMetrics(metrics);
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

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public long getMobileAppId() {
        return mobileAppId;
    }

    public void setMobileAppId(long mobileAppId) {
        this.mobileAppId = mobileAppId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean isMonitoringEnabled() {
        return monitoringEnabled;
    }

    public void setMonitoringEnabled(boolean monitoringEnabled) {
        this.monitoringEnabled = monitoringEnabled;
    }

    public long getTotalSessions() {
        return totalSessions;
    }

    public void setTotalSessions(long totalSessions) {
        this.totalSessions = totalSessions;
    }

    /**
     * Returns null until setTotalCrashes is called, so unboxing the result to a long can throw.
     */
    public Long getTotalCrashes() {
        return totalCrashes;
    }

    public void setTotalCrashes(Long totalCrashes) {
        this.totalCrashes = totalCrashes;
    }

    /**
     * Returns the stored map itself, so changing it changes this item.
     */
    public Map<String, MetricViewData> getMetrics() {
        return metrics;
    }

    public void setMetrics(Map<String, MetricViewData> metrics) {
        this.metrics = metrics;
    }

    /**
     * Returns null until setHealthRuleViolationStatus is called.
     */
    public EUMMobileHealthRuleViolationStatus getHealthRuleViolationStatus() {
        return healthRuleViolationStatus;
    }

    public void setHealthRuleViolationStatus(EUMMobileHealthRuleViolationStatus healthRuleViolationStatus) {
        this.healthRuleViolationStatus = healthRuleViolationStatus;
    }

    public String getAppContainerName() {
        return appContainerName;
    }

    public void setAppContainerName(String appContainerName) {
        this.appContainerName = appContainerName;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

}
