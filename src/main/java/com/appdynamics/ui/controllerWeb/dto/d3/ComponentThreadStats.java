/*
 * Pairs a name with a reduced form of performance statistics. Full PerformanceStats given to the
 * constructor or to the matching setter are converted into a new SimplifiedPerformanceStats; the
 * reduced form can also be set directly.
 */
package com.appdynamics.ui.controllerWeb.dto.d3;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.stats.SimplifiedPerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ComponentThreadStats {

    private String name;
    private SimplifiedPerformanceStats stats;

    /**
     * The incoming stats are not kept; only the SimplifiedPerformanceStats built from them is
     * stored.
     */
    public ComponentThreadStats(String name, PerformanceStats stats) {
        this.name = name;
        this.stats = new SimplifiedPerformanceStats(stats);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SimplifiedPerformanceStats getStats() {
        return stats;
    }

    /**
     * Two setStats overloads exist, so a literal null argument does not compile without a cast to
     * pick one.
     */
    public void setStats(SimplifiedPerformanceStats stats) {
        this.stats = stats;
    }

    /**
     * Builds a fresh SimplifiedPerformanceStats on each call and replaces the stored object rather
     * than updating it.
     */
    public void setStats(PerformanceStats stats) {
        this.stats = new SimplifiedPerformanceStats(stats);
    }

}
