package com.appdynamics.sim.common.ui.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Identifies an entity (e.g. an APM node or a SIM machine) by its type and id.
 */
@Data
@Setter(AccessLevel.PRIVATE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@TSCodeGen(exclude = true)
@UiCodeGen
public class EntityIdentifier {

    private String entityType;
    private long entityId;

    @ConstructorProperties({"entityType", "entityId"})
    public EntityIdentifier(String entityType, long entityId) {
        this.entityType = entityType;
        this.entityId = entityId;
    }
}
