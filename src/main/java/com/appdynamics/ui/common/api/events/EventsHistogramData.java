/*
 * Pairs per-severity metric data for a histogram with an event stream query result. Both fields
 * stay null until set.
 */
package com.appdynamics.ui.common.api.events;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.Severity;
import com.fenvetra.ee.controller.api.dto.MetricData;

import java.util.HashMap;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EventsHistogramData {
    /**
     * Declared as HashMap, not Map, so the setter accepts only a HashMap. Each Severity maps to at
     * most one MetricData.
     */
    private HashMap<Severity, MetricData> histogramDataMap;
    private EventStreamUiItemQueryResult eventQueryResult;

    public HashMap<Severity, MetricData> getHistogramDataMap() {
        return histogramDataMap;
    }

    public void setHistogramDataMap(HashMap<Severity, MetricData> histogramDataMap) {
        this.histogramDataMap = histogramDataMap;
    }

    public EventStreamUiItemQueryResult getEventQueryResult() {
        return eventQueryResult;
    }

    public void setEventQueryResult(EventStreamUiItemQueryResult eventQueryResult) {
        this.eventQueryResult = eventQueryResult;
    }
}
