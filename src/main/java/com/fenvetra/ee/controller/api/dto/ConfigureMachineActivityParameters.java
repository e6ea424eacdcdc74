/*
 * Activity parameters that identify a single machine by its id. Two instances are equal when their
 * machine ids match.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;

@TSCodeGen (exclude = true)
@AS3CodeGen (exclude = true)
public class ConfigureMachineActivityParameters extends ActivityParameters {
    private long machineId;

    public long getMachineId() {
        return machineId;
    }

    public void setMachineId(long machineId) {
        this.machineId = machineId;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        if (object instanceof ConfigureMachineActivityParameters) {
            ConfigureMachineActivityParameters obj = (ConfigureMachineActivityParameters) object;
            // Only machineId is compared; state inherited from ActivityParameters plays no part.
            // An id that was never set compares as 0.
            return getMachineId() == obj.getMachineId();
        }
        return false;
    }

	@Override
	public String toString() {
		return "ConfigureMachineActivityParameters ( machine id = " + getMachineId() + " )";
	}
}
