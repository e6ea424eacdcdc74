/*
 * Converts an application's EUM properties between the entity and the DTO. Going into the entity,
 * the application id and account id are supplied by the caller rather than read from the DTO, and
 * each optional id string is turned into a UUID id or into null when empty. Going out, each null
 * id becomes an empty string. The two directions therefore invert each other for both set and
 * unset ids.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEumProperties;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

/**
 * Utility class for converting between ApplicationEumProperties entity and Model.ApplicationEumProperties DTO
 */
public class ApplicationEumPropertiesMapper {

    /**
     * The DTO has no application or account field, so both are passed in. ApplicationEntityMapper
     * passes the owning entity's id and account.
     */
    public static ApplicationEumProperties convert(UuidEntityId appId, UuidEntityId accountId, Model.ApplicationEumProperties dto) {
        ApplicationEumProperties properties = new ApplicationEumProperties(appId, accountId);
        // The EUM app name is copied unchanged, with no empty-to-null mapping unlike the id fields
        // below.
        properties.setEumAppName(dto.getEumAppName());
        // Each id field uses the same rule: an empty string means unset and maps to null, and
        // anything else is parsed as a UUID id.
        properties.setLastSynthEventId(dto.getLastSynthEventId().isEmpty() ? null : new UuidEntityId(dto.getLastSynthEventId()));
        properties.setFakeNodeId(dto.getFakeNodeId().isEmpty() ? null : new UuidEntityId(dto.getFakeNodeId()));
        properties.setFakeComponentId(dto.getFakeComponentId().isEmpty() ? null : new UuidEntityId(dto.getFakeComponentId()));

        return properties;
    }

    /**
     * Writes null ids as empty strings, matching the empty-to-null rule of the other conversion.
     */
    public static Model.ApplicationEumProperties convert(ApplicationEumProperties properties) {
        return Model.ApplicationEumProperties.newBuilder()
                .setEumAppName(properties.getEumAppName())
                .setLastSynthEventId(properties.getLastSynthEventId() == null ? "" : properties.getLastSynthEventId().getIdString())
                .setFakeNodeId(properties.getFakeNodeId() == null ? "" : properties.getFakeNodeId().getIdString())
                .setFakeComponentId(properties.getFakeComponentId() == null? "" : properties.getFakeComponentId().getIdString())
                .build();
    }
}
