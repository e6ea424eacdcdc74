/*
 * Keeps the start time and interval of a graph series. The second constructor copies them from the
 * controller's graph data and throws on a null source.
 */
package com.appdynamics.mobileapp.dto.v5;

import com.fenvetra.ee.controller.api.dto.ui.GraphData;
import java.io.Serializable;

public class GraphDataV5 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long startTime;
    private long interval;

    public long getStartTime() {
        return startTime;
    }

    public long getInterval() {
        return interval;
    }

    public GraphDataV5() {
    }

    /**
     * Copies the matching values of the given GraphData.
     */
    public GraphDataV5(GraphData that) {
        // Both values are copied as plain longs with no unit conversion, so they keep the source's
        // meaning unchanged.
        this.startTime = that.getStartTime();
        this.interval = that.getInterval();
    }
}
