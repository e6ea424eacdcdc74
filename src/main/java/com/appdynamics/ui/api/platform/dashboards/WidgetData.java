/*
 * Holds the answer to a dashboard widget data request, with one field per kind of content: metric
 * label info, health statuses, graph, pie and gauge data, an event-stream result, and debug
 * strings. Every field starts null and stays so until its setter runs. Nothing here ties a field
 * to a widget type or keeps the kinds exclusive, so readers must null-check each one.
 */
package com.appdynamics.ui.api.platform.dashboards;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.events.EventStreamUiItemQueryResult;
import com.appdynamics.ui.common.api.health.HealthStatus;
import com.fenvetra.ee.controller.api.dto.customdashboard.GaugeWidgetData;
import com.fenvetra.ee.controller.api.dto.customdashboard.GraphWidgetData;
import com.fenvetra.ee.controller.api.dto.customdashboard.MetricLabelInfo;
import com.fenvetra.ee.controller.api.dto.customdashboard.PieWidgetData;

@UiCodeGen
@TSCodeGen(exclude = true)
public class WidgetData {
    private MetricLabelInfo metricLabelInfo;
    /**
     * Arrays are stored and returned by reference, so a caller that changes the array after
     * setHealthData or getHealthData also changes this object's content; the same holds for
     * debugInfo.
     */
    private HealthStatus[] healthData;

    /**
     * Graph, pie and gauge data reuse the custom dashboard DTOs, while the event-stream result is
     * a UI-layer type.
     */
    private GraphWidgetData graphWidgetData;
    private PieWidgetData pieWidgetData;
    private GaugeWidgetData gaugeWidgetData;
    private EventStreamUiItemQueryResult eventStreamUiItemQueryResult;

    /**
     * Debug strings travel alongside the widget content, and nothing here limits how many there
     * are.
     */
    private String[] debugInfo;

    public MetricLabelInfo getMetricLabelInfo() {
        return metricLabelInfo;
    }

    public void setMetricLabelInfo(MetricLabelInfo metricLabelInfo) {
        this.metricLabelInfo = metricLabelInfo;
    }

    public HealthStatus[] getHealthData() {
        return healthData;
    }

    public void setHealthData(HealthStatus[] healthData) {
        this.healthData = healthData;
    }

    public GraphWidgetData getGraphWidgetData() {
        return graphWidgetData;
    }

    public void setGraphWidgetData(GraphWidgetData graphWidgetData) {
        this.graphWidgetData = graphWidgetData;
    }

    public PieWidgetData getPieWidgetData() {
        return pieWidgetData;
    }

    public void setPieWidgetData(PieWidgetData pieWidgetData) {
        this.pieWidgetData = pieWidgetData;
    }

    public GaugeWidgetData getGaugeWidgetData() {
        return gaugeWidgetData;
    }

    public void setGaugeWidgetData(GaugeWidgetData gaugeWidgetData) {
        this.gaugeWidgetData = gaugeWidgetData;
    }

    public EventStreamUiItemQueryResult getEventStreamUiItemQueryResult() {
        return eventStreamUiItemQueryResult;
    }

    public void setEventStreamUiItemQueryResult(EventStreamUiItemQueryResult eventStreamUiItemQueryResult) {
        this.eventStreamUiItemQueryResult = eventStreamUiItemQueryResult;
    }

    public String[] getDebugInfo() {
        return debugInfo;
    }

    public void setDebugInfo(String[] debugInfo) {
        this.debugInfo = debugInfo;
    }
}
