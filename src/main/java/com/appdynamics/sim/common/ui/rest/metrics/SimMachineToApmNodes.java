/*
 * Pairs one SIM machine with the set of APM nodes it reports for, and is the value type of the
 * machine-id map in SimMachineClusteredMetricDataDto; Lombok makes the setters private.
 */
package com.appdynamics.sim.common.ui.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Data
@Setter(AccessLevel.PRIVATE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@TSCodeGen(exclude = true)
@UiCodeGen
public class SimMachineToApmNodes {
    private EntityIdentifier simMachine;
    private Set<EntityIdentifier> apmNodes;

    /**
     * Lets bean-aware deserializers bind these property names to this constructor; the set is
     * stored by reference.
     */
    @ConstructorProperties({"simMachine","apmNodes"})
    public SimMachineToApmNodes(EntityIdentifier simMachine, Set<EntityIdentifier> apmNodes) {
        this.simMachine = simMachine;
        this.apmNodes = apmNodes;
    }
}
