/*
 * Describes one UI entity as an EntityDefinition plus its DMM mode. The entity type and id are
 * taken in through the constructor or builder and then combined into that definition.
 */
package com.appdynamics.netviz.api.dto.ui;

import com.appdynamics.netviz.api.dto.agentconfig.NetVizDMMMode;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import lombok.Builder;
import lombok.Data;

/**
 * The DTO representing entity attributes.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@Data
public class NetVizEntityUiDto {
    private NetVizDMMMode dmmMode;
    private EntityDefinition entityDefinition;

    /**
     * The builder comes from this constructor, so it takes entityType, entityId and dmmMode, not
     * an entityDefinition.
     */
    @Builder
    public NetVizEntityUiDto(@JsonProperty("entityType") EntityType entityType, @JsonProperty("entityId") long entityId,
                             @JsonProperty("dmmMode") NetVizDMMMode dmmMode) {
        // The type and id are kept only inside this definition. Reading them back needs
        // getEntityDefinition().
        this.entityDefinition = new EntityDefinition(entityType, entityId);
        this.dmmMode = dmmMode;
    }
}
