package com.appdynamics.eum.dis.core.metadata.convert;

import com.appdynamics.dis.adds.ADD;
import com.appdynamics.dis.adds.ADDType;
import com.appdynamics.dis.adds.EntityDef;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

/**
 * Converts application diagnostic data (ADDs) between the controller DTOs and the DIS messages.
 * Types are matched by constant name.
 */
public final class ADDConvertHelper {

    private ADDConvertHelper() {
    }

    /**
     * @return the DIS type of the same name, or null for null
     */
    public static ADDType convert(ApplicationDiagnosticDataType type) {
        return type == null ? null : ADDType.valueOf(type.name());
    }

    /**
     * @return the controller type of the same name, or null for null
     */
    public static ApplicationDiagnosticDataType convert(ADDType type) {
        return type == null ? null : ApplicationDiagnosticDataType.valueOf(type.name());
    }

    /**
     * Protobuf setters reject null, so id, summary, key, name and the entity definition must be set.
     */
    public static ADD convert(ApplicationDiagnosticData add) {
        if (add == null) {
            return null;
        }
        EntityDefinition entityDefinition = add.getEntityDefinition();
        return ADD.newBuilder()
                .setPersistentId(add.getId())
                .setSummary(add.getSummary())
                .setEntityDef(EntityDef.newBuilder()
                        .setEntityId(entityDefinition.getEntityId())
                        .setEntityType(EntityTypeConvertHelper.convert(entityDefinition.getEntityType()))
                        .build())
                .setExcluded(add.isExcluded())
                .setKey(add.getKey())
                .setName(add.getName())
                .setType(convert(add.getDiagnosticType()))
                .build();
    }

    public static ApplicationDiagnosticData convert(ADD add) {
        if (add == null) {
            return null;
        }
        ApplicationDiagnosticData result = new ApplicationDiagnosticData();
        result.setId(add.getPersistentId());
        result.setName(add.getName());
        result.setKey(add.getKey());
        result.setSummary(add.getSummary());
        result.setExcluded(add.getExcluded());
        result.setDiagnosticType(convert(add.getType()));
        if (add.hasEntityDef()) {
            result.setEntityDefinition(new EntityDefinition(
                    EntityTypeConvertHelper.convert(add.getEntityDef().getEntityType()),
                    add.getEntityDef().getEntityId()));
        }
        return result;
    }
}
