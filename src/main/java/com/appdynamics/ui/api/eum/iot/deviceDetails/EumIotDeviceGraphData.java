package com.appdynamics.ui.api.eum.iot.deviceDetails;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.GraphPoint;

/**
 * Returned by getDeviceGraph. startTime and endTime give the range the points belong to.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EumIotDeviceGraphData {
    public GraphPoint[] points;

    /**
     * Start of the graph's time range
     */
    public long startTime;

    /**
     * End of the graph's time range
     */
    public long endTime;
}
