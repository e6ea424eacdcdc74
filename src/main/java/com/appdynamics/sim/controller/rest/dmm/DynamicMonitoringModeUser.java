/*
 * Lists the monitoring modes a user can choose, each paired with an integer code from 1 to 4.
 * modeFromInteger turns that code back into the constant.
 */
package com.appdynamics.sim.controller.rest.dmm;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import lombok.Getter;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum DynamicMonitoringModeUser {
    KPI (1),
    DIAGNOSTIC (2),
    ADVANCED_DIAGNOSTIC (3),
    UNKNOWN (4);

    /**
     * Equals ADVANCED_DIAGNOSTIC.name(), so it must be changed together with the constant if that
     * is renamed.
     */
    public static final String ADVANCED_DIAGNOSTIC_STRING = "ADVANCED_DIAGNOSTIC";
    @Getter private int modeValue;

    DynamicMonitoringModeUser(int modeValue){
        this.modeValue = modeValue;
    }

    /**
     * For example, 3 yields ADVANCED_DIAGNOSTIC. Any value outside 1 to 4, such as 0 or 5, throws
     * IllegalArgumentException instead of falling back to UNKNOWN.
     */
    public static DynamicMonitoringModeUser modeFromInteger(int value) throws IllegalArgumentException{
        switch (value){
            case 1:
                return KPI;
            case 2:
                return DIAGNOSTIC;
            case  3:
                return ADVANCED_DIAGNOSTIC;
            case  4:
                return UNKNOWN;
            default:
                throw new IllegalArgumentException("Integer value does not convert to a DynamicMonitoringModeUser enum!");
        }
    }
}
