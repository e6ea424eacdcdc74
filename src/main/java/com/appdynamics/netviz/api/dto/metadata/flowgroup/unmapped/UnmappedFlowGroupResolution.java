/*
 * Describes how unmapped flows resolve: the source entities, the destination entities and a call
 * chain direction. All three must be non-null, and Lombok @Data adds accessors and value equality.
 */
package com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped;

import com.appdynamics.netviz.api.dto.metadata.CallChainDirection;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.Data;
import lombok.NonNull;

@Data
@UiCodeGen
@TSCodeGen(exclude = true)
public class UnmappedFlowGroupResolution {

    @NonNull
    private List<EntityDefinition> sourceEntities;
    @NonNull
    private List<EntityDefinition> destinationEntities;
    @NonNull
    private CallChainDirection callChainDirection;

    /**
     * The property names let a bean-aware JSON reader map fields to these arguments by name, since
     * this class has no no-argument constructor.
     */
    @ConstructorProperties({"sourceEntities", "destinationEntities", "callChainDirection"})
    @SuppressFBWarnings(justification = "generated code")
    public UnmappedFlowGroupResolution(@NonNull List<EntityDefinition> sourceEntities, @NonNull List<EntityDefinition> destinationEntities, @NonNull CallChainDirection callChainDirection) {
        this.sourceEntities = sourceEntities;
        this.destinationEntities = destinationEntities;
        this.callChainDirection = callChainDirection;
    }
}
