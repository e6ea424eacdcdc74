/*
 * Extends EumAppItem with a monitoring flag and a map of metric views keyed by metric name, so one
 * instance carries both the application's identity and its dashboard figures.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EumAppItem;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;
import java.util.Map;

/**
 * A browser application of the applications dashboard with its key metrics by name.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EumWebAppDashboardItem extends EumAppItem {

    /**
     * Defaults to false when not set.
     */
    private boolean monitoringEnabled;
    /**
     * Map reference kept as passed and null until set; looking up an absent name returns null.
     */
    private Map<String, MetricViewData> metrics;

    public EumWebAppDashboardItem() {
    }

    public boolean isMonitoringEnabled() {
        return monitoringEnabled;
    }

    public void setMonitoringEnabled(boolean monitoringEnabled) {
        this.monitoringEnabled = monitoringEnabled;
    }

    public Map<String, MetricViewData> getMetrics() {
        return metrics;
    }

    public void setMetrics(Map<String, MetricViewData> metrics) {
        this.metrics = metrics;
    }
}
