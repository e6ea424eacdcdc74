/*
 * Pairs a numeric machine id with a server name.
 */
package com.appdynamics.sim.controller.rest.machines;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;

import lombok.Data;

@Data
@UiCodeGen
public class SimMachineKey {

    private long machineId;
    private String serverName;

    /**
     * Lombok's equals treats two keys as equal only when both the machine id and the server name
     * match.
     */
    @ConstructorProperties({"machineId", "serverName"})
    public SimMachineKey(final long machineId, final String serverName) {
        this.machineId = machineId;
        this.serverName = serverName;
    }
}
