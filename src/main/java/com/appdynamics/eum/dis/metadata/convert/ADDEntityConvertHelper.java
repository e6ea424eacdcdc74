/*
 * Converts a stored application diagnostic data entity into the protobuf-style ADD message. It
 * reads everything through the entity's summary DTO and copies each field into the builder. The
 * nested entity definition becomes an EntityDef whose type is mapped by EntityTypeConvertHelper.
 */
package com.appdynamics.eum.dis.metadata.convert;

import com.appdynamics.dis.adds.ADD;
import com.appdynamics.dis.adds.ADDType;
import com.appdynamics.dis.adds.EntityDef;
import com.appdynamics.eum.dis.core.metadata.convert.EntityTypeConvertHelper;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;

/**
 * Helps converting the Entity.dto.ApplicationDiagnosticData to the protobuf-defined Agent.ADD
 */
public class ADDEntityConvertHelper {
    public static ADD convert(ApplicationDiagnosticDataEntity addEntity) {
        // A null entity yields null rather than an empty message, so callers must handle a missing
        // result.
        if (addEntity == null) {
            return null;
        }
        ApplicationDiagnosticData addSummary = addEntity.toSummaryDTO();
        EntityDefinition entityDefinition = addSummary.getEntityDefinition();

        // The ADD type is matched by enum constant name, so ADDType.valueOf throws
        // IllegalArgumentException when the DTO's diagnostic type has a name that ADDType lacks.
        return ADD.newBuilder()
                .setPersistentId(addSummary.getId())
                .setSummary(addSummary.getSummary())
                .setEntityDef(EntityDef.newBuilder()
                        .setEntityId(entityDefinition.getEntityId())
                        .setEntityType(EntityTypeConvertHelper.convert(entityDefinition.getEntityType()))
                        .build()
                )
                .setExcluded(addSummary.isExcluded())
                .setKey(addSummary.getKey())
                .setName(addSummary.getName())
                .setType(ADDType.valueOf(addSummary.getDiagnosticType().name()))
                .build();
    }
}
