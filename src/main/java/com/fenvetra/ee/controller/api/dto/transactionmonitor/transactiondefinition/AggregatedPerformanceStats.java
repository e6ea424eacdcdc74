package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.util.MetricUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Performance stats which provide an aggregation of other performance stats by combining these entries together. The
 * target for the aggregation is performance stats contained inside this stat object.
 */

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public class AggregatedPerformanceStats extends PerformanceStats {
    private List<PerformanceStats> performanceStats = new LinkedList<>();

    public AggregatedPerformanceStats() {
        // All inherited stats start at zero and stay there until aggregate runs.
        this(0, 0, 0, 0, 0);
    }

    public AggregatedPerformanceStats(float averageResponseTime, float numberOfCalls, float numberOfErrors,
                                      float callsPerMinute, float errorsPerMinute) {
        super(averageResponseTime, numberOfCalls, numberOfErrors, callsPerMinute, errorsPerMinute);
    }

    /**
     * Adds a performance stat to the list of stats to aggregate. The fields should be updated once the aggregate method
     * is called.
     *
     * @param appStats performance stats to add for aggregation
     */
    public void add(PerformanceStats appStats) {
        // Only queues the stats, and the inherited fields do not change here. LinkedList also
        // accepts null.
        performanceStats.add(appStats);
    }

    /**
     * Aggregates the aggregated performance stats into the object (fields inherited from Performance Stats). This
     * method should be called once all PerformanceStats have been added.
     */
    public void aggregate() {
        // Passes the whole list each time, so stats added after an earlier call are included in
        // the next one.
        MetricUtils.aggregatePerformanceStats(performanceStats, this);
    }

    public List<PerformanceStats> getAllPerformancStats() {
        // Read-only view. Callers cannot add or remove through it, but it reflects later add
        // calls.
        return Collections.unmodifiableList(performanceStats);
    }




}
