/*
 * Minimal value object giving the PerformanceState of one entity identified by id and name, filled
 * through setters after the no-argument constructor.
 */
package com.appdynamics.ui.common.api.health;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.PerformanceState;

/**
 * Health (performance state) of one entity.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class HealthStatus {

    private long id;
    private String name;
    /**
     * Null until setPerformanceState is called, since the no-argument constructor sets nothing.
     */
    private PerformanceState performanceState;

    public HealthStatus() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PerformanceState getPerformanceState() {
        return performanceState;
    }

    public void setPerformanceState(PerformanceState performanceState) {
        this.performanceState = performanceState;
    }
}
