/*
 * Holds two maps keyed by long backend ids: one maps an id to a drill-down flag, the other to a
 * PerformanceState. The two maps are set on their own, so nothing here makes them share a key set,
 * and either one stays null until its setter runs.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.PerformanceState;

import java.util.Map;

@AS3CodeGen(exclude = true)

@UiCodeGen
@TSCodeGen(exclude = true)
public class DBBackendDrillDownStatus {

    /**
     * Values are boxed Booleans, so unboxing the result for an absent key, or a stored null,
     * throws NullPointerException.
     */
    private Map<Long, Boolean> backendIdToDrilldownStatus;

    private Map<Long,PerformanceState> backendIdToPerformanceState;

    public Map<Long, Boolean> getBackendIdToDrilldownStatus() {
        return backendIdToDrilldownStatus;
    }

    public void setBackendIdToDrilldownStatus(Map<Long, Boolean> backendIdToDrilldownStatus) {
        this.backendIdToDrilldownStatus = backendIdToDrilldownStatus;
    }

    public Map<Long, PerformanceState> getBackendIdToPerformanceState() {
        return backendIdToPerformanceState;
    }

    public void setBackendIdToPerformanceState(Map<Long, PerformanceState> backendIdToPerformanceState) {
        this.backendIdToPerformanceState = backendIdToPerformanceState;
    }
}
