/*
 * Converts applications between the persistence entity and the topology DTO. The DTO-to-entity
 * conversion takes identity from a separate object reference and every other field from the DTO.
 * Empty id strings become nulls, and EUM properties are delegated to
 * ApplicationEumPropertiesMapper. The reverse conversion turns nulls back into empty strings so
 * that a round trip restores the same values. merge reuses the DTO-to-entity conversion and then
 * restores audit fields and version from the stored entity.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEumProperties;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.mappers.EntityMapper;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.List;
import java.util.Set;

/**
 * Utility class for conversion between the APP entity and DTO.
 *
 */
public class ApplicationEntityMapper {

    /**
     * The entity's id and account id come from appRef, not from the DTO's own object reference.
     */
    public static ApplicationEntity convert(CommonModel.ObjectReference appRef, Model.Application dto) {

        ApplicationEntity entity = new ApplicationEntity(new UuidEntityId(appRef.getId()),
                dto.getName(),
                new UuidEntityId(appRef.getAccountId()));

        List<CommonModel.Tag> tagList = dto.getTagsList();
        // Tags go through the shared EntityMapper, which turns the DTO tag list into a set of
        // entity tags.
        Set<Tag> tags = EntityMapper.convert(tagList);
        entity.addAllTags(tags);

        entity.setVersion(dto.getVersion());
        entity.setActive(dto.getActive());
        // The type is stored as the enum constant's name. The reverse conversion parses it back
        // with valueOf, so a stored string that matches no constant makes that conversion throw.
        entity.setType(dto.getType().name());
        entity.setModifiedOn(dto.getModifiedOn());
        entity.setCreatedOn(dto.getCreatedOn());
        // An empty string marks an unset user id. For example, "" becomes null here and null
        // becomes "" in the reverse conversion, so both sides keep the same meaning.
        entity.setModifiedBy(dto.getModifiedBy().isEmpty() ? null : new UuidEntityId(dto.getModifiedBy()));
        entity.setCreatedBy(dto.getCreatedBy().isEmpty() ? null: new UuidEntityId(dto.getCreatedBy()));
        entity.setDescription(dto.getDescription());
        entity.setEnvironmentProperties(dto.getEnvironmentProperties());

        // EUM properties are keyed by the application's own id and account. They are built only
        // after the entity exists so that those ids are available.
        if (!dto.hasEumProperties()) {
            entity.setEumProperties(null);
        }
        else {
            ApplicationEumProperties properties = ApplicationEumPropertiesMapper.convert(entity.getId(), entity.getAccountId(), dto.getEumProperties());
            entity.setEumProperties(properties);
        }

        return entity;
    }

    /**
     * Builds a fresh entity from the incoming DTO under the stored entity's reference. Created and
     * modified times, users and version are then copied back from the stored entity. Any audit or
     * version values sent in the DTO are therefore discarded.
     */
    public static ApplicationEntity merge(Model.Application application, ApplicationEntity currentEntity) {
        // The stored entity's reference is converted to a DTO object reference so that the
        // ordinary convert path can be reused. This keeps the application id and account id fixed.
        ApplicationEntity mergedEntity =
                convert(EntityMapper.convert(currentEntity.getEntityReference()), application);

        //preserve audit fields
        mergedEntity.setCreatedOn(currentEntity.getCreatedOn());
        mergedEntity.setModifiedOn(currentEntity.getModifiedOn());
        mergedEntity.setCreatedBy(currentEntity.getCreatedBy());
        mergedEntity.setModifiedBy(currentEntity.getModifiedBy());
        // Keeping the stored version means the merged entity carries the version the caller read,
        // not one supplied by the client.
        mergedEntity.setVersion(currentEntity.getVersion());

        if (!application.hasEumProperties()) {
            currentEntity.setEumProperties(null);
        }
        else {
            ApplicationEumProperties properties = ApplicationEumPropertiesMapper.convert(currentEntity.getId(), currentEntity.getAccountId(), application.getEumProperties());
            currentEntity.setEumProperties(properties);
        }

        return mergedEntity;
    }

    /**
     * Every nullable entity field is written as an empty string, because builder setters in this
     * style of DTO take non-null values. Tags are always added, even when the list is empty.
     */
    public static Model.Application convert(ApplicationEntity entity) {
        List<CommonModel.Tag> tags = EntityMapper.convert(entity.getTags());

        Model.Application.Builder builder = Model.Application.newBuilder()
                .setObjectReference(EntityMapper.convert(entity.getEntityReference()))
                .setName(entity.getName())
                .setVersion(entity.getVersion())
                .setActive(entity.isActive())
                .setType(Model.Application.ApplicationType.valueOf(entity.getType()))
                .setModifiedOn(entity.getModifiedOn())
                .setCreatedOn(entity.getCreatedOn())
                .setModifiedBy(entity.getModifiedBy() == null ? "" : entity.getModifiedBy().getIdString())
                .setCreatedBy(entity.getCreatedBy() == null ? "" : entity.getCreatedBy().getIdString())
                .setDescription(entity.getDescription() == null ? "" : entity.getDescription())
                .addAllTags(tags)
                .setEnvironmentProperties(entity.getEnvironmentProperties() == null ? "" : entity.getEnvironmentProperties());

        // The EUM message is set only when the entity has properties. This lets the DTO-to-entity
        // direction use hasEumProperties to restore a null.
        if (entity.getEumProperties() != null) {
            builder.setEumProperties(ApplicationEumPropertiesMapper.convert(entity.getEumProperties()));
        }

        return builder.build();
    }
}
