package com.appdynamics.netviz.api.dto.metadata;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import lombok.Data;
import lombok.NonNull;

/**
 * Represents a call chain.  This stores a relationship
 * between a source entity and a destination entity with an application id to link them all.
 */
@Data
@UiCodeGen
@GenProto(protoFile = "NetVizControllerConfiguration.proto")
public class CallChain implements SingularitySerializable {
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    @FieldPosition(2)
    @NonNull private EntityDefinition sourceEntity;

    @FieldPosition(3)
    @NonNull private EntityDefinition destEntity;

    @FieldPosition(4)
    private long applicationId;

    public CallChain(EntityDefinition sourceEntity, EntityDefinition destinationEntity, long applicationId) {
        this.sourceEntity = sourceEntity;
        // The parameter is named destinationEntity but it is stored in destEntity.
        this.destEntity = destinationEntity;
        this.applicationId = applicationId;
    }
}
