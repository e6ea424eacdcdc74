/*
 * Groups metric definitions by a numeric entity id, together with one time range, to describe a
 * query across several entities. Each entity's list is created the first time something is added
 * for it. getMetricQueries returns the same map that the add methods fill.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMultiEntityMetricQuery {

    private TimeRangeSpecifier timeRangeSpecifier;

    /**
     * Starts as an empty HashMap, so adding works on a new object. If setMetricQueries replaces
     * it, later adds write into the replacement map.
     */
    private Map<Long, List<EUMMetricViewDataDefinition>> metricQueries = new HashMap<Long, List<EUMMetricViewDataDefinition>>();

    public EUMMultiEntityMetricQuery() {
    }

    /**
     * Appends to the entity's list in call order and keeps duplicates. A null definition is stored
     * as well.
     */
    public void addMetricForEntity(long keyEntityId, EUMMetricViewDataDefinition metricDef) {
        List<EUMMetricViewDataDefinition> metricList = metricQueries.get(keyEntityId);
        if (metricList == null) {
            metricList = new ArrayList<EUMMetricViewDataDefinition>();
            metricQueries.put(keyEntityId, metricList);
        }

        metricList.add(metricDef);
    }

    /**
     * Creates the entity's list even when metricDefs is empty, so the entity then shows an empty
     * list. A null array makes Arrays.asList throw NullPointerException after that list has
     * already been put in the map.
     */
    public void addMetricsForEntity(long keyEntityId, EUMMetricViewDataDefinition[] metricDefs) {
        List<EUMMetricViewDataDefinition> metricList = metricQueries.get(keyEntityId);
        if (metricList == null) {
            metricList = new ArrayList<EUMMetricViewDataDefinition>();
            metricQueries.put(keyEntityId, metricList);
        }

        metricList.addAll(Arrays.asList(metricDefs));
    }

    public TimeRangeSpecifier getTimeRangeSpecifier() {
        return timeRangeSpecifier;
    }

    public void setTimeRangeSpecifier(TimeRangeSpecifier timeRangeSpecifier) {
        this.timeRangeSpecifier = timeRangeSpecifier;
    }

    public Map<Long, List<EUMMetricViewDataDefinition>> getMetricQueries() {
        return metricQueries;
    }

    public void setMetricQueries(Map<Long, List<EUMMetricViewDataDefinition>> metricQueries) {
        this.metricQueries = metricQueries;
    }
}
