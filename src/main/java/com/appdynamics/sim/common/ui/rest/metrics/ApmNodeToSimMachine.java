package com.appdynamics.sim.common.ui.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Mapping from an ApmNode EntityIdentifier to its reported SIM machine EntityIdentifier.
 */
@Data
@Setter(AccessLevel.PRIVATE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@TSCodeGen(exclude = true)
@UiCodeGen
public class ApmNodeToSimMachine
{
    /** APMA node, not SIM machine */
    private EntityIdentifier apmNode;
    /** SIM machine, not APMA node */
    private EntityIdentifier simMachine;

    /**
     * The only public way to build this mapping, since the setters and no-arg constructor are
     * private; the names must match the fields for Jackson to bind by name.
     */
    @ConstructorProperties({"apmNode", "simMachine"})
    public ApmNodeToSimMachine(EntityIdentifier apmNode, EntityIdentifier simMachine)
    {
        this.apmNode = apmNode;
        this.simMachine = simMachine;
    }
}
