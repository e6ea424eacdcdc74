package com.appdynamics.sim.controller.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A handle for reading the anchor and metric data of a heatmap.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class HeatmapHandleDto {

    private String handleId;

    public HeatmapHandleDto() {
    }

    public HeatmapHandleDto(String handleId) {
        this.handleId = handleId;
    }

    public String getHandleId() {
        return handleId;
    }

    public void setHandleId(String handleId) {
        this.handleId = handleId;
    }
}
