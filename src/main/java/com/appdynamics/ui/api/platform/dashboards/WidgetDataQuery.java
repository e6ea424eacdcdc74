/*
 * Describes one dashboard widget's data request: the widget's identity (widgetGUID, dashboardId,
 * widgetType), a time range, shared-access details, and optional sub-queries for each kind of
 * content. Object fields stay null unless set, so a request fills only the sub-queries its widget
 * needs. The primitives context, dashboardId and maxDataPointsPerMetric can never be absent; when
 * unset they read false or 0.
 */
package com.appdynamics.ui.api.platform.dashboards;

import com.appdynamics.sim.controller.rest.health.SimHealthQueryDto;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.events.EventStreamUiItemQuery;
import com.appdynamics.ui.common.api.health.HealthQuery;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.customdashboard.MetricQuery;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetType;

@UiCodeGen
@TSCodeGen(exclude = true)
public class WidgetDataQuery {

    /**
     * Query text stored as given; nothing here parses or checks it.
     */
    private String DQL;
    private MetricLabelQuery metricLabelQuery;
    private HealthQuery healthQuery;
    /**
     * Top-level time range; MetricLabelQuery carries its own trs, so one request can hold two
     * ranges that need not agree.
     */
    private TimeRangeSpecifier timeRangeSpecifier;
    private EventStreamUiItemQuery eventStreamUiItemQuery;
    /**
     * setMetricQueries keeps the caller's array rather than a copy, so later changes to it show up
     * here; null and empty are both accepted.
     */
    private MetricQuery[] metricQueries;
    private WidgetType widgetType;
    private SimHealthQueryDto simHealthQuery;
    /**
     * Free-form string accepted as key or id alike; no format is checked here.
     */
    private String jiraKeyOrId;

    /**
     * Primitive, so a request that never sets it reads false and cannot be told apart from an
     * explicit false.
     */
    private boolean context;

    /**
     * SharedAccess has its own boxed dashboardId, which may be null or differ from the primitive
     * dashboardId below.
     */
    private SharedAccess sharedAccess;

    private String widgetGUID;
    private long dashboardId;
    /**
     * No bounds are checked: an unset value reads 0, and negative values are stored as given.
     */
    private int maxDataPointsPerMetric;

    public String getDQL() {
        return DQL;
    }

    public void setDQL(String DQL) {
        this.DQL = DQL;
    }

    public MetricLabelQuery getMetricLabelQuery() {
        return metricLabelQuery;
    }

    public void setMetricLabelQuery(MetricLabelQuery metricLabelQuery) {
        this.metricLabelQuery = metricLabelQuery;
    }

    public TimeRangeSpecifier getTimeRangeSpecifier() {
        return timeRangeSpecifier;
    }

    public void setTimeRangeSpecifier(TimeRangeSpecifier timeRangeSpecifier) {
        this.timeRangeSpecifier = timeRangeSpecifier;
    }

    public HealthQuery getHealthQuery() {
        return healthQuery;
    }

    public void setHealthQuery(HealthQuery healthQuery) {
        this.healthQuery = healthQuery;
    }

    public EventStreamUiItemQuery getEventStreamUiItemQuery() {
        return eventStreamUiItemQuery;
    }

    public void setEventStreamUiItemQuery(EventStreamUiItemQuery eventStreamUiItemQuery) {
        this.eventStreamUiItemQuery = eventStreamUiItemQuery;
    }

    public MetricQuery[] getMetricQueries() {
        return metricQueries;
    }

    public void setMetricQueries(MetricQuery[] metricQueries) {
        this.metricQueries = metricQueries;
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(WidgetType widgetType) {
        this.widgetType = widgetType;
    }

    public boolean isContext() {
        return context;
    }

    public void setContext(boolean context) {
        this.context = context;
    }

    public SharedAccess getSharedAccess() {
        return sharedAccess;
    }

    public void setSharedAccess(SharedAccess sharedAccess) {
        this.sharedAccess = sharedAccess;
    }

    public SimHealthQueryDto getSimHealthQuery() {
        return simHealthQuery;
    }

    public void setSimHealthQuery(SimHealthQueryDto simHealthQuery) {
        this.simHealthQuery = simHealthQuery;
    }

    public String getWidgetGUID() {
        return widgetGUID;
    }

    public void setWidgetGUID(String widgetGUID) {
        this.widgetGUID = widgetGUID;
    }

    public long getDashboardId() {
        return dashboardId;
    }

    public void setDashboardId(long dashboardId) {
        this.dashboardId = dashboardId;
    }

    public String getJiraKeyOrId() {
        return jiraKeyOrId;
    }

    public void setJiraKeyOrId(String jiraKeyOrId) {
        this.jiraKeyOrId = jiraKeyOrId;
    }

    public int getMaxDataPointsPerMetric() {
        return maxDataPointsPerMetric;
    }

    public void setMaxDataPointsPerMetric(int maxDataPointsPerMetric) {
        this.maxDataPointsPerMetric = maxDataPointsPerMetric;
    }

}
