/*
 * Mutable bean pairing one metric name with a list of entity ids to read it for, filled through a
 * no-argument constructor and setters.
 */
package com.appdynamics.sim.controller.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import java.util.List;

/**
 * Which metric of which entities to read for a heatmap.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class HeatmapClusterQueryDto {

    private String metricName;
    /**
     * Boxed Long values, so the list may hold null entries; the list itself is null until set.
     */
    private List<Long> entityIds;

    public HeatmapClusterQueryDto() {
    }

    public String getMetricName() {
        return metricName;
    }

    public void setMetricName(String metricName) {
        this.metricName = metricName;
    }

    public List<Long> getEntityIds() {
        return entityIds;
    }

    public void setEntityIds(List<Long> entityIds) {
        this.entityIds = entityIds;
    }
}
