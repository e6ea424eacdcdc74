/*
 * Extends the shared snapshot fields with the owning application id, an event summary and several
 * raw property strings. It also holds arrays of metric data, business transaction data, errors and
 * custom user data, plus single AJAX error, averaged performance and resource timing objects. All
 * state sits in plain fields behind getter and setter pairs with no checks. Arrays and objects are
 * stored and returned as the same references, so a caller that changes a returned array changes
 * this snapshot.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventAJAXError;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventBTData;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventCustomUserData;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventError;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventMetricData;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeDescriptor;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EventSummary;

/**
 * One browser snapshot read from its event: the raw event properties, the parsed metrics, business transactions, errors, user data and resource timing.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMSnapshotData extends EUMSnapshotBase {
    /**
     * Starts at 0, not -1 like the timings, so an unset application id reads as 0.
     */
    private long applicationId;
    private EventSummary eventSummary;
    private String metrics;
    private String pageError;
    private String pageRedirects;
    private String userData;
    /**
     * Held as one string; this class enforces no separator or count.
     */
    private String otherClientRequestGuids;
    private String eventPeriod;
    /**
     * Ids of the server snapshots of this page, separated by spaces.
     */
    private String serverSnapshotIds;
    /**
     * Uses the same -1 marker as the inherited timings, so a reader can treat every timing long
     * the same way.
     */
    private long ajaxCallbackExecutionTime = -1;
    private long ajaxResponseDownloadTime = -1;
    /**
     * Null until set; a reader has to handle both null and an empty array.
     */
    private EUMCloudEventMetricData[] metricData;
    private EUMPerformanceDataAveraged eumPerformanceDataAveraged;
    private EUMCloudEventBTData[] btEventData;
    private EUMCloudEventError[] errorEventData;
    /**
     * A single object, unlike the error array above, so a snapshot carries at most one AJAX error.
     */
    private EUMCloudEventAJAXError ajaxError;
    private EUMCloudEventCustomUserData[] customUserData;
    /**
     * One descriptor per snapshot, not an array.
     */
    private EUMCloudEventResTimeDescriptor resourceTimingSnapshotDescriptor;

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public EventSummary getEventSummary() {
        return eventSummary;
    }

    public void setEventSummary(EventSummary eventSummary) {
        this.eventSummary = eventSummary;
    }

    public String getMetrics() {
        return metrics;
    }

    public void setMetrics(String metrics) {
        this.metrics = metrics;
    }

    public String getPageError() {
        return pageError;
    }

    public void setPageError(String pageError) {
        this.pageError = pageError;
    }

    public String getPageRedirects() {
        return pageRedirects;
    }

    public void setPageRedirects(String pageRedirects) {
        this.pageRedirects = pageRedirects;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public String getOtherClientRequestGuids() {
        return otherClientRequestGuids;
    }

    public void setOtherClientRequestGuids(String otherClientRequestGuids) {
        this.otherClientRequestGuids = otherClientRequestGuids;
    }

    public String getEventPeriod() {
        return eventPeriod;
    }

    public void setEventPeriod(String eventPeriod) {
        this.eventPeriod = eventPeriod;
    }

    public long getAjaxCallbackExecutionTime() {
        return ajaxCallbackExecutionTime;
    }

    public void setAjaxCallbackExecutionTime(long ajaxCallbackExecutionTime) {
        this.ajaxCallbackExecutionTime = ajaxCallbackExecutionTime;
    }

    public long getAjaxResponseDownloadTime() {
        return ajaxResponseDownloadTime;
    }

    public void setAjaxResponseDownloadTime(long ajaxResponseDownloadTime) {
        this.ajaxResponseDownloadTime = ajaxResponseDownloadTime;
    }

    public EUMCloudEventMetricData[] getMetricData() {
        // Returns the stored array itself, so writing into it changes this snapshot's data.
        return metricData;
    }

    /**
     * Keeps the caller's array reference without copying it.
     */
    public void setMetricData(EUMCloudEventMetricData[] metricData) {
        this.metricData = metricData;
    }

    public EUMPerformanceDataAveraged getEumPerformanceDataAveraged() {
        return eumPerformanceDataAveraged;
    }

    public void setEumPerformanceDataAveraged(EUMPerformanceDataAveraged eumPerformanceDataAveraged) {
        this.eumPerformanceDataAveraged = eumPerformanceDataAveraged;
    }

    public EUMCloudEventBTData[] getBtEventData() {
        return btEventData;
    }

    public void setBtEventData(EUMCloudEventBTData[] btEventData) {
        this.btEventData = btEventData;
    }

    public EUMCloudEventError[] getErrorEventData() {
        return errorEventData;
    }

    public void setErrorEventData(EUMCloudEventError[] errorEventData) {
        this.errorEventData = errorEventData;
    }

    public EUMCloudEventAJAXError getAjaxError() {
        return ajaxError;
    }

    public void setAjaxError(EUMCloudEventAJAXError ajaxError) {
        this.ajaxError = ajaxError;
    }

    public EUMCloudEventCustomUserData[] getCustomUserData() {
        return customUserData;
    }

    public void setCustomUserData(EUMCloudEventCustomUserData[] customUserData) {
        this.customUserData = customUserData;
    }

    public EUMCloudEventResTimeDescriptor getResourceTimingSnapshotDescriptor() {
        return resourceTimingSnapshotDescriptor;
    }

    public void setResourceTimingSnapshotDescriptor(EUMCloudEventResTimeDescriptor resourceTimingSnapshotDescriptor) {
        this.resourceTimingSnapshotDescriptor = resourceTimingSnapshotDescriptor;
    }

    public String getServerSnapshotIds() {
        return serverSnapshotIds;
    }

    /**
     * Kept as given; the space-separated form described on the field is not checked.
     */
    public void setServerSnapshotIds(String serverSnapshotIds) {
        this.serverSnapshotIds = serverSnapshotIds;
    }
}
